/*
 * Shows a share item's title, text and optional picture, all taken from a parcelable extra. The
 * share button opens the general share screen with the type "platform". Every click closes this
 * dialog.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.model.ShareModel;

/**
 * 平台分享弹出界面：显示分享内容，点击分享打开分享到微信（类型platform，分享后有奖励）
 */
public class PlatformShareDialogActivity extends BaseDialogActivity {

    private static final String INTENT_PARAMS_SHARE = "share";

    private ShareModel share;

    public static void start(Context context, ShareModel share) {
        Intent intent = new Intent(context, PlatformShareDialogActivity.class);
        intent.putExtra(INTENT_PARAMS_SHARE, share);
        context.startActivity(intent);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_platform_share_dialog;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        share = getIntent().getParcelableExtra(INTENT_PARAMS_SHARE);
        ((TextView) findViewById(R.id.titleText)).setText(share.getTitle());
        ((TextView) findViewById(R.id.contentText)).setText(share.getContent());
        ImageView imgView = findViewById(R.id.imgView);
        // An empty or null picture string hides the image view.
        if (TextUtils.isEmpty(share.getPictures())) {
            imgView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(share.getPictures(), imgView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shareBtn) {
            // The picture string is passed on as it is, even when empty.
            ShareDialogActivity.start(this, share.getTitle(), share.getContent(), share.getPictures(), share.getHref(), "platform");
        }
        // finish runs for every click, so this dialog also closes right after opening the share
        // screen.
        finish();
    }
}
