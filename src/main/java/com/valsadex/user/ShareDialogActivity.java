/*
 * Shows a WeChat share sheet for either a web page or a local image and, for web pages, reports a
 * finished share to the server. The start overloads choose the mode: the image one passes a file
 * path that initData decodes into bitmap, and the others pass page fields and a type. A click on
 * the timeline or session button sets scene and calls WXHelper. Image shares finish at once, while
 * web-page shares stay open until a String event arrives on EventBus. onEvent then either runs
 * sendShare, which reports the share with the chosen scene, or simply finishes.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.valsadex.user.WX.WXHelper;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.SharedResultModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialogActivity extends BaseDialogActivity {

    private static final int REQUEST_SHARE = 57;

    private static final String INTENT_PARAMS_TITLE = "title";
    private static final String INTENT_PARAMS_CONTENT = "content";
    private static final String INTENT_PARAMS_IMG_URL = "imgUrl";
    private static final String INTENT_PARAMS_HREF = "href";
    private static final String INTENT_PARAMS_TYPE = "type";

    private String title;
    private String content;
    private String imgUrl;
    private String href;
    /**
     * Set by onClick before sharing and read by sendShare, so it stays null if no share button was
     * pressed.
     */
    private String scene;
    private String type;

    /**
     * Non-null only in image mode. It decides which WXHelper call runs and whether onEvent reports
     * the share.
     */
    private Bitmap bitmap;

    public static void start(Context context, String title, String content, String imgUrl, String href) {
        // type defaults to an empty string here, so sendShare never opens the result dialog for
        // these shares.
        start(context, title, content, imgUrl, href, "");
    }

    public static void start(Context context, String title, String content, String imgUrl, String href, String type) {
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra(INTENT_PARAMS_TITLE, title);
        intent.putExtra(INTENT_PARAMS_CONTENT, content);
        intent.putExtra(INTENT_PARAMS_IMG_URL, imgUrl);
        intent.putExtra(INTENT_PARAMS_HREF, href);
        intent.putExtra(INTENT_PARAMS_TYPE, type);

        context.startActivity(intent);
    }

    public static void start(Context context, String imgPath) {
        Intent intent = new Intent(context, ShareDialogActivity.class);
        // Image mode carries only the path; title, content, imgUrl, href and type stay null.
        intent.putExtra("image", imgPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_share_dialog;
    }

    @Override
    protected void onDestroy() {
        // Recycling happens only on a real finish; a destroy for a configuration change keeps the
        // bitmap. The subscription ends with every instance, as the new one registers itself.
        if (isFinishing()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra(INTENT_PARAMS_TITLE);
        content = getIntent().getStringExtra(INTENT_PARAMS_CONTENT);
        imgUrl = getIntent().getStringExtra(INTENT_PARAMS_IMG_URL);
        href = getIntent().getStringExtra(INTENT_PARAMS_HREF);
        type = getIntent().getStringExtra(INTENT_PARAMS_TYPE);

        // Only the image overload of start sets this extra.
        String path = getIntent().getStringExtra("image");

        if (path != null) {
            // BitmapFactory.decodeFile returns null when the file can't be decoded, and the
            // buttons then take the web-page branch.
            bitmap = BitmapFactory.decodeFile(path);
        }
    }

    private void sendShare() {

        // A new HttpUtil with its own listener is built on each call. Timeout, error and success
        // all end the activity; only a HiDataException leaves it open.
        httpUtil = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
                finish();
            }

            @Override
            public void OnError(int requestCode, int errorCode, String errorString) {
                showToast(errorString);
                finish();
            }

            @Override
            public void OnSuccess(int requestCode, String data) {
                try {
                    SharedResultModel result = new SharedResultModel(DataParser.parseData(data));

                    // Only a type of "platform" opens the result dialog. Any other type, including
                    // the default empty one, just finishes.
                    if("platform".equals(type)){
                        SharedResultDialogActivity.start(ShareDialogActivity.this, result);
                    }

                    finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(ShareDialogActivity.this, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {
                DialogUtil.closeProgressDlg();
            }

        });

        HashMap<String, Object> params = new HashMap<>();

        params.put("action", "share");
        params.put("Id", sessionId);
        params.put("SessionId", sessionId);
        params.put("href", type);
        params.put("sharelink", href);
        params.put("scene", scene);

        DialogUtil.showProgressDlg(this);

        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_SHARE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timelineBtn:
                scene = "WXSceneTimeline";

                if (bitmap != null) {
                    WXHelper.shareImageToTimeline(ShareDialogActivity.this, bitmap);
                    // Image shares need no server report, so the dialog closes straight away.
                    finish();
                } else {
                    // The dialog stays open here. onEvent finishes it, or reports the share, when
                    // the WeChat result arrives.
                    WXHelper.shareWebPageToTimeline(ShareDialogActivity.this, title, content, imgUrl, href);
                }

                break;
            case R.id.sessionBtn:
                scene = "WXSceneSession";

                if (bitmap != null) {
                    WXHelper.shareImageToSession(ShareDialogActivity.this, bitmap);
                    finish();
                } else {
                    WXHelper.shareWebPageToSession(ShareDialogActivity.this, title, content, imgUrl, href);
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Delivered on the main thread. Only web-page shares (bitmap null) are still open to receive
     * the WeChat result; a successful one is reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String respCode) {
        // Any other code, or an event while a bitmap is held, just closes the dialog.
        if ("share".equals(respCode) && bitmap == null) {
            sendShare();
        } else {
            finish();
        }
    }

}
