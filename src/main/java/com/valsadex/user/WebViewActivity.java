/*
 * Hosts a web page inside the app and bridges the page's requests to native screens and pickers.
 * The static start methods route some URLs elsewhere: some list pages pass through a permission
 * check first, and supplier-detail links open a native screen. initViews reads the URL and sets up
 * the navigation bar. initData appends the session id, loads the page and attaches WebViewEvent,
 * which receives title, share, chat, navigation and file-upload requests from the page. Upload
 * requests park a WebView callback in a field until onActivityResult delivers the picked or
 * captured image, or null on cancel.
 */
package com.valsadex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mzule.activityrouter.annotation.Router;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.GetPathFromUri4kitkat;
import com.valsadex.user.utils.SessionHelper;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.HiWebView;
import com.valsadex.user.view.NavigationBarView;
import com.valsadex.user.view.ToastHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView页面
 * 
 * @prama webUrl - 链接地址
 * @prama hideBack - 是否启用返回按钮
 * @prama webTitle - 页面标题
 */

@Router("web/:webUrl")
@SuppressLint("NewApi")
public class WebViewActivity extends BaseActivity {

    public static final int SDK_PAY_FLAG = 100;
    /**
     * Request code shared by both upload paths, so onActivityResult handles the legacy single-Uri
     * callback and the array callback under one case.
     */
    static final int FILE_SELECTED = 5001;

    /**
     * Intent extra keys read back in initViews; the URL key has the same name as the placeholder
     * in the route annotation.
     */
    public static final String INTENT_PARAM_URL = "webUrl";
    public static final String INTENT_PARAM_HIDE_BACK = "hideBack";
    public static final String INTENT_PARAM_TITLE = "webTitle";

    /**
     * Starts as the raw URL from the intent and, once initData runs, also carries the appended
     * SessionId parameter, so later checks on it see that suffix.
     */
    public String strNavUrl;

    private HiWebView webView;
    private EventBus eventBus;

    /**
     * Pending upload callbacks, one for the single-Uri path and one for the array path; each is
     * set when the page asks for a file and nulled right after a value is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Full path the camera intent was told to write to, read back in onActivityResult when the
     * chooser returns no data.
     */
    private String mCameraFilePath;


    /**
     * Any URL containing one of the listed list-page addresses goes through a permission check
     * first; every other URL opens straight away with an empty title and the back flag set to
     * true.
     */
    public static void start(@NonNull Context context, @NonNull String url) {
        if (url.contains("https://www.partsmall.example/appshop/ActivityList.aspx?") ||
                url.contains("https://www.partsmall.example/appshop/FightGroupActivities.aspx?") ||
                url.contains("https://www.partsmall.example/appshop/CountDownProducts.aspx?") ||
                url.contains("https://www.partsmall.example/appshop/ProductList.aspx?keyWord=") ||
                url.contains("https://www.partsmall.example/appshop/CategoryList.aspx?")) {
            // The listener branches only on isOwner: a non-owner is sent to the auditing screen
            // instead of the page, and an error shows the returned message as a toast.
            CommonRequest.checkUserPermission(context, new CommonRequest.OnCheckPermissionCompletedListener() {
                @Override
                public void onCompleted(boolean success, boolean isOwner) {
                    if (!isOwner) {
                        AuditingActivity.start(context);
                        return;
                    }
                    WebViewActivity.start(context, url, "", true);
                }

                @Override
                public void onError(String error) {
                    ToastHelper.showToast(context, error);
                }
            });
            return;
        }
        start(context, url, "", true);
    }

    public static void start(@NonNull Context context, @NonNull String url, String webTitle, boolean hideBack) {
        // Supplier-detail links skip the web view and open the native supplier screen; for example
        // a link whose supplierId query value is 42 becomes SupplierDetailActivity.start(context,
        // 42), and a non-numeric value makes Integer.parseInt throw.
        if (url.contains("SupplierDetails")) {
            SupplierDetailActivity.start(context, Integer.parseInt(StringUtil.getQueryValue(url, "supplierId")));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_PARAM_URL, url);
        intent.putExtra(INTENT_PARAM_TITLE, webTitle);
        intent.putExtra(INTENT_PARAM_HIDE_BACK, hideBack);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
    }

