/*
 * Receives SDK callbacks and turns send-message results into EventBus string events: "share" for
 * success and "cancel" for any other error code. The activity hands its intent to the SDK handler
 * and finishes right away in onCreate, so it shows no screen of its own.
 */
package com.valsadex.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valsadex.user.WX.WXHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：分享成功时通过EventBus发出"share"，其他结果发出"cancel"
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXHelper.getApi(this).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        WXHelper.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type post nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            EventBus.getDefault().post(resp.errCode == BaseResp.ErrCode.ERR_OK ? "share" : "cancel");
        }
    }
}
