package com.valsadex.user.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.ToastHelper;

/**
 * 对话框样式页面基类：布局由contentViewResource给出，之后调用initViews、initData。
 */
public abstract class BaseDialogActivity extends Activity implements View.OnClickListener {

    protected HttpUtil httpUtil;
    protected String sessionId;
    protected Context mContext;
    protected ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sessionId = Preferences.getUserInfo().SessionId;
        httpUtil = new HttpUtil(this, this instanceof HttpUtil.HttpEventListener ? (HttpUtil.HttpEventListener) this : null);
        setContentView(contentViewResource());
        initViews();
        initData();
    }

    public void showToast(String message) {
        ToastHelper.showToast(this, message);
    }

    public void showToast(int resId) {
        ToastHelper.showToast(this, resId);
    }

    protected abstract int contentViewResource();

    protected abstract void initViews();

    protected abstract void initData();
}