    /**
     * Walks back through the web view's own history first and closes the activity only when there
     * is nothing left to go back to.
     */
    private void goBack() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshBtn:
                webView.reload();
                break;

            // Closes the screen at once, whatever history the web view holds, unlike goBack.
            case R.id.closeBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Only FILE_SELECTED is handled here. On success the picked Uri, or the camera file when there
     * is no data, goes to whichever callback is pending; on cancel the pending callback gets null
     * so the page's upload request ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FILE_SELECTED:
                    result = (data == null ? null : data.getData());
                    Uri localResult;
                    // Both null means the camera app wrote to the path set in createCameraIntent
                    // rather than returning a Uri; the media scanner broadcast makes that new file
                    // visible to other apps.
                    if (result == null && data == null) {
                        // 没有返回数据时使用拍照保存的文件
                        File cameraFile = new File(mCameraFilePath);
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                        localResult = result;
                    } else {
                        localResult = result;
                        result = decodeAndRecodeUri(result);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // With no pending array callback this returns before the super call.
                        if (mUploadMessages == null)
                            return;
                        mUploadMessages.onReceiveValue(new Uri[]{localResult});
                        mUploadMessages = null;
                    } else {
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(result);
                            mUploadMessage = null;
                        }
                    }
                    break;
            }
        } else {//点击取消时要通知H5处理
            // Cancelling returns early once a pending callback has been given null; if none was
            // pending, control falls through to the super call.
            if (requestCode == FILE_SELECTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mUploadMessages != null) {
                        mUploadMessages.onReceiveValue(null);
                        mUploadMessages = null;
                        return;
                    }
                } else {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                        return;
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
        // Must run before initData, which appends the session id to this value and loads it.
        strNavUrl = getIntent().getStringExtra(INTENT_PARAM_URL);

        webView = findViewById(R.id.web_wvView);

        View navigationBar = findViewById(R.id.navigationBar);
        // Bar setup runs only when the found view really is a NavigationBarView, so a layout
        // without one still loads the page.
        if (navigationBar != null && navigationBar instanceof NavigationBarView) {
            NavigationBarView nvBar = (NavigationBarView) navigationBar;
            nvBar.setOnTitleClickListener(new NavigationBarView.TitleOnClickListener() {
                @Override
                public void onBackClick() {
                    goBack();
                }
            });
            // The flag defaults to true when absent, as with pages opened through onOpenPage, and
            // is passed to setBackEnable as is.
            boolean hideBack = getIntent().getBooleanExtra(INTENT_PARAM_HIDE_BACK, true);
            nvBar.setBackEnable(hideBack);
            String title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
            // An empty or missing title falls back to a fixed store title.
            title = TextUtils.isEmpty(title) ? "云配商城" : title;
            nvBar.setTitle(title);
            // When the flag is false the close button's left margin is set to zero.
            if (!hideBack) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.closeBtn).getLayoutParams();
                params.leftMargin = 0;
                findViewById(R.id.closeBtn).setLayoutParams(params);
            }
        }
    }

    @Override
    protected void initData() {
        // Registration here is paired with unregister in onDestroy.
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        if (!TextUtils.isEmpty(strNavUrl)) {
            // The session id is joined with an ampersand, so a stored value such as page?id=1
            // becomes page?id=1&SessionId=<id>.
            strNavUrl += "&SessionId=" + Preferences.getUserInfo().SessionId;
            webView.loadUrl(strNavUrl);
        } else {
            // With no URL there is nothing to show, so the user is sent to the main screen and
            // this activity closes.
            MainActivity.start(this);
            finish();
        }

        webView.setOnWebViewEvent(new WebViewEvent());
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            String callback = msg.getData().getString("callback");
        }
    };

    /**
     * Receives the page's requests from HiWebView and turns them into native actions on this
     * activity, sharing its upload callback fields and URL with it.
     */
    class WebViewEvent implements HiWebView.OnWebViewEvent {

        @Override
        public void onSetTitle(String title) {
            // Sets both the activity title and the visible bar title; the cast assumes the
            // navigation bar view is a NavigationBarView.
            setTitle(title);
            ((NavigationBarView) findViewById(R.id.navigationBar)).setTitle(title);
        }

        @Override
        public void onShare(String paramJson) {
            // An empty payload only shows a toast; a malformed one is caught as a JSONException
            // and its message is shown.
            if (TextUtils.isEmpty(paramJson)) {
                showToast("分享内容不能为空！");
            } else {
                try {
                    JSONObject json = new JSONObject(paramJson);
                    // optString gives an empty string for a missing key, so a payload lacking some
                    // of title, content, href or pictures still opens the share dialog.
                    String title = json.optString("title");
                    String content = json.optString("content");
                    String shareUrl = json.optString("href");
                    String imageUrl = json.optString("pictures");
                    ShareDialogActivity.start(WebViewActivity.this, title, content, imageUrl, shareUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
        }

        /* 打开聊天；商品详情页可选择附带商品链接 */
        @Override
        public void onGoChat(final String userId) {
            // The check runs on the lowercased current URL, so any letter case of the
            // product-details path matches.
            if (strNavUrl.toLowerCase().contains("/appshop/productdetails.aspx?")) {
                DialogUtil.showConfirmAlertDialog(WebViewActivity.this, "是否发送商品链接？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The link sent is the URL as the intent delivered it, without the
                        // SessionId parameter appended in initData.
                        SessionHelper.startP2PSessionWithMessage(WebViewActivity.this, userId, getIntent().getStringExtra(INTENT_PARAM_URL));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionHelper.startP2PSession(WebViewActivity.this, userId);
                    }
                });
            } else
                SessionHelper.startP2PSession(WebViewActivity.this, userId);
        }

        @Override
        public void onScan(String callUrl) {
        }

        @Override
        public void onOpenPage(String url) {
            // Opens another instance with only the URL extra, so the new page gets the default
            // title and the back flag's default of true.
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra(INTENT_PARAM_URL, url);
            startActivity(intent);
        }

        @Override
        public void showLoading() {
            DialogUtil.showProgressDlg(WebViewActivity.this);
        }

        @Override
        public void hiddenLoading() {
            DialogUtil.closeProgressDlg();
        }

        @Override
        public void onOpenFile(ValueCallback<Uri> fileCallback) {
            // A new legacy request is ignored while an earlier one is still pending, since only
            // one callback can be held at a time.
            if (mUploadMessage != null) {
                return;
            }
            mUploadMessage = fileCallback;
            Log.i("Tag", mUploadMessage.toString());
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("image/*");
            // The camera intent becomes an initial option in the chooser, and the image picker
            // below is the chooser's main intent, so the user can either pick an existing image or
            // take a photo.
            Intent chooserIntent = createChooserIntent(createCameraIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            startActivityForResult(chooserIntent, FILE_SELECTED);
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> fileCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Any earlier pending array callback is first answered with null so that request ends
            // before the new one replaces it.
            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
            mUploadMessages = fileCallback;
            // The intent comes from the chooser params the page supplied, so accepted types follow
            // the page's file input.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILE_SELECTED);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the intent the callback is dropped here without being
                // answered.
                mUploadMessages = null;
            }
        }

        @Override
        public void onCameraCall(String requestCode, String callback) {
        }

        @Override
        public void clearLogin() {
        }

        @Override
        public void onGoHome() {
            ExitApplication.getInstance().goHome();
        }

        @Override
        public String getSessionId() {
            // Returns the activity's sessionId to the web view.
            return sessionId;
        }
    }

    /**
     * Turns a content Uri into a file Uri by resolving its file-system path; a null Uri gives
     * null.
     */
    private Uri decodeAndRecodeUri(Uri uri) {
        if (uri != null) {
            String realPath = getRealPathFromURI(this, uri);
            File file = new File(realPath);
            return Uri.fromFile(file);
        }
        return null;
    }

    public String getRealPathFromURI(Activity context, Uri contentUri) {
        return GetPathFromUri4kitkat.getPath(context, contentUri);
    }

    /**
     * Builds a capture intent that writes to DCIM/browser-photos/<current millis>.jpg, for example
     * 123456.jpg, creating the folder if needed. It records that path in mCameraFilePath, so each
     * call replaces the path of any earlier one.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * The given intents are listed as extra initial options; the caller still has to add
     * EXTRA_INTENT for the chooser's main target.
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
        return chooser;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed and routed to goBack, so one press steps back
        // through the web history once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
