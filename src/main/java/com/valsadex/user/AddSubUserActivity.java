/*
 * Lets the user add a sub-account by entering a mobile number, an SMS verification code and the
 * name of the person in charge. Layout views are bound in initViews and the HttpUtil is built in
 * initData, and both must run before any click handler uses them. Two request codes send the
 * verification-code GET and the add-sub-user POST through one shared httpUtil, and this activity
 * is the listener for both. OnSuccess tells the two replies apart by request code. OnComplete
 * closes the progress dialog that each request opens.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.SendVerifyCodeButton;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddSubUserActivity
        extends BaseActivity
        implements HttpUtil.HttpEventListener{
    /**
     * These two codes are passed with each request and come back in the HttpEventListener
     * callbacks, so they must stay distinct for OnSuccess to route each reply to the right branch.
     */
    private static final int REQUEST_VERIFY_CODE = 52;
    private final static int REQUEST_ADD_SUB_USER= 360;
    private EditText   phoneEdit;
    private EditText   codeEdit;
    private EditText   nameEdit;
    private SendVerifyCodeButton codeBtn;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddSubUserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_user);
    }

    @Override
    protected void initViews() {
        phoneEdit=findViewById(R.id.phoneEdit);
        codeEdit=findViewById(R.id.codeEdit);
        nameEdit=findViewById(R.id.nameEdit);
        codeBtn=findViewById(R.id.verifyCodeBtn);
        // The SendVerifyCodeButton asks this callback for the phone number and API action name
        // when it is pressed, so the number is read from phoneEdit at click time rather than
        // captured once here.
        codeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        codeBtn.setOnSendButtonClicked(new SendVerifyCodeButton.OnSendButtonClicked() {
            @Override
            public @NonNull String getMobilePhone() {
                return phoneEdit.getText().toString();
            }
            @Override
            public @NonNull String getSendCodeApi() {
                return "VerficationCellphone";
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);

    }

    private void getVerifyCode() {
        String cellphone = phoneEdit.getText().toString();

        // The isEmpty test returns early before StringUtil.isMobileNo runs on a blank value;
        // either failure shows the invalid-phone toast and sends no request.
        if(cellphone.isEmpty() || !StringUtil.isMobileNo(cellphone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "VerficationCellphone");
        params.put("cellphone", cellphone);
        params.put("imgCode","9524");
        params.put("unionid", "");
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsshop.example/API/MembersHandler.ashx", params, REQUEST_VERIFY_CODE, -1);
    }
    private void addSubUser(){
        // The phone and code are trimmed before they are checked and sent, but the name is only
        // trimmed for the emptiness check and is sent as typed, so inner and outer spaces in the
        // name reach the server.
        String cellphone = phoneEdit.getText().toString().trim();
        if (!StringUtil.isMobileNo(cellphone)){
            showToast(R.string.toast_invalid_phone);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()){
            showToast("请输入验证码");
            return;
        }
        String name = nameEdit.getText().toString();
        if (name.trim().isEmpty()){
            showToast("请输入子账号负责人");
            return;
        }

        HashMap<String,Object> params=new HashMap<>();
        params.put("cellphone",cellphone);
        params.put("userName",name);
        params.put("VerifyCode",code);
        DialogUtil.showProgressDlg(this);
        // The session id goes in the query string, while the cellphone, userName and VerifyCode
        // fields travel in the POST parameters.
        String url="https://www.partsshop.example/api/SubUser/addSubUser?SessionId="+ sessionId;
        httpUtil.post(url,REQUEST_ADD_SUB_USER,params);
    }

    @Override
    public void onClick(View v) {
        // Both buttons route here; the submit button runs the three field checks in order (phone,
        // code, name) and stops at the first that fails.
        switch (v.getId()){
            case R.id.submitBtn:
                addSubUser();
                break;
            case R.id.verifyCodeBtn:
                //获取验证码
                getVerifyCode();
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String tipString) {
        showToast(tipString);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        // DataParser.parseData throws HiDataException when the reply reports a failure;
        // resolveDataException then handles it, so the success toast shows only for an accepted
        // reply.
        switch (requestCode){
            case REQUEST_VERIFY_CODE:
                try {
                    DataParser.parseData(data);
                    showToast("验证码已发送，请注意查收");
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_ADD_SUB_USER:
                try {
                    DataParser.parseData(data);
                    showToast("子账号已添加！");
                    // The RefreshEvent is posted before finish so that screens subscribed on
                    // EventBus can reload their sub-user list once this screen closes.
                    EventBus.getDefault().post(new RefreshEvent(184));
                    finish();
                }catch (HiDataException e){
                    DataParser.resolveDataException(this,e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // This runs once per request whatever its outcome, closing the dialog that getVerifyCode
        // or addSubUser opened just before sending.
        DialogUtil.closeProgressDlg();
    }
}
