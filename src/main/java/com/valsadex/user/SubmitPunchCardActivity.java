/*
 * Submits a punch-card record built from a code the user types, in one of three modes chosen by an
 * integer passed through the Intent. initData reads the mode, sets the matching title and fills
 * the name field from the saved user info. The confirm button then checks the code and sends one
 * GET request. Success clears the code field so another entry can follow, and OnComplete closes
 * the progress dialog.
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
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.NavigationBarView;

import java.util.HashMap;

/*打卡页面*/
public class SubmitPunchCardActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    private static final int REQUEST_ADD_PROMOTION = 0x280; //填写推广码

    private static final String INTENT_PARAMS_TYPE = "INTENT_PARAMS_TYPE";

    private EditText nameEdit;
    private EditText codeEdit;
    private NavigationBarView navigationBar;

    private int type;

    /**
     * type selects the mode: 1 and 2 have their own titles and any other value gets the channel
     * title.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SubmitPunchCardActivity.class);
        intent.putExtra(INTENT_PARAMS_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fulltime_punch_card);
    }

    @Override
    protected void initViews() {
        nameEdit = findViewById(R.id.nameEdit);
        codeEdit = findViewById(R.id.codeEdit);
        navigationBar = findViewById(R.id.navigationBar);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // A missing extra falls back to 1, the full-time mode.
        type = getIntent().getIntExtra(INTENT_PARAMS_TYPE, 1);
        navigationBar.setTitle(getString(type == 1 ? R.string.full_time_punch_card :
                type == 2 ? R.string.temporary_punch_card : R.string.channel_punch_card));
        // The name is only displayed; addPromotionRecord never reads nameEdit.
        nameEdit.setText(Preferences.getUserInfo().UserName);
    }

    //打卡
    private void addPromotionRecord() {
        String code = codeEdit.getText().toString();
        // Only an empty field stops the request here; any other text is sent as typed.
        if (code.isEmpty()) {
            showToast(R.string.toast_invalid_promotion_code);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Mode 3 uses a different action and sends the code as promotionCode. Every other value
        // sends the mode as a string plus the code as promotionUserId; for example, type 2 and
        // code "A1" give type="2" and promotionUserId="A1".
        if (type == 3) {
            params.put("action", "ChannelPromotion");
            params.put("promotionCode", code);
        } else {
            params.put("action", "addpromotionrecord");
            params.put("type", type + "");
            params.put("promotionUserId", code);
        }
        params.put("SessionId", sessionId);

        // The keyboard is hidden before the progress dialog appears over the form.
        ViewUtil.hideSoftInput(this);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://api.shop.example/API/MembersHandler.ashx", params, REQUEST_ADD_PROMOTION, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;

            case R.id.confirmBtn:
                addPromotionRecord();
                break;

            default:
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        switch (requestCode) {
            case REQUEST_ADD_PROMOTION:
                try {
                    DataParser.parseData(data);
                    showToast("打卡成功！");
                    // Only the code is cleared, keeping the prefilled name for the next punch.
                    codeEdit.setText("");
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
        DialogUtil.closeProgressDlg();
    }
}
