/*
 * Shows the parts already selected for one order in a list and lets the user publish an inquiry
 * for them. The order id arrives as an Intent extra and is read in initData. It is then used both
 * to fetch the parts and to build the save request. Each request opens a progress dialog first.
 * The shared HttpEventListener callbacks route each answer by request code, OnComplete closes the
 * dialog, and a successful save returns the app to its home screen.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valsadex.user.adapter.CollisionInquiryPartAdapter;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布询价
 */
public class SubmitEPCInquiryActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Each request code is passed to HttpUtil with its call and switched on in OnSuccess, so the
     * two must stay distinct.
     */
    private static final int REQUEST_SELECT_PARTS = 0x37F;
    private static final int REQUEST_SAVE_PRICING = 0x9A;

    private ListView listView;
    private CollisionInquiryPartAdapter adapter;
    private String orderId;

    /**
     * Launches the screen for one order; the extra key must match the one initData reads.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, SubmitEPCInquiryActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_epc_inquiry);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new CollisionInquiryPartAdapter(this);
        adapter.setEditing(true);
        adapter.setShowShadow(true);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        httpUtil = new HttpUtil(this, this);
        getData();
    }

    public void getData() {
        // Without an order id nothing is fetched and no progress dialog is shown, so the list
        // stays empty.
        if (orderId == null) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://api.shop.example/api/CollisionPart/GetSelectParts", params, REQUEST_SELECT_PARTS, -1);
    }

    /*
       保存询价
     */
    private void savePricing() {
        DialogUtil.showProgressDlg(this);
        // The session and order id go in the query string rather than in a parameter map, unlike
        // getData.
        httpUtil.post("https://api.shop.example/api/CollisionPart/saveCollisionPricing?SessionId=" +
                sessionId + "&orderId=" + orderId, REQUEST_SAVE_PRICING, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.inquiryBtn:
                // Publishing starts only from this confirm dialog's listener, never directly from
                // the button.
                DialogUtil.showConfirmAlertDialog(this, "确定发布询价吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savePricing();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        switch (requestCode) {
            case REQUEST_SELECT_PARTS:
                try {
                    ArrayList<InquiryPartModel> parts = DataParser.getInquiryParts(data);
                    // If parsing throws, these two calls are skipped, the list keeps its previous
                    // contents and the exception goes to the shared handler.
                    adapter.setOrderId(orderId);
                    adapter.setParts(parts);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_SAVE_PRICING:
                try {
                    // The parsed result is discarded; if parseData throws HiDataException, the
                    // toast and home navigation are skipped.
                    DataParser.parseData(data);
                    showToast("询价已发布");
                    ExitApplication.getInstance().goHome();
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
        // Closes the progress dialog without checking the request code, so it serves both
        // requests.
        DialogUtil.closeProgressDlg();
    }
}
