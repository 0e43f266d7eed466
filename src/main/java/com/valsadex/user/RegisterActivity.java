/*
 * Registers a user with a phone number, an SMS verification code and a city. initData creates the
 * HTTP helper and loads the city list that fills the city picker. The verify-code action and the
 * register action each validate input before sending a request, and each request opens a progress
 * dialog that OnComplete closes. Responses return through OnSuccess, keyed by request code. After
 * a successful registration the raw response is stored as user info and the profile editor opens.
 * An optional openid from the intent is sent along with the registration.
 */
package com.valsadex.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.CityModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.SendVerifyCodeButton;

import java.util.ArrayList;
import java.util.HashMap;

/** 注册 */
public class RegisterActivity extends BaseActivity implements HttpUtil.HttpEventListener{

    /**
     * The three codes must stay distinct because OnSuccess picks how to parse a response by its
     * code.
     */
    private static final int REQUEST_VERIFY_CODE = 439;  //获取验证码
    private static final int REQUEST_REGISTER = 715;  //注册
    private static final int REQUEST_CITIES = 371;  //城市列表

    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreementCheckBox;
    private TextView cityNameTV;
    private SendVerifyCodeButton codeBtn;

    private HttpUtil httpUtil;
    private OptionsPickerView cityPickerView;
    private ArrayList<CityModel> cities;
    /**
     * Null until the user picks from the picker, and registration is refused while it is null.
     */
    private CityModel city;

    /**
     * Optional; when present it is sent as both oauthopenId and unionid at registration.
     */
    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.phoneEdit);
        codeEdit = findViewById(R.id.codeEdit);
        cityNameTV = findViewById(R.id.cityNameTV);
        agreementCheckBox = findViewById(R.id.checkbox);
        codeBtn = findViewById(R.id.codeBtn);
        // The button takes the phone number and the API action name from these callbacks; the
        // action matches the one getVerifyCode sends.
        codeBtn.setOnSendButtonClicked(new SendVerifyCodeButton.OnSendButtonClicked() {
            @NonNull
            @Override
            public String getMobilePhone() {
                return phoneEdit.getText().toString();
            }

            @NonNull
            @Override
            public String getSendCodeApi() {
                return "VerficationCellphone";
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        openid = getIntent().getStringExtra("openid");
        // The city list is fetched only once here. Until it arrives, choosing in the picker sets
        // no city.
        getCityData();
    }

    private void getCityData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "getcitys");
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts.example/API/MembersHandler.ashx", params, REQUEST_CITIES, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.codeBtn:
                getVerifyCode();
                break;
            case R.id.pickProvince:
                chooseCity();
                break;
            case R.id.registerBtn:
                registerUser();
                break;
            case R.id.toAgreement:
                gotoAgreement();
                break;
        }
    }

    private void registerUser() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        // The checks run in order and stop at the first failure, so the user sees one toast at a
        // time: phone, then code, then city, then agreement.
        if (StringUtil.isEmpty(phone) || !StringUtil.isMobileNo(phone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.toast_invalid_code);
            return;
        }
        if (city == null) {
            showToast(R.string.toast_invalid_city);
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            showToast(R.string.toast_invalid_agreement);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "registeruserbycode");
        params.put("cellphone", phone);
        params.put("VerifyCode", code);
        params.put("cityId", city.CityIds);
        // AppClientId is always sent as an empty value.
        params.put("AppClientId", "");
        if (!TextUtils.isEmpty(openid)) {
            params.put("oauthopenId", openid);
            params.put("unionid", openid);
        }
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts.example/API/MembersHandler.ashx", params, REQUEST_REGISTER, -1);

    }

    private void getVerifyCode() {
        String phone = phoneEdit.getText().toString();
        // Same phone check as registerUser, done before any request is sent.
        if (phone.isEmpty() || !StringUtil.isMobileNo(phone)) {
            showToast(R.string.toast_invalid_phone);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "VerficationCellphone");
        params.put("cellphone", phone);
        params.put("imgCode", "9524");
        params.put("unionid", "");
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts.example/API/MembersHandler.ashx", params, REQUEST_VERIFY_CODE, -1);
    }


    private void chooseCity() {
        ViewUtil.hideSoftInput(this);
        // The picker is built once and reused, but its data is set again on every open, so a city
        // list that arrives after the first open still shows.
        if (cityPickerView == null) {
            //条件选择器初始化
            cityPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    if (cities == null) {
                        return;
                    }
                    // Only the first-level position is used because the picker gets a single list;
                    // for example, position 2 selects the third city.
                    city = cities.get(options1);
                    cityNameTV.setText(city.CityName);
                }
            })
                    .setTitleText("城市选择")//标题
                    .setContentTextSize(20)//设置滚轮文字大小
                    .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                    .setSelectOptions(0, 0, 0)//默认选中项
                    .setBgColor(Color.WHITE)
                    .setTitleBgColor(Color.LTGRAY)
                    .setTitleColor(Color.BLACK)
                    .setCancelColor(Color.BLUE)
                    .setSubmitColor(Color.BLUE)
                    .setTextColorCenter(Color.LTGRAY)
                    .isRestoreItem(false)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(0x00000000) //设置外部遮罩颜色
                    .build();
        }
        cityPickerView.setPicker(cities);//添加数据
        cityPickerView.show();
    }

    private void gotoAgreement() {
        startActivity(new Intent(this, AgreementActivity.class));
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        // Any HiDataException thrown while parsing is shown as a toast and ends handling. After a
        // failed registration no user info is stored and the screen stays open.
        try {
            switch (requestCode) {
                case REQUEST_VERIFY_CODE:
                    DataParser.parseData(response);
                    showToast(R.string.toast_send_code);
                    break;
                case REQUEST_REGISTER:
                    DataParser.parseData(response);
                    // parseData runs first, so user info is stored only when it returns without
                    // throwing.
                    Preferences.setUserInfo(response);
                    showToast("注册成功，请先完善资料！");
                    EditInfoActivity.start(this);
                    finish();
                    break;
                case REQUEST_CITIES:
                    cities = DataParser.getCities(response);
                    break;
            }
        } catch (HiDataException e) {
            showToast(e.Message);
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog opened before each request.
        DialogUtil.closeProgressDlg();
    }
}
