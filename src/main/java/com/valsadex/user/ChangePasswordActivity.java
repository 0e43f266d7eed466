package com.valsadex.user;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.api.internal.util.StringUtils;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.SendVerifyCodeButton;

import java.util.Date;
import java.util.HashMap;

/**
 * Two-step password reset. Step one requests an SMS code behind an image code, then checks the
 * phone and SMS code. On success the check_phone panel is hidden and change_pwd is shown. Step two
 * posts the new password with the phone and code stored in step one.
 */
public class ChangePasswordActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    
    private HttpUtil httpUtil;
    private EditText phoneEdit, codeEdit, imgCodeEdit, newPwdEdit, confirmPwdEdit;
    private ImageView imgCodeImage;
    private SendVerifyCodeButton codeBtn;
    
    private String phone, code;
    
    private static final int REQUEST_IMG_CODE = 0x226;
    private static final int REQUEST_VERIFY_CODE = 0x16A;
    private static final int REQUEST_CHECK_PHONE = 0x7E;
    private static final int REQUEST_CHANGE_PWD = 0x2C5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initViews() {
        imgCodeImage = findViewById(R.id.imgCodeBtn);
        
        phoneEdit = findViewById(R.id.phoneEdit);
        codeEdit = findViewById(R.id.codeEdit);
        imgCodeEdit = findViewById(R.id.imgCodeEdit);
        newPwdEdit = findViewById(R.id.newPwdEdit);
        confirmPwdEdit = findViewById(R.id.confirmPwdEdit);
        
        codeBtn = findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        loadImgCode();
    }
    
    private void loadImgCode() {
        // The millisecond timestamp gives each load a distinct URL, so every refresh fetches a new
        // image.
        long now = new Date().getTime();
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/VerifyCodeImage_New.aspx?t=" + now, REQUEST_IMG_CODE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgCodeBtn:
            loadImgCode();
            break;
        case R.id.codeBtn:
            getVerifyCode();
            break;
        case R.id.nextBtn:
            checkPhone();
            break;
        case R.id.confirmBtn:
            confirmPassword();
            break;
        }
    }
    
    private void getVerifyCode() {
        phone = phoneEdit.getText().toString();
        String imgCode = imgCodeEdit.getText().toString();
        
        // Both checks run locally, and nothing is sent if either fails.
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNo(phone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }
        
        if (StringUtil.isEmpty(imgCode)) {
            showToast(R.string.toast_invalid_img_code);
            return;
        }
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "SearchPWDSendPhoneCode");
        params.put("cellphone", phone);
        params.put("imgCode", imgCode);

        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_VERIFY_CODE, -1);
    }
    
    private void checkPhone() {
        phone = phoneEdit.getText().toString();
        // Kept in fields because confirmPassword sends them again with the new password.
        code = codeEdit.getText().toString();
        
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNo(phone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }
        
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.toast_invalid_code);
            return;
        }
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "CheckPhoneCode");
        params.put("CellPhone", phone);
        params.put("VerifyCode", code);

        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_CHECK_PHONE, -1);
    }
    
    private void confirmPassword() {
        String newPwd = newPwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        
        if (StringUtils.isEmpty(newPwd) || StringUtils.isEmpty(confirmPwd)) {
            showToast("请输入密码！");
            return;
        }
        
        // Allows 6 to 20 letters, digits or = _ - +. For example, "abc_123" passes, "abc 12" fails
        // on the space and "ab12" is too short.
        if (!newPwd.matches("^[a-zA-Z0-9=_\\-\\+]{6,20}$")) {
            showToast("请输入正确密码！");
            return;
        }
        
        // The confirmation must match exactly, so the pattern check covers it too.
        if (newPwd.equals(confirmPwd)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", "UpdateUserPassword");
            params.put("CellPhone", phone);
            params.put("VerifyCode", code);
            params.put("password", newPwd);

            DialogUtil.showProgressDlg(this);
            httpUtil.post("https://www.partsmall.example/API/MembersHandler.ashx", REQUEST_CHANGE_PWD, params);
        } else {
            showToast("两次输入密码不一致！");
        }
    }
    
    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String strMsg) {
        showToast(strMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String result) {
        try {
            switch (requestCode) {
            case REQUEST_IMG_CODE:
                // The body is a Base64 image. decodeByteArray returns null for bytes that are not
                // an image, which clears the view.
                byte[] bytes = Base64.decode(result, Base64.DEFAULT);
                imgCodeImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                
                break;
            case REQUEST_VERIFY_CODE:
                // parseData runs first, so if it throws, the toast and countdown are skipped and
                // the catch shows the exception's message.
                DataParser.parseData(result);
                showToast(R.string.toast_send_code);
                codeBtn.setEnabled(false);
                codeBtn.countDown();
                
                break;
            case REQUEST_CHECK_PHONE:
                DataParser.parseData(result);
                // Advances to step two only after the server accepts the phone and code.
                findViewById(R.id.check_phone).setVisibility(View.GONE);
                findViewById(R.id.change_pwd).setVisibility(View.VISIBLE);
                
                break;
            case REQUEST_CHANGE_PWD:
                DataParser.parseData(result);
                showToast("密码修改成功");
                finish();
                
                break;
            }
        } catch (HiDataException e) {
            showToast(e.Message);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Runs for every request code, closing the dialog whichever request ended.
        DialogUtil.closeProgressDlg();
    }

}
