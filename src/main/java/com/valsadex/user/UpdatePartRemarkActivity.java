/*
 * Edits the remark of one part in an inquiry order. initData reads the order id and item id, then
 * fetches the order's selected parts; OnSuccess finds the part whose item id matches and fills in
 * its name and remark. Save sends the trimmed remark. On success, it posts a RefreshEvent carrying
 * REFRESH_PART_REMARK through EventBus and closes the screen. Both requests share one listener and
 * are told apart by request code.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 修改询价单中一个配件的备注，保存后发出RefreshEvent(328)，发布询价页据此刷新配件列表。
 */
public class UpdatePartRemarkActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Public code posted inside RefreshEvent after a successful save; a receiver recognises this
     * event by the value.
     */
    public static final int REFRESH_PART_REMARK = 328;
    private static final String INTENT_PARAMS_ORDER_ID = "orderId";
    private static final String INTENT_PARAMS_ITEM_ID = "itemId";
    /**
     * Request codes for loading the parts and for saving; OnSuccess branches on them, so they must
     * differ.
     */
    private static final int REQUEST_SELECT_PARTS = 431;
    private static final int REQUEST_UPDATE_REMARK = 432;

    private String orderId;
    private int itemId;
    private TextView partNameText;
    private EditText remarkEdit;

    public static void start(Activity activity, String orderId, int itemId) {
        Intent intent = new Intent(activity, UpdatePartRemarkActivity.class);
        intent.putExtra(INTENT_PARAMS_ORDER_ID, orderId);
        intent.putExtra(INTENT_PARAMS_ITEM_ID, itemId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_part_remark);
    }

    @Override
    protected void initViews() {
        partNameText = findViewById(R.id.partNameText);
        remarkEdit = findViewById(R.id.remarkEdit);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra(INTENT_PARAMS_ORDER_ID);
        // The item id defaults to 0 when the extra is missing. The loop in OnSuccess then fills
        // the fields only if a part with item id 0 exists.
        itemId = getIntent().getIntExtra(INTENT_PARAMS_ITEM_ID, 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetSelectParts");
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_SELECT_PARTS, -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveBtn) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "UpdatePartRemark");
            params.put("SessionId", sessionId);
            params.put("orderId", orderId);
            params.put("itemId", itemId);
            // The remark is trimmed before sending, and an empty remark is sent as an empty
            // string.
            params.put("remark", remarkEdit.getText().toString().trim());
            DialogUtil.showProgressDlg(this);
            httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_UPDATE_REMARK, -1);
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
    public void OnSuccess(int requestCode, String response) {
        try {
            if (requestCode == REQUEST_SELECT_PARTS) {
                // Each matching part overwrites the fields, so the last match wins; with no match,
                // the fields keep their layout contents.
                for (InquiryPartModel part : DataParser.getInquiryParts(response)) {
                    if (part.getItemId() == itemId) {
                        partNameText.setText(part.getStdPartName());
                        remarkEdit.setText(part.getRemark());
                    }
                }
            } else if (requestCode == REQUEST_UPDATE_REMARK) {
                // The parsed value is unused. If this throws HiDataException, the toast, event and
                // finish below are skipped.
                DataParser.parseData(response);
                showToast("保存成功");
                // The event is posted before finish so the publishing page can refresh its part
                // list while this screen closes.
                EventBus.getDefault().post(new RefreshEvent(REFRESH_PART_REMARK));
                finish();
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
