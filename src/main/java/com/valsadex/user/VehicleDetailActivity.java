/*
 * Shows one vehicle's details and repair records, fetched by the id passed through start, and lets
 * the user edit and save the contact name and phone. initData sends the detail request, OnSuccess
 * builds vehicleModel from the response, and refreshView copies it into the header views and the
 * record adapter. The save button toggles editType between unlocking the two fields and sending an
 * edit request, and a successful save writes the new values back into vehicleModel. Each request
 * opens a progress dialog that OnComplete closes, and a RefreshEvent delivered on the main thread
 * reloads the detail.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.RepairsListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.RecordData;
import com.valsadex.user.model.VehicleModel;
import com.valsadex.user.utils.AppUtils;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehicleDetailActivity extends BaseActivity implements
		HttpUtil.HttpEventListener {

	/**
	 * Extra key under which start stores the vehicle id that getVehicleDetail reads back.
	 */
	private static final String INTENT_PARAMS_VEHICLE_ID = "INTENT_PARAMS_VEHICLE_ID";

	/**
	 * Request codes passed to httpUtil and matched in OnSuccess to tell the detail response from
	 * the save response.
	 */
	private static final int REQUEST_VEHICLE_DETAIL = 361;
	private static final int REQUEST_SAVE_INFO = 807;

	private ImageView telBtn;
	private ImageView licenceImg;
	private TextView modelText;
	private TextView licenceText;
	private EditText contactEdit;
	private EditText telEdit;
	private Button saveBtn;
	private ListView listView;
	private Button addBtn;

	private RepairsListAdapter repairsListAdapter;

	/**
	 * Set only by a successful detail response; the click handlers and saveInfo read it, so they
	 * rely on a detail load having succeeded first.
	 */
	private VehicleModel vehicleModel;

	// 1 可编辑；2 保存
	private int editType = 1;

	public static void start(Context context, int vehicleId) {
		Intent intent = new Intent(context, VehicleDetailActivity.class);
		intent.putExtra(INTENT_PARAMS_VEHICLE_ID, vehicleId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_detail);
		// Paired with the unregister in onDestroy, so RefreshEvent reloads happen only while this
		// activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initViews() {
		listView = findViewById(R.id.listView);
		repairsListAdapter = new RepairsListAdapter(this);
		listView.setAdapter(repairsListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header added below takes position 0, so data rows start at position 1 and
				// are shifted down by one: tapping position 3 opens the record at adapter index 2.
				RecordData recordData = (RecordData) repairsListAdapter
						.getItem(position - 1);
				EditRepairsRecordActivity.start(VehicleDetailActivity.this,
						recordData.getId());
			}
		});

		View headerView = View.inflate(this, R.layout.vehicle_header_view, null);
		// Header and footer scroll with the records; the header holds the vehicle fields and save
		// button, the footer the add button.
		listView.addHeaderView(headerView);
		modelText = headerView.findViewById(R.id.modelText);
		telBtn = headerView.findViewById(R.id.telBtn);
		telBtn.setOnClickListener(this);
		licenceText = headerView.findViewById(R.id.licenceText);
		licenceImg = headerView.findViewById(R.id.licenceImg);
		contactEdit = headerView.findViewById(R.id.contactEdit);
		telEdit = headerView.findViewById(R.id.telEdit);
		saveBtn = headerView.findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);

		View footerView = View.inflate(this, R.layout.vehicle_footer_view, null);
		listView.addFooterView(footerView);
		addBtn = footerView.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
	}

	private void refreshView() {
		modelText.setText(vehicleModel.getModel());
		licenceText.setText(vehicleModel.getLicense());
		imageLoader.displayImage(vehicleModel.getDrivingLicenseUrl(),
				licenceImg);
		contactEdit.setText(vehicleModel.getContact());
		telEdit.setText(vehicleModel.getCellphone());

		repairsListAdapter.setRecords(vehicleModel.getRecordData());
	}

	@Override
	protected void initData() {
		httpUtil = new HttpUtil(this, this);
		getVehicleDetail();
	}

	private void getVehicleDetail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetVehicleInfo");
		params.put("SessionId", sessionId);
		// A missing extra falls back to id 0; the id is sent as a string.
		params.put("Id", getIntent().getIntExtra(INTENT_PARAMS_VEHICLE_ID, 0)
				+ "");
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-service.example/API/MembersHandler.ashx",
				params, REQUEST_VEHICLE_DETAIL, -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.telBtn:
			AppUtils.dialWithPhone(VehicleDetailActivity.this,
					vehicleModel.getCellphone());
			break;
		case R.id.addBtn:
			AddRepairsRecordActivity.start(VehicleDetailActivity.this,
					vehicleModel.getId());
			break;
		case R.id.saveBtn:
			editInfo();
			break;
		}
	}

	private void editInfo() {
		// The first click unlocks both fields and focuses the contact field; the second locks them
		// again and calls saveInfo, returning to edit mode whether or not saveInfo actually sends
		// a request.
		if (editType == 1) {
			saveBtn.setText(R.string.btn_save);
			contactEdit.setEnabled(true);
			contactEdit.requestFocus();
			ViewUtil.showSoftInput(this, contactEdit);
			telEdit.setEnabled(true);
			editType = 2;
		} else {
			saveBtn.setText(R.string.btn_edit);
			contactEdit.setEnabled(false);
			ViewUtil.hideSoftInput(this);
			telEdit.setEnabled(false);
			saveInfo();
			editType = 1;
		}
	}

	private void saveInfo() {
		String contact = contactEdit.getText().toString();
		String cellphone = telEdit.getText().toString();
		// The blank check trims, but the unchanged check below compares raw text, so "abc " counts
		// as different from a stored "abc" and is sent.
		if (contact.trim().isEmpty() || cellphone.trim().isEmpty()) {
			showToast(R.string.toast_perfect_info);
			return;
		}
		if (contact.equals(vehicleModel.getContact())
				&& cellphone.equals(vehicleModel.getCellphone())) {
			showToast(R.string.toast_same_info);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "EditVehicleInfo");
		params.put("SessionId", sessionId);
		params.put("VehicleId", vehicleModel.getId() + "");
		params.put("Contact", contact);
		params.put("Cellphone", cellphone);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-service.example/API/MembersHandler.ashx",
				params, REQUEST_SAVE_INFO, -1);
	}

	@Override
	public void OnTimeOut(int requestCode) {
	}

	@Override
	public void OnError(int requestCode, int errorCode, String error) {
		showToast(error);
	}

	@Override
	public void OnSuccess(int requestCode, String response) {
		switch (requestCode) {
		case REQUEST_VEHICLE_DETAIL:
			try {
				vehicleModel = new VehicleModel(DataParser.getJsonData(response));
				refreshView();
			} catch (HiDataException e) {
				DataParser.resolveDataException(this, e);
			}
			break;
		case REQUEST_SAVE_INFO:
			try {
				// If parseData throws, the setters below are skipped and vehicleModel keeps its
				// previous values.
				DataParser.parseData(response);
				// Keeping the model in step with what was saved makes the next unchanged check in
				// saveInfo compare against the saved values.
				vehicleModel.setContact(contactEdit.getText().toString());
				vehicleModel.setCellphone(telEdit.getText().toString());
				showToast("保存成功！");
			} catch (HiDataException e) {
				DataParser.resolveDataException(this, e);
			}
			break;
		}
	}

	@Override
	public void OnComplete(int requestCode) {
		// Runs for every request code, closing the dialog opened in getVehicleDetail or saveInfo.
		DialogUtil.closeProgressDlg();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshEvent e) {
		// Refetches the whole vehicle; refreshView then replaces vehicleModel's values in the
		// fields, overwriting any text still being edited.
		getVehicleDetail();
	}

}
