/*
 * Shows one repair record, lets the user switch into edit mode, and saves mileage, note, pictures
 * and part names back to the server. initData loads the record by id; OnSuccess then builds
 * recordData, and refreshView fills the fields and the two grid adapters. The save button first
 * turns editing on through setEdit, and a second press calls saveRecordInfo. The inquiry button
 * either opens the inquiry screen directly or, while editing, saves first and opens it from the
 * save response by way of the isInquiring flag.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.adapter.RepairsPartListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.RecordData;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRepairsRecordActivity extends BaseActivity implements HttpUtil.HttpEventListener {
	/**
	 * Intent extra key under which start stores the record id as an int.
	 */
	private static final String INTENT_PARAM_RECORD_ID = "INTENT_PARAM_VEHICLE_ID";
	
	/**
	 * Request codes passed to httpUtil and matched again in OnSuccess to tell the detail load from
	 * the save.
	 */
	private static final int REQUEST_GET_VEHICLE_RECORD_DETAIL = 42;
	private static final int REQUEST_SAVE_RECORD_INFO = 406;
	
	private String recordId;
	private RecordData recordData;
	/**
	 * Set just before a save that was started from inquiry; OnSuccess clears it and then opens the
	 * inquiry screen, so that screen opens only after the save succeeds.
	 */
	private boolean isInquiring;
	/**
	 * True while the fields are editable; it decides whether the save button saves or enters edit
	 * mode, and whether an inquiry must save first.
	 */
	private boolean isEdit;

	private Button editBtn;
	private EditText distanceEdit;
	private EditText markEdit;
	private MyGridView partsLayout;
	private MyGridView imgsLayout;
	
	private MultiPicturesAdapter picturesAdapter;
	private RepairsPartListAdapter repairsPartListAdapter;
	
	public static void start(Context context, int recordId){
		Intent intent = new Intent(context, EditRepairsRecordActivity.class);
		intent.putExtra(INTENT_PARAM_RECORD_ID, recordId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_repairs_record);
	}

	@Override
	protected void initViews() {
		distanceEdit = findViewById(R.id.distanceEdit);
		markEdit = findViewById(R.id.markEdit);
		editBtn = findViewById(R.id.saveBtn);
		
		partsLayout = findViewById(R.id.partsLayout);
		repairsPartListAdapter = new RepairsPartListAdapter(this, true);
		partsLayout.setAdapter(repairsPartListAdapter);
		
		imgsLayout = findViewById(R.id.imgsLayout);
		picturesAdapter = new MultiPicturesAdapter(this);
		imgsLayout.setAdapter(picturesAdapter);
	}

	@Override
	protected void initData() {
		httpUtil = new HttpUtil(this, this);
		// The id arrives as an int extra and is kept as a string for the request parameters; with
		// no extra present it becomes "0".
		recordId = "" + getIntent().getIntExtra(INTENT_PARAM_RECORD_ID, 0);
		
		getVehicleRecordDetail();
	}
	
	private void getVehicleRecordDetail(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetVehicleRecordInfo");
		params.put("SessionId", sessionId);
		params.put("Id", recordId);

		DialogUtil.showProgressDlg(this);

		// The progress dialog shown above is closed in OnComplete.
		httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_GET_VEHICLE_RECORD_DETAIL, -1);
	}
	
	private void saveRecordInfo(){
		JSONArray recordInfo = new JSONArray();
		JSONArray recordItems = new JSONArray();
		
		try{
			JSONObject recordInfoItem = new JSONObject();
			recordInfoItem.put("Mileage", distanceEdit.getText().toString());
			recordInfoItem.put("Des", markEdit.getText().toString());
			// 保存上传的图片
			for(int i = 0; i < recordData.getPictures().size(); i ++){
				// The first picture goes under ImageUrl and later ones are numbered from 2, so
				// three pictures give ImageUrl, ImageUrl2 and ImageUrl3.
				recordInfoItem.put("ImageUrl" + (i == 0 ? "" : i + 1), recordData.getPictures().get(i));
			}
			recordInfo.put(recordInfoItem);
			
			// 配件信息
			ArrayList<String> parts = repairsPartListAdapter.getParts();
			for(int i = 0; i < parts.size(); i ++){
				// Any blank part name shows a toast and returns before the request is built, so
				// nothing is sent until every part has a name.
				if(parts.get(i).isEmpty()){
					showToast("请填写配件名称");
					return;
				}
				
				JSONObject item = new JSONObject();
				item.put("GoodsName", parts.get(i));
				recordItems.put(item);
			}
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "EditVehicleRecordInfo");
		params.put("SessionId", sessionId);
		params.put("recordId", recordId);
		// Both arrays are sent as JSON text, and RecordInfo holds a single object.
		params.put("RecordInfo", recordInfo.toString());
		params.put("RecordItems", recordItems.toString());

		DialogUtil.showProgressDlg(this);

		httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_SAVE_RECORD_INFO, -1);
	}
	
	private void inquiry(){
		if(isEdit){
			// While editing, the user confirms first and the record is saved; the inquiry screen
			// is opened later from OnSuccess, once the save has succeeded.
			DialogUtil.showConfirmAlertDialog(EditRepairsRecordActivity.this, getString(R.string.alert_inquiry_tip),
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						isInquiring = true;
						saveRecordInfo();
					}
				}
			});
		}else{
			// 询价
			InquiryDialogActivity.start(EditRepairsRecordActivity.this, recordData.getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			if(isEdit){
				saveRecordInfo();	
			}else{
				setEdit(true);
			}
			break;
			
		case R.id.inspectBtn:
			WebViewActivity.start(this, "https://www.autoparts.example/appshop/MemberPricingOrders.aspx?type=2");
			break;
			
		case R.id.inquiryBtn:
			// 询价
			inquiry();
			break;
		}
	}
	
	private void refreshView(){
		picturesAdapter.setPictures(recordData.getPictures());
		// Mileage is concatenated with an empty string so that a numeric value is shown as text.
		distanceEdit.setText(recordData.getMileage() + "");
		repairsPartListAdapter.setRecordParts(recordData.getRecordItemData());
		markEdit.setText(recordData.getDes());
	}
	
	/**
	 * Switches the note field and the parts adapter between editable and read-only, and relabels
	 * the button as save or edit, which in turn changes what onClick does with it.
	 */
	private void setEdit(boolean isEdit){
		this.isEdit = isEdit;
		
		markEdit.setEnabled(isEdit);
		repairsPartListAdapter.setEdit(isEdit);
		
		editBtn.setText(getString(isEdit ? R.string.btn_save : R.string.btn_edit));
	}

	@Override
	public void OnError(int requestCode, int httpCode, String message) {
		showToast(message);
	}

	@Override
	public void OnSuccess(int requestCode, String json) {
		switch (requestCode) {
		case REQUEST_GET_VEHICLE_RECORD_DETAIL:
			try {
				recordData = new RecordData(DataParser.getJsonData(json));
				refreshView();
			} catch (HiDataException ex) {
				DataParser.resolveDataException(this, ex);
			}		
			break;
			
		case REQUEST_SAVE_RECORD_INFO:
			try {
				// A HiDataException from parseData skips the toast and the exit from edit mode,
				// and is handed to resolveDataException instead.
				DataParser.parseData(json);
				showToast(R.string.save_success);
				// 保存后直接退出编辑状态
				setEdit(false);
				if(isInquiring){
					isInquiring = false;
					InquiryDialogActivity.start(this, recordData.getId());
				}
			} catch (HiDataException ex) {
				DataParser.resolveDataException(this, ex);
			}
			break;
			
		default:
			break;
		}

	}

	@Override
	public void OnComplete(int requestCode) {
		// Closes the progress dialog opened before each request, for both request codes.
		DialogUtil.closeProgressDlg();
	}

	@Override
	public void OnTimeOut(int requestCode) {

	}

}
