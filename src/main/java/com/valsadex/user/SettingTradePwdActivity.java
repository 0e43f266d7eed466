/*
 * Lets the member set or change a trade password. initData first asks the server whether a trade
 * password already exists. The answer sets hasOldPwd and shows or hides the old-password view. The
 * confirm button runs changePassword, which checks the three fields against hasOldPwd and sends a
 * ChangeTradePassword request. Both requests share one HttpUtil and this listener, so OnSuccess
 * branches on the request code, and OnComplete closes the progress dialog that each request
 * opened.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

public class SettingTradePwdActivity extends BaseActivity implements HttpUtil.HttpEventListener{

    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    private EditText confirmPwdEdit;

    //------------------------------------------- Http请求 ---------------------------------
    private final static int REQUEST_CHANGE_PASSWORD = 300;
    /**
     * Both replies arrive through the same listener, so these codes are how OnSuccess tells them
     * apart.
     */
    private final static int REQUEST_CHECK_TRADE_PASSWORD = 301;

    /**
     * Copies of the three inputs, read again from the edit fields on every confirm click.
     */
    private String newPwd;
    private String oldPwd;
    private String confirmPwd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingTradePwdActivity.class));
    }

    /**
     * Set only by the REQUEST_CHECK_TRADE_PASSWORD reply. Until that reply arrives it is false, so
     * the checks treat the account as having no old password.
     */
    private boolean hasOldPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_trade_pwd);
    }

    @Override
    protected void initViews() {
        newPwdEdit = findViewById(R.id.newPwdEdit);
        oldPwdEdit = findViewById(R.id.oldPwdEdit);
        confirmPwdEdit = findViewById(R.id.confirmPwdEdit);
    }


    @Override
    protected void initData() {
        // The HttpUtil must exist before checkHasTradePassword sends the first request through it.
        httpUtil = new HttpUtil(this, this);
        checkHasTradePassword();
    }

    private void checkHasTradePassword(){
        HashMap<String, Object> params = new HashMap<>();

        params.put("action", "HavedTradePassword");
        params.put("SessionId", sessionId);

        DialogUtil.showProgressDlg(this);

        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_CHECK_TRADE_PASSWORD, -1);
    }

    private void changePassword() {
        ViewUtil.hideSoftInput(this);
        // The checks below run in order and stop at the first failure. The old field is checked
        // for emptiness, validity and sameness only when hasOldPwd is true. For example, with
        // hasOldPwd false and an empty old field, the first check passes and the second tests only
        // newPwd.
        newPwd = newPwdEdit.getText().toString();
        oldPwd = oldPwdEdit.getText().toString();
        confirmPwd = confirmPwdEdit.getText().toString();

        // 输入验证
        if (newPwd.isEmpty() || (oldPwd.isEmpty() && hasOldPwd) || confirmPwd.isEmpty()) {
            showToast(R.string.toast_perfect_info);
            return;
        } else if (!StringUtil.isValidPassword(newPwd) || (!StringUtil.isValidPassword(oldPwd) && hasOldPwd)) {
            showToast(R.string.toast_invalid_password);
            return;
        } else if (newPwd.equals(oldPwd) && hasOldPwd) {
            showToast(R.string.toast_same_password);
            return;
        } else if (!newPwd.equals(confirmPwd)) {
            showToast(R.string.toast_different_password);
            return;
        } else {
            // 输入合法 提交修改请求
            HashMap<String, Object> params = new HashMap<>();

            params.put("action", "ChangeTradePassword");
            params.put("TradePassword", newPwd);
            // An account with no trade password sends an empty old password, whatever is typed in
            // that field.
            params.put("OldTradePassword", hasOldPwd ? oldPwd : "");

            params.put("SessionId", sessionId);

            DialogUtil.showProgressDlg(this);

            httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_CHANGE_PASSWORD, -1);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is ignored.
        switch (v.getId()) {
            case R.id.confirmBtn:
                changePassword();
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    //------------------------------------------------- 请求委托 ---------------------------------------
    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorString) {
        // The error text goes straight into a toast, and the form stays open for another try.
        showToast(errorString);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {

        switch (requestCode) {
            /* 修改交易密码 */
            case REQUEST_CHANGE_PASSWORD:
                // parseData can throw HiDataException, so the success toast and finish run only
                // when it returns normally.
                try {
                    DataParser.parseData(data);

                    showToast("交易密码修改成功");
                    finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            /* 检查是否有交易密码 */
            case REQUEST_CHECK_TRADE_PASSWORD:
                try {
                    // A message of exactly "1" means a trade password exists. Any other message
                    // clears hasOldPwd and hides the old-password view.
                    hasOldPwd = DataParser.getMessage(data).equals("1");
                    findViewById(R.id.oldPwdLabel).setVisibility(hasOldPwd ? View.VISIBLE : View.GONE);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Runs for both request codes and closes the progress dialog shown before each get.
        DialogUtil.closeProgressDlg();
    }
}
