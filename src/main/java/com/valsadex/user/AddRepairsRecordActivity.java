/*
 * Adds a maintenance record (mileage, notes, photos and part names) to an existing vehicle whose
 * id arrives as an intent extra. Photos are picked and uploaded through onActivityResult into
 * imgs, which feeds both the grid and the ImageUrl keys. addRecordInfo validates the form,
 * serialises the record and parts as JSON text and sends one SaveVehicleRecordInfo request.
 * OnSuccess reports success, posts a refresh event and, when the inquiry button started the save,
 * opens the inquiry screen for the returned record id.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.adapter.RepairsPartListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRepairsRecordActivity extends BaseActivity implements HttpUtil
        .HttpEventListener {

    /**
     * Request code for the photo picker, matched again in onActivityResult.
     */
    private static final int PICK_CAR_IMGS = 0x24;

    private EditText distanceEdit, markEdit;
    private MyGridView partsLayout, imgsGrid;

    private RepairsPartListAdapter repairsPartListAdapter;
    private MultiPicturesAdapter picturesAdapter;
    private TextView uploadBtn;
    /**
     * Set by the save button (false) or a confirmed inquiry (true) just before addRecordInfo;
     * OnSuccess reads it and clears it.
     */
    private boolean isInquiring;
    private static final String INTENT_PARAM_VEHICLE_ID = "INTENT_PARAM_VEHICLE_ID";

    /**
     * Callers pass the id of the vehicle the record belongs to; addRecordInfo reads it back from
     * the intent.
     */
    public static void start(Context context, int vehicleId) {
        Intent intent = new Intent(context,
                AddRepairsRecordActivity.class);
        intent.putExtra(INTENT_PARAM_VEHICLE_ID, vehicleId);
        context.startActivity(intent);
    }

    private static final int REQUEST_SAVE_RECORD_INFO = 0x196;

    /**
     * Uploaded photo URLs in upload order; the size sets the picker quota and the ImageUrl key
     * numbers.
     */
    private ArrayList<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_repairs_record);
    }

    @Override
    protected void initViews() {
        distanceEdit = findViewById(R.id.distanceEdit);
        markEdit = findViewById(R.id.markEdit);

        partsLayout = findViewById(R.id.partsLayout);
        repairsPartListAdapter = new RepairsPartListAdapter(this, false);
        partsLayout.setAdapter(repairsPartListAdapter);

        imgsGrid = findViewById(R.id.imgsLayout);
        picturesAdapter = new MultiPicturesAdapter(this);
        imgsGrid.setAdapter(picturesAdapter);

        uploadBtn = findViewById(R.id.uploadBtn);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
    }

    private void addRecordInfo() {
        // At least one uploaded photo is required before anything is built or sent.
        if (imgs.size() == 0) {
            showToast("请上传外观照片");
            return;
        }

        JSONArray recordInfos = new JSONArray();
        JSONArray recordItems = new JSONArray();

        try {
            JSONObject recordInfoItem = new JSONObject();

            recordInfoItem.put("Mileage", distanceEdit.getText().toString());
            recordInfoItem.put("Des", markEdit.getText().toString());
            // The first photo key is ImageUrl, the next ImageUrl2, then ImageUrl3, and so on.
            for (int i = 0; i < imgs.size(); i++) {
                recordInfoItem.put("ImageUrl" + (i == 0 ? "" : i + 1), imgs.get(i));
            }
            recordInfos.put(recordInfoItem);

            ArrayList<String> parts = repairsPartListAdapter.getParts();

            for (int i = 0; i < parts.size(); i++) {
                // A blank part name stops the save before the progress dialog or the request is
                // started.
                if (parts.get(i).isEmpty()) {
                    showToast("请填写配件名称");
                    return;
                }
                JSONObject item = new JSONObject();
                item.put("GoodsName", parts.get(i));
                recordItems.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("action", "SaveVehicleRecordInfo");
        params.put("SessionId", sessionId);
        // Sent as a string; if the extra is missing the id is 0.
        params.put("VehicleId", "" + getIntent().getIntExtra(INTENT_PARAM_VEHICLE_ID, 0));

        // Both arrays are sent already serialised as JSON text.
        params.put("RecordInfo", recordInfos.toString());
        params.put("RecordItems", recordItems.toString());

        DialogUtil.showProgressDlg(this);

        httpUtil.get("https://www.carparts-shop.example/API/MembersHandler.ashx", params, REQUEST_SAVE_RECORD_INFO, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                isInquiring = false;
                addRecordInfo();
                break;
            case R.id.uploadBtn:
                // Allows only the slots left out of five; with 4 photos held the picker allows 1.
                ImagePickerLauncher.selectImage(this, PICK_CAR_IMGS, 5 - imgs
                        .size());
                break;
            case R.id.inquiryBtn:
                // Only a positive confirmation sets isInquiring and saves; dismissing the dialog
                // sends nothing.
                DialogUtil.showConfirmAlertDialog(this, getString(R.string.alert_inquiry_tip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    isInquiring = true;
                                    addRecordInfo();
                                }
                            }
                        });
                break;
            case R.id.inspectBtn:
                WebViewActivity.start(this, "https://www.carparts-shop.example/appshop/MemberPricingOrders.aspx?type=2");
                break;
        }
    }

    @Override
    public void OnError(int requestId, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestId, String data) {
        // This screen sends only one kind of request, so the reply is handled without checking
        // requestId.
        try {
            int recordId = DataParser.getRecordId(data);
            showToast(R.string.save_success);
            EventBus.getDefault().post(new RefreshEvent(REQUEST_SAVE_RECORD_INFO));

            // The screen stays open after either kind of save; an inquiry also opens the inquiry
            // screen with the returned record id and clears the flag.
            if (isInquiring) {
                isInquiring = false;
                InquiryDialogActivity.start(this, recordId);
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestId) {
        // Pairs with the showProgressDlg call made in addRecordInfo.
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnTimeOut(int requestId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each upload's URLs are appended to imgs; the upload button is hidden once five photos
        // are held.
        if (requestCode == PICK_CAR_IMGS) {
            CommonRequest.uploadImage(AddRepairsRecordActivity.this, data, new CommonRequest
                    .OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> urls) {
                    imgs.addAll(urls);

                    picturesAdapter.setPictures(imgs);
                    imgsGrid.setVisibility(View.VISIBLE);

                    if (imgs.size() == 5) {
                        uploadBtn.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
