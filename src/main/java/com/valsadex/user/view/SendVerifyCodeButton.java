/*
 * Verify-code button: on click it asks its OnSendButtonClicked for a phone number, validates it,
 * and sends a GET request carrying the number and the listener's action name. It stays disabled
 * while the request runs. A timeout, a server error or a HiDataException from DataParser
 * re-enables it with a toast. Success starts a countdown that reposts itself on a Handler every
 * second and re-enables the button at zero. Without a listener, clicks do nothing.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.valsadex.user.R;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;

import java.util.HashMap;

public class SendVerifyCodeButton extends AppCompatTextView implements View.OnClickListener {

    private static final int REQUEST_SEND_CODE = 310;

    /**
     * Countdown length in seconds; count returns to this value when a countdown ends.
     */
    private final int totalTime = 60;

    private int count = totalTime;

    /**
     * Set after a successful send; nothing in this class clears it.
     */
    public boolean isSend = false;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            countDown();
        }
    };

    private OnSendButtonClicked onSendButtonClicked;

    /**
     * This constructor skips initView, so the view gets no background, text style or click
     * handling.
     */
    public SendVerifyCodeButton(Context context) {
        super(context);
    }

    public SendVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendVerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackground(getContext().getResources().getDrawable(R.drawable.send_code_btn_bg));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public void setOnSendButtonClicked(OnSendButtonClicked onSendButtonClicked) {
        this.onSendButtonClicked = onSendButtonClicked;
    }

    @Override
    public void onClick(View v) {
        sendCode();
    }

    private void sendCode() {

        if (onSendButtonClicked == null) {

            return;
        }

        String phoneNumber = onSendButtonClicked.getMobilePhone();

        // Empty or non-mobile input stops here with a toast, before the button is disabled or a
        // request is made.
        if (TextUtils.isEmpty(phoneNumber) || !StringUtil.isMobileNo(phoneNumber)) {

            ToastHelper.showToast(getContext(), "请输入有效的手机号码");
            return;
        }

        HashMap<String, Object> params= new HashMap<>();
        params.put("cellphone", onSendButtonClicked.getMobilePhone());
        params.put("imgCode", "9524");

        HttpUtil httpUtil = new HttpUtil(getContext(), new HttpUtil.HttpEventListener() {
            @Override
            public void OnComplete(int requestCode) {

            }

            @Override
            public void OnTimeOut(int requestCode) {

                setEnabled(true);
                ToastHelper.showToast(getContext(), "请求超时");
            }

            @Override
            public void OnError(int requestCode, int errorCode, String errorMsg) {
                setEnabled(true);
                ToastHelper.showToast(getContext(), errorMsg);
            }

            @Override
            public void OnSuccess(int requestCode, String jsonMsg) {
                try {
                    DataParser.parseData(jsonMsg);
                    ToastHelper.showToast(getContext(), "验证码已发送" );
                    isSend = true;
                    countDown();
                } catch (HiDataException e) {
                    setEnabled(true);
                    DataParser.resolveDataException(getContext(), e);
                }
            }
        });

        params.put("action", onSendButtonClicked.getSendCodeApi());
        // Disabled before the request so repeated taps can't send again; each failure path in the
        // listener re-enables it, while success keeps it disabled until the countdown ends.
        setEnabled(false);

        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx",
                params, REQUEST_SEND_CODE, -1);
    }

    /**
     * Each call lowers count by one and shows the seconds left, for example 59 on the first call
     * after success, then reposts itself after 1000 ms. When count hits 0 the label returns to the
     * send text, the button is re-enabled, count goes back to 60 and pending callbacks are
     * removed.
     */
    public void countDown(){
        count--;
        setText(count > 0 ?  count + "秒后重发" : "发送验证码");
        if (count == 0) {
            setEnabled(true);
            count = totalTime;
            handler.removeCallbacks(runnable);
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    public interface OnSendButtonClicked {

        /**
         * 手机号码
         */
        @NonNull
        String getMobilePhone();

        /**
         * 发送验证码接口
         */
        @NonNull
        String getSendCodeApi();
    }
}
