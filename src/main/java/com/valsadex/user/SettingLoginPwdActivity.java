/*
 * Changes the login password of the stored user. changePassword reads the three fields, runs its
 * checks in a fixed order and stops at the first failure with a toast; only when all pass does it
 * send the old and new passwords with the user name and session id. The reply goes through
 * DataParser: success shows a toast and closes the screen, and a data error goes to the shared
 * handler.
 */
package com.valsadex.user;

import android.content.Context;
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

public class SettingLoginPwdActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    private static final int REQUEST_CHANGE_PASSWORD = 298;

    private EditText nameEdit;
    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Taken from stored user info, not from nameEdit, which only shows it as a hint.
     */
    private String userName;
    private String newPwd;
    private String oldPwd;
    private String confirmPwd;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingLoginPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_login_pwd);
    }

    @Override
    protected void initViews() {
        nameEdit = findViewById(R.id.nameEdit);
        newPwdEdit = findViewById(R.id.newPwdEdit);
        oldPwdEdit = findViewById(R.id.oldPwdEdit);
        confirmPwdEdit = findViewById(R.id.confirmPwdEdit);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        userName = Preferences.getUserInfo().UserName;
        nameEdit.setHint(userName);
    }

    private void changePassword() {
        // The keyboard is hidden before any check, so it closes whether or not the request goes
        // out.
        ViewUtil.hideSoftInput(this);
        newPwd = newPwdEdit.getText().toString();
        oldPwd = oldPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();
        // Checks run in order: all three filled, new and old passwords valid per
        // StringUtil.isValidPassword, new differs from old, and confirm equals new. A new password
        // equal to the old one is therefore rejected before confirm is even compared.
        if (newPwd.isEmpty() || oldPwd.isEmpty() || confirmPwd.isEmpty()) {
            showToast(R.string.toast_perfect_info);
            return;
        }

        // The old password must pass the same format check, so an old password that fails it
        // cannot be changed here.
        if (!StringUtil.isValidPassword(newPwd) || !StringUtil.isValidPassword(oldPwd)) {
            showToast(R.string.toast_invalid_password);
            return;
        }

        if (newPwd.equals(oldPwd)) {
            showToast(R.string.toast_same_password);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            showToast(R.string.toast_different_password);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "ChangePWD");
        map.put("newPassWord", newPwd);
        map.put("oldPassWord", oldPwd);
        // The user name comes from stored user info, not from what is typed into nameEdit.
        map.put("userName", userName);
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/API/MembersHandler.ashx", map, REQUEST_CHANGE_PASSWORD, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.confirmBtn:
                changePassword();
                break;
        }
    }

    /**
     * A timeout shows nothing here.
     */
    @Override
    public void OnTimeOut(int requestId) {

    }

    @Override
    public void OnError(int requestId, int status, String errorMsg) {
        showToast(errorMsg);
    }

    /**
     * This screen sends only one kind of request, so requestId is not checked.
     */
    @Override
    public void OnSuccess(int requestId, String response) {
        try {
            DataParser.parseData(response);
            // Shows a fixed success toast, then closes the screen.
            showToast("密码修改成功");
            finish();
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestId) {
        DialogUtil.closeProgressDlg();
    }
}
