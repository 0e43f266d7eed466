/*
 * Loads the pricing details for one record, lets the user pick parts, a source type, a supplier
 * and a remark, and submits them as a price inquiry. initData reads the record id and sends the
 * BindVehiclePricing request. Its success builds inquiryInfo, fills the part grid and appends one
 * radio button per supplier, while a failure closes the dialog. The submit button sends
 * SubmitVehiclePricing with the checked parts as a JSON array and closes on success. Each request
 * opens a progress dialog that OnComplete closes, and the two radio listeners keep sourceType,
 * supplierId and inquiryInfo's supplier flag current for the submit.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valsadex.user.adapter.InquiryPartListAdapter;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryInfo;
import com.valsadex.user.model.RecordItemData;
import com.valsadex.user.model.UserModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InquiryDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {

    private static final String INTENT_PARAMS_RECORD_ID = "INTENT_PARAMS_VEHICLE_ID";
    /**
     * Request codes that let OnSuccess tell the details response from the submit response.
     */
    private static final int REQUEST_INQUIRY_INFO = 796;
    private static final int REQUEST_SUBMIT_INQUIRY = 281;

    private RadioGroup typeGroup;
    private RadioGroup supplyGroup;
    private EditText markEdit;

    private int recordId;
    /**
     * Overwritten as soon as initViews checks typeBtn1, so this initial value only holds until
     * then.
     */
    private String sourceType = "不限";
    /**
     * Stays empty until a supplier button is checked, and is sent empty in that case.
     */
    private String supplierId = "";

    /**
     * Null until the details response arrives; the supplier listener and submitInquiry both read
     * it, so they depend on that response having succeeded.
     */
    private InquiryInfo inquiryInfo;
    private MyGridView partsLayout;
    private InquiryPartListAdapter partListAdapter;

    public static void start(Context context, int id){
        Intent intent = new Intent(context,InquiryDialogActivity.class);
        intent.putExtra(INTENT_PARAMS_RECORD_ID,id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_inquiry_dialog;
    }

    @Override
    protected void initViews() {
        partsLayout = findViewById(R.id.partsLayout);

        partListAdapter = new InquiryPartListAdapter(this);
        partsLayout.setAdapter(partListAdapter);

        typeGroup = findViewById(R.id.typeGroup);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the visible label of the checked button, which is what submitInquiry
                // sends as SourceType.
                sourceType = ((RadioButton)group.findViewById(checkedId)).getText().toString();
            }
        });
        // The listener is attached first, so this check fires it and sourceType takes typeBtn1's
        // label right away.
        typeGroup.check(R.id.typeBtn1);

        supplyGroup = findViewById(R.id.supplyGroup);
        supplyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // supplyItem1 counts as no single supplier; any other checked button, including
                // those added by addSupplyItemView, sets the flag to true, and that button's tag
                // becomes supplierId.
                inquiryInfo.setHasSupplier(checkedId != R.id.supplyItem1);
                supplierId = (String)(group.findViewById(checkedId).getTag());
            }
        });

        markEdit = findViewById(R.id.markEdit);

    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // Defaults to 0 when the extra is missing; start stores it under INTENT_PARAMS_RECORD_ID.
        recordId = getIntent().getIntExtra(INTENT_PARAMS_RECORD_ID,0);
        getInquiryInfo();
    }

    private void getInquiryInfo(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "BindVehiclePricing");
        map.put("SessionId", sessionId);
        map.put("Id", "" + recordId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_INQUIRY_INFO,-1);
    }

    private void submitInquiry(){
        String remark = markEdit.getText().toString();

        ArrayList<RecordItemData> recordItems = partListAdapter.getCheckedParts();
        // An empty selection stops before any request is sent and before inquiryInfo is read.
        if(recordItems.size() == 0){
            showToast("请选择询价配件");
            return;
        }

        JSONArray array = new JSONArray();
        JSONObject jsonObject;
        for (RecordItemData item :
                recordItems) {
            // A part whose fields fail to go into JSON is skipped, so the array can hold fewer
            // entries than were checked; two good parts give an array of two objects, each with
            // GoodsName, Quantity and Id.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("GoodsName",item.getGoodsName());
                jsonObject.put("Quantity",item.getQuantity());
                jsonObject.put("Id",item.getId());
                array.put(jsonObject);
            } catch (JSONException ignored) { }
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "SubmitVehiclePricing");
        map.put("SessionId", sessionId);
        map.put("Id", recordId);
        map.put("Remark", remark);
        map.put("SourceType", sourceType);
        // Sent as the text "true" or "false"; RecordItems likewise goes as the string form of the
        // JSON array.
        map.put("IsSingleSupplier", String.valueOf(inquiryInfo.isHasSupplier()));
        map.put("SupplierId", supplierId);
        map.put("RecordItems", array.toString());
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_SUBMIT_INQUIRY,-1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.submitBtn:
                submitInquiry();
                break;
        }
    }


    private void addSupplyItemView() {
        List<UserModel> supplierList = inquiryInfo.getSupplierList();
        RadioButton radioButton;
        for (UserModel user : supplierList) {
            radioButton = new RadioButton(this);
            // Buttons have no radio drawable and 5 dp of side padding, so only the name text
            // shows; they are appended after the group's existing children.
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setTextColor(getResources().getColorStateList(R.color.factory_item_content_color));
            radioButton.setPadding(ViewUtil.dpToPx(this, 5.0f),0,ViewUtil.dpToPx(this, 5.0f),0);
            radioButton.setText(user.getUserName());
            // The tag is what the supply listener reads back into supplierId.
            radioButton.setTag(user.getUserId());
            radioButton.setButtonDrawable(null);
            supplyGroup.addView(radioButton);
        }
    }

    @Override
    public void OnError(int requestCode, int errCode, String errMsg) {
        // Only shows the message, and the dialog stays open.
        showToast(errMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String jsonStr) {
        switch (requestCode) {
            case REQUEST_SUBMIT_INQUIRY:
                try {
                    // parseData throws HiDataException for an error reply, and the dialog then
                    // stays open.
                    DataParser.parseData(jsonStr);
                    showToast("询价成功！");
                    finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_INQUIRY_INFO:
                try {
                    // Without details the dialog has nothing to show, so a parse failure reports
                    // the error and finishes.
                    inquiryInfo = new InquiryInfo(DataParser.getJsonData(jsonStr));

                    partListAdapter.setRecordParts(inquiryInfo.getRecordItems());

                    addSupplyItemView();
                }catch (HiDataException e){
                    DataParser.resolveDataException(this, e);
                    finish();
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog that getInquiryInfo and submitInquiry each open before
        // sending.
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

}
