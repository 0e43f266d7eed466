/*
 * A WebView with JavaScript and DOM storage turned on. It exposes a JsBridge object to pages under
 * JS_NAME and routes page events to a single OnWebViewEvent. Page start and finish show and hide
 * loading, and file chooser requests are handed to the listener. Each bridge call except
 * getSessionId is posted to the main thread before it reaches the listener. With no listener set,
 * bridge calls are dropped, the file chooser is declined and getSessionId returns an empty string.
 */
package com.valsadex.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 商城页面WebView。页面通过JS对象window.hi调用原生功能（设置标题、分享、聊天、打开页面、加载框、回首页等），
 * 由OnWebViewEvent处理；选择文件交给onShowFileChooser。
 */
@SuppressLint("SetJavaScriptEnabled")
public class HiWebView extends WebView {

    /**
     * Page scripts reach the bridge as window.hi, so renaming this breaks every script that calls
     * it.
     */
    public static final String JS_NAME = "hi";

    private OnWebViewEvent event;
    /**
     * JavascriptInterface methods run on a WebView background thread, so listener calls are moved
     * to the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new JsBridge(), JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every navigation start and finish toggles the loading view, on top of any
                // showLoading or hiddenLoading calls the page makes itself.
                if (event != null) {
                    event.showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (event != null) {
                    event.hiddenLoading();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false lets the WebView cancel the chooser. Returning true commits the
                // listener to calling filePathCallback later, with null to cancel.
                if (event == null) {
                    return false;
                }
                event.onShowFileChooser(filePathCallback, fileChooserParams);
                return true;
            }
        });
    }

    public void setOnWebViewEvent(OnWebViewEvent event) {
        this.event = event;
    }

    /** 页面可调用的原生方法，在主线程交给OnWebViewEvent */
    public class JsBridge {

        /**
         * A call made while no listener is set is dropped, not queued for a later listener.
         */
        private void run(Runnable runnable) {
            if (event != null) {
                handler.post(runnable);
            }
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onSetTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void share(final String paramJson) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onShare(paramJson);
                }
            });
        }

        @JavascriptInterface
        public void goChat(final String userId) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onGoChat(userId);
                }
            });
        }

        @JavascriptInterface
        public void scan(final String callUrl) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onScan(callUrl);
                }
            });
        }

        @JavascriptInterface
        public void openPage(final String url) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onOpenPage(url);
                }
            });
        }

        @JavascriptInterface
        public void showLoading() {
            run(new Runnable() {
                @Override
                public void run() {
                    event.showLoading();
                }
            });
        }

        @JavascriptInterface
        public void hiddenLoading() {
            run(new Runnable() {
                @Override
                public void run() {
                    event.hiddenLoading();
                }
            });
        }

        /**
         * requestCode arrives from the page as a string and is passed on unparsed, together with
         * the callback.
         */
        @JavascriptInterface
        public void cameraCall(final String requestCode, final String callback) {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onCameraCall(requestCode, callback);
                }
            });
        }

        @JavascriptInterface
        public void clearLogin() {
            run(new Runnable() {
                @Override
                public void run() {
                    event.clearLogin();
                }
            });
        }

        @JavascriptInterface
        public void goHome() {
            run(new Runnable() {
                @Override
                public void run() {
                    event.onGoHome();
                }
            });
        }

        /**
         * Runs synchronously because the page needs the return value, so the listener's
         * getSessionId is called on the bridge thread, not the main thread.
         */
        @JavascriptInterface
        public String getSessionId() {
            return event == null ? "" : event.getSessionId();
        }
    }

    /**
     * Calls made by this class arrive on the main thread, except getSessionId, which runs on the
     * bridge thread.
     */
    public interface OnWebViewEvent {
        void onSetTitle(String title);

        void onShare(String paramJson);

        void onGoChat(String userId);

        void onScan(String callUrl);

        void onOpenPage(String url);

        void showLoading();

        void hiddenLoading();

        void onOpenFile(ValueCallback<Uri> fileCallback);

        void onShowFileChooser(ValueCallback<Uri[]> fileCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onCameraCall(String requestCode, String callback);

        void clearLogin();

        void onGoHome();

        String getSessionId();
    }
}
