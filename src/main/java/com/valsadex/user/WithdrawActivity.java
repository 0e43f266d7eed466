/*
 * Shows a withdrawal form, loads the balance and payout types from the server and submits a
 * withdrawal request. initData sends two requests at once: one for the payout types and balance,
 * and one asking whether a trade password exists. Each request shows the progress dialog, and
 * OnComplete closes it. OnSuccess tells the replies apart by request code. Choosing a payout type
 * in the picker switches between the bank-card fields and the account fields. submitWithdraw sends
 * the fields for that type.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.PayTypeModel;
import com.valsadex.user.model.WithdrawModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

public class WithdrawActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Request codes passed to HttpUtil and matched in OnSuccess to tell the three replies apart.
     */
    private static final int REQUEST_HAS_TRADEPWD = 696;
    private static final int REQUEST_PAY_TYPE = 807;
    private static final int REQUEST_WITHDRAW = 887;

    private TextView balanceText;
    private TextView payTypeBtn;
    private EditText withdrawEdit, pwdEdit;

    private LinearLayout alipayLayout, bankLayout;
    private EditText alipayAccountEdit, alipayNameEdit;
    private EditText nameEdit, cardNumEdit, bankNameEdit;

    private OptionsPickerView payTypePicker;

    /**
     * Filled by the pay-type reply. selectedPayType can only be set through the picker, which
     * returns early while this is null, so a non-empty selectedPayType implies the model exists.
     */
    private WithdrawModel withdrawModel;
    private String selectedPayType;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initViews() {
        balanceText = findViewById(R.id.balanceText);
        payTypeBtn = findViewById(R.id.payTypeBtn);
        withdrawEdit = findViewById(R.id.withdrawEdit);
        pwdEdit = findViewById(R.id.pwdEdit);

        alipayAccountEdit = findViewById(R.id.ipayAccountEdit);
        alipayNameEdit = findViewById(R.id.ipayNameEdit);

        cardNumEdit = findViewById(R.id.cardNumEdit);
        bankNameEdit = findViewById(R.id.bankNameEdit);
        nameEdit = findViewById(R.id.nameEdit);

        alipayLayout = findViewById(R.id.ipayType);
        bankLayout = findViewById(R.id.bankType);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        getPayType();
        checkHasTradePwd();
    }

    private void getPayType() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "InitDataDrawRequest");
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_PAY_TYPE, -1);
    }

    private void checkHasTradePwd() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "HavedTradePassword");
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_HAS_TRADEPWD, -1);
    }

    /**
     * Checks run in order and stop at the first failure: a type must be chosen, the amount and
     * password must be non-empty, and the amount must match the number pattern. It must also not
     * exceed the balance or fall below the single-withdrawal minimum. With a balance of 100 and a
     * minimum of 10, "150" and "5" are rejected and "50" goes on to the per-type checks.
     */
    private void submitWithdraw() {
        String withdrawMoney = withdrawEdit.getText().toString().trim();
        String tradePwd = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(selectedPayType))
            showToast("请选择提现方式");
        else if (TextUtils.isEmpty(withdrawMoney) || TextUtils.isEmpty(tradePwd))
            showToast("请填写提现金额/交易密码");
        else if (!withdrawMoney.matches("\\d+\\.?\\d*|\\.\\d+"))
            showToast("请填写正确的提现金额");
        else if (Double.parseDouble(withdrawMoney) > withdrawModel.getBalance())
            showToast("提现金额不能大于余额");
        else if (Double.parseDouble(withdrawMoney) < withdrawModel.getMinimumSingleShot())
            showToast("提现金额不能小于" + withdrawModel.getMinimumSingleShot());
        else {
            HashMap<String, Object> map = new HashMap<>();
            // Type "0" needs the account name, bank name and card number; missing any of them
            // stops the submit before a request is sent.
            if (selectedPayType.equals("0")) {
                String name = nameEdit.getText().toString().trim();
                String cardNum = cardNumEdit.getText().toString().trim();
                String bankName = bankNameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(name) || cardNum.isEmpty() || bankName.isEmpty()) {
                    showToast("请将银行卡信息填写完整");
                    return;
                } else {
                    map.put("AccountName", name);
                    map.put("BankName", bankName);
                    map.put("MerchantCode", cardNum);
                }
            }
            // Type "1" needs the account number and real name. A type other than "0" or "1" sends
            // only the common fields below.
            if (selectedPayType.equals("1")) {
                String alipayNo = alipayAccountEdit.getText().toString().trim();
                String alipayName = alipayNameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(alipayNo) || alipayName.isEmpty()) {
                    showToast("请将支付宝信息填写完整");
                    return;
                } else {
                    map.put("AlipayRealName", alipayName);
                    map.put("AlipayCode", alipayNo);
                }
            }

            map.put("action", "DrawRequest");
            map.put("DrawRequestType", selectedPayType);
            // The amount goes out as a Double parsed from the validated text.
            map.put("amount", Double.parseDouble(withdrawMoney));
            map.put("TradePassword", tradePwd);
            map.put("SessionId", sessionId);

            DialogUtil.showProgressDlg(this);
            httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", map, REQUEST_WITHDRAW, -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setPwdBtn:
                SettingTradePwdActivity.start(this);
                break;

            case R.id.payTypeBtn:
                showPayType();
                break;

            case R.id.confirmBtn:
                submitWithdraw();
                break;
        }
    }

    /**
     * The picker is built once, on first use, from the loaded model and then reused.
     */
    private void showPayType() {
        if (withdrawModel == null) {
            return;
        }
        if (payTypePicker == null) {
            payTypePicker = (new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    PayTypeModel model = withdrawModel.getPayTypes().get(options1);
                    payTypeBtn.setText(model.getName());
                    selectedPayType = model.getDrawRequestType();
                    // Type "0" shows the bank fields and hides the account fields; any other type
                    // does the reverse, so exactly one group is visible.
                    bankLayout.setVisibility(model.getDrawRequestType().equals("0") ? View.VISIBLE : View.GONE);
                    alipayLayout.setVisibility(bankLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            })).build();
            payTypePicker.setPicker(withdrawModel.getPayTypes());
        }
        payTypePicker.show(true);
    }

    @Override
    public void OnError(int requestCode, int errorCode, String hintText) {
        showToast(hintText);
    }

    @Override
    public void OnSuccess(int requestCode, String json) {
        HiDataException exception = null;
        switch (requestCode) {
            case REQUEST_PAY_TYPE:
                try {
                    withdrawModel = new WithdrawModel(DataParser.parseData(json));
                    // Balance is shown with two decimals, for example 1234.5 becomes "￥1234.50".
                    balanceText.setText(String.format("￥%.2f", withdrawModel.getBalance()));
                } catch (HiDataException e) {
                    exception = e;
                }
                break;
            case REQUEST_HAS_TRADEPWD:
                try {
                    // A message of "0" means no trade password is set yet, so the button leading
                    // to the password-setup screen is revealed.
                    if (DataParser.getMessage(json).equals("0"))
                        findViewById(R.id.setPwdBtn).setVisibility(View.VISIBLE);
                } catch (HiDataException e) {
                    exception = e;
                }
                break;
            case REQUEST_WITHDRAW:
                try {
                    // parseData is used only to throw on a failed reply; on success the user is
                    // told the request awaits review and the screen closes.
                    DataParser.parseData(json);
                    showToast("已提交申请，请等待审核");
                    finish();
                } catch (HiDataException e) {
                    exception = e;
                }
                break;
        }
        // A failed withdrawal shows the server message in a dialog whose button only dismisses it;
        // failures of the two loading requests go to resolveDataException.
        if (exception != null) {
            if (requestCode == REQUEST_WITHDRAW)
                DialogUtil.showConfirmAlertDialog(this, exception.Message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            else
                DataParser.resolveDataException(this, exception);
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog after each request finishes, whatever its outcome.
        DialogUtil.closeProgressDlg();
    }
}
