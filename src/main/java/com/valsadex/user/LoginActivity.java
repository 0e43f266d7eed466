/*
 * Logs a user in with a phone number and password. login checks the input locally and then sends a
 * request whose answer comes back through the HttpEventListener callbacks. OnSuccess stores the
 * response as the user info and opens the main screen, while OnError and OnTimeOut only show a
 * message. OnComplete closes the progress dialog that login opened.
 */
package com.valsadex.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

/** 登录 */
public class LoginActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Request code passed to httpUtil and handed back to the callbacks. This screen sends only
     * this one kind of request.
     */
    private static final int REQUEST_LOGIN = 520;

    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.phoneEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                login();
                break;
            case R.id.registerBtn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.forgetPwdBtn:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Checks stop at the first failure, so an invalid phone number hides any message about an
        // empty password.
        if (!StringUtil.isMobileNo(phone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }
        if (password.isEmpty()) {
            showToast(R.string.toast_invalid_password);
            return;
        }
        // The soft keyboard is hidden before the progress dialog appears.
        ViewUtil.hideSoftInput(this);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "login");
        params.put("cellphone", phone);
        params.put("password", password);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_LOGIN, -1);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // The return value is not used here. If parsing throws HiDataException, nothing is
            // stored, the screen stays open and the exception's message is shown.
            DataParser.parseData(response);
            Preferences.setUserInfo(response);
            MainActivity.start(this);
            // finish removes the login screen, so pressing back on the main screen does not return
            // here.
            finish();
        } catch (HiDataException e) {
            showToast(e.Message);
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
