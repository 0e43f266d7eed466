/*
 * Fetches the registration agreement from the members handler and shows it in a WebView. initData
 * builds the HttpUtil and starts the request right away, and a progress dialog covers the wait. On
 * success the "Msg" field of the parsed reply is loaded as HTML; on failure DataParser or a toast
 * reports the error. getHtmlString can wrap a body fragment in a full page with a mobile viewport
 * and no-cache headers.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

public class AgreementActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    //注册协议
    private final static int REQUEST_AGREEMENT = 431;
    /**
     * Declared here, so this activity uses its own httpUtil field, assigned in initData, rather
     * than any field of the same name in BaseActivity.
     */
    private HttpUtil httpUtil;
    private WebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void initViews() {
        contentWebView = findViewById(R.id.contentWebView);
        // The WebView gets a hardware layer only when it is already hardware accelerated; on a
        // software-rendered view the layer type is left as it is.
        if (contentWebView.isHardwareAccelerated()) {
            contentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        getAgreementData();
    }

    private void getAgreementData () {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "RegisterAgreement");
        httpUtil.get("https://www.partsshop.example/API/MembersHandler.ashx", params, REQUEST_AGREEMENT, -1);
        // The dialog is shown after get is called, and OnComplete closes it once the request
        // finishes.
        DialogUtil.showProgressDlg(this);
    }

    /**
     * Concatenates a fixed head (UTF-8 charset, non-scalable viewport, no-cache meta tags, white
     * page background) with the given body and the closing tags; body is inserted as raw HTML
     * without escaping.
     */
    private String getHtmlString(String body) {
        String html = "";
        html += "<!DOCTYPE html>\n" +
                "<html>\n" +
                "\n" +
                "\t<head lang=\"en\">\n" +
                "\t\t<meta charset=\"UTF-8\">\n" +
                "\t\t<title>注册协议</title>\n" +
                "\t\t<meta name=\"viewport\" content=\"user-scalable=no,width=device-width,initial-scale=1.0\">\n" +
                "\t\t<meta http-equiv=\"Pragma\" content=\"no-cache\" />\n" +
                "\t\t<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\n" +
                "\t\t<meta http-equiv=\"Expires\" content=\"0\" />\n" +
                "\t\t<style>\n" +
                "\t\t\thtml,\n" +
                "\t\t\tbody {\n" +
                "\t\t\t\tbackground: #fff;\n" +
                "\t\t\t}\n" +
                "\t\t\t.header-nav {\n" +
                "\t\t\t\tbackground: #ff9600;\n" +
                "\t\t\t}\n" +
                "\t\t</style>\n" +
                "\t</head>\n" +
                "\n" +
                "\t<body>\n";
        html += body;
        html += "\t</body>\n" +
                "\n" +
                "</html>";
        return html;
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String tipString) {
        showToast(tipString);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        if (requestCode == REQUEST_AGREEMENT) {
            try {
                // optString returns an empty string when "Msg" is missing, in which case the
                // WebView loads an empty page.
                String agreement = DataParser.parseData(data).optString("Msg");
                // A null base URL makes the WebView load the HTML with a default base, so relative
                // links and images in the agreement have no server origin to resolve against.
                contentWebView.loadDataWithBaseURL(null, agreement, "text/html", "utf-8", null);
            } catch (HiDataException e) {
                DataParser.resolveDataException(this, e);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
