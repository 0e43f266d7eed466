/*
 * Shows one enquiry order in detail: a list header with the enquired vehicle's picture, title and
 * VIN, and below it the supplier quotes, grouped either by supplier or by part. initData reads the
 * type and order id from the launching intent and sends two requests, vehicle info and enquiry
 * detail. Their responses come back through OnSuccess, keyed by request code, and fill views that
 * initViews has already created. Parts the user ticks are collected in selectedParts, which both
 * the price total and the submit request read. A successful submit opens a web page for the order,
 * built from the same reply ids.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsadex.user.adapter.EnquiryDetailListAdapter;
import com.valsadex.user.adapter.SimplePartAdapter;
import com.valsadex.user.application.AppConfig;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.EnquiryPartModel;
import com.valsadex.user.model.EnquirySupplierModel;
import com.valsadex.user.model.EnquirySupplierPartModel;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyEnquiryDetailActivity extends BaseActivity implements HttpUtil.HttpEventListener{

	/**
	 * Intent extra key for the enquiry type; the order id travels under the literal key "orderId".
	 */
	private static final String INTENT_PARAMS_TYPE = "type";
	//车辆信息
	private static final int REQUEST_VEHICLE_INFO = 172;
	//精准询价详情
	private static final int REQUEST_ENQUIRY_DETAIL = 611;
	//单个配件报价数量修改
	private static final int REQUEST_UPDATE_QUANTITY = 988;

	
	private String type;
	private String orderId;
	/**
	 * Kept as fields rather than locals because the success branch for the quantity update reuses
	 * replyIds to build the web page address.
	 */
	private String replyIds = "";//被选中要提交的所有配件Id
	private String needNums = "";//需要这些配件的数量
	
	private ListView listView;
	private EnquiryDetailListAdapter adapter;
	private ArrayList<EnquiryPartModel> partModels;
	private ArrayList<EnquirySupplierModel> supplierModels;
	
	private ImageView imgView;//询价车辆图片
	private TextView vehicleText;//询价车辆标题
	private TextView vinText;//询价车辆VIN
	private InquiryVehicleModel vehicleModel;
	
	private TextView priceText;
	
	private TextView copyBtn;
	
	private RadioGroup radioGroup;
	/**
	 * Starts on item1 to match the supplier grouping that OnSuccess applies when the detail first
	 * loads.
	 */
	private int currentRadioId = R.id.item1;
	
	/**
	 * Holds the same model objects the adapter shows, so quantity edits made through the adapter
	 * are seen here directly.
	 */
	private ArrayList<EnquirySupplierPartModel> selectedParts = new ArrayList<EnquirySupplierPartModel>();;
	 
	/**
	 * Puts the extras that initData reads back; both are passed through as strings.
	 */
	public static void start(Context context , String type , String orderId){
		Intent intent = new Intent(context, MyEnquiryDetailActivity.class);
		intent.putExtra(INTENT_PARAMS_TYPE, type);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_enquiry_detail);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every return to the screen, not only on first creation.
		Preferences.clearUnreadCount(this);
	};
	
	@Override
	protected void initViews() {
		radioGroup = findViewById(R.id.topTapBar);
		listView = findViewById(R.id.listView);
		priceText = findViewById(R.id.priceText);
		//头部车辆信息
		View headerView = View.inflate(this, R.layout.ly_my_enquiry_list_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		imgView = headerView.findViewById(R.id.imgView);
		vehicleText = headerView.findViewById(R.id.titleText);
		vinText = headerView.findViewById(R.id.vinText);
		copyBtn = headerView.findViewById(R.id.copyBtn);
		copyBtn.setOnClickListener(this);
		
		adapter = new EnquiryDetailListAdapter(this);
		listView.setAdapter(adapter);
		// A quantity change updates the model whether or not it is ticked, but the total only sums
		// ticked parts, so editing an unticked part leaves the shown price unchanged.
		adapter.setPartItemChangedListener(new EnquiryDetailListAdapter.OnPartItemChangedListener() {
			
			@Override
			public void partQuantityChanged(EnquirySupplierPartModel partModel, int currentQuantity) {
				partModel.setQuantity(currentQuantity);
				refreshShowPrice();
			}
			
			@Override
			public void partChecked(EnquirySupplierPartModel partModel ,boolean isChecked) {
				if(isChecked){
					selectedParts.add(partModel);
				}else{
					selectedParts.remove(partModel);
				}
				refreshShowPrice();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//再次点击不执行
				if(currentRadioId == checkedId){
					return;
				}
				currentRadioId = checkedId;
				
				// Unticks and forgets every selected part before regrouping, so no hidden
				// selection carries over into the new view and the total drops to zero.
				for (EnquirySupplierPartModel partModel : selectedParts) {
					partModel.setChecked(false);
				}
				selectedParts.clear();
				
				//清空显示金额
				refreshShowPrice();
				// item1 means group by supplier; any other tab means group by part.
				adapter.setGroupType(checkedId == R.id.item1 ? EnquiryDetailListAdapter.GROUP_BY_SUPPLIER : EnquiryDetailListAdapter.GROUP_BY_PART);
			}
		});
	}
	
	/**
	 * 
	 * @MethodName : refreshShowPrice
	 * @Description : 刷新显示金额
	 * @return void
	 */
	private void refreshShowPrice(){
		// Sums price times quantity over the ticked parts, e.g. 12.5 x 2 plus 3.0 x 1 shows
		// "￥28.0"; with nothing ticked it shows "￥0.0".
		float totalPrice = 0;
		for (EnquirySupplierPartModel partModel : selectedParts) {
			totalPrice += partModel.getPrice() * partModel.getQuantity();
		}
		priceText.setText("￥"+totalPrice);
	}
	
	@SuppressWarnings("static-access")
	private void refreshViews() {
		// Needs vehicleModel to be set, so it is only called after the vehicle-info response is
		// parsed.
		ImageLoader.getInstance().displayImage(vehicleModel.getIconUrl(), imgView);
		vehicleText.setText(vehicleModel.getTitle());
		vinText.setText("车架号："+vehicleModel.getVIN());
		// The copy button is hidden when there is no VIN, and nothing here shows it again.
		if(TextUtils.isEmpty(vehicleModel.getVIN())){
			copyBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra(INTENT_PARAMS_TYPE);
		orderId = getIntent().getStringExtra("orderId");
		httpUtil = new HttpUtil(this, this);
		// Both requests are sent at once; their responses may arrive in either order because each
		// fills different views.
		getVehicleInfo();
		getEnquiryDetail();
	}
	
	/**
	 * 
	 * @MethodName : getVehicleInfo
	 * @Description : 获取车辆信息
	 * @return void
	 */
	private void getVehicleInfo(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetEnquireVehicle");
		params.put("SessionId", sessionId);
		params.put("PricingOrderId", orderId);
		params.put("Type", type);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_VEHICLE_INFO, -1);
	}
	private void getEnquiryDetail(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetEnquireDetail");
		params.put("PricingOrderId", orderId);
		params.put("SessionId", sessionId);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_ENQUIRY_DETAIL, -1);
	}
	
	/**
	 * 
	 * @MethodName : updateReplyQuantity
	 * @Description : 修改配件数量
	 * @return void
	 */
	private void updateReplyQuantity(){
		// Stops early on an empty selection, which also keeps the comma trimming below from
		// running on an empty string.
		if(selectedParts.isEmpty()){
			showToast("请选择配件");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "UpdateReplyQuantity");
		params.put("SessionId", sessionId);
		params.put("orderId", orderId);
		replyIds = "";
		needNums = "";
		// Builds matching comma lists in selection order, e.g. ids 7 and 9 with quantities 2 and 1
		// give "7,9" and "2,1".
		for (EnquirySupplierPartModel partModel : selectedParts) {
			replyIds += partModel.getReplyPricingId()+",";
			needNums += partModel.getQuantity()+",";
		}
		// Drops the trailing comma left by the loop.
		replyIds = replyIds.substring(0, replyIds.length()-1);
		needNums = needNums.substring(0, needNums.length()-1);
		params.put("replayIds", replyIds);
		params.put("needNums", needNums);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_UPDATE_QUANTITY, -1);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.submitBtn){
			updateReplyQuantity();
		}else if(v.getId() == R.id.copyBtn && vehicleModel != null){
			ClipboardHelper.copyText(this, vehicleModel.getVIN());
		}
	}
	
	@Override
	public void OnTimeOut(int reqcode) {
		showToast("请求超时");
	}

	@Override
	public void OnError(int reqcode, final int errorCode, String errorMsg) {
		showToast(errorMsg);
	}

	@Override
	public void OnSuccess(int reqcode, String data) {
		try{
			switch(reqcode){
			case REQUEST_VEHICLE_INFO:
				vehicleModel = new InquiryVehicleModel(DataParser.getJsonData(data));
				refreshViews();
				break;
			// The grouping is reset to by-supplier each time detail data arrives.
			case REQUEST_ENQUIRY_DETAIL:
				partModels = DataParser.getEnquiryPartList(data);
				supplierModels = DataParser.getEnquirySupplierList(data);
				adapter.setParts(partModels);
				adapter.setSuppliers(supplierModels);
				adapter.setGroupType(EnquiryDetailListAdapter.GROUP_BY_SUPPLIER);
				// With no quotes from any supplier, the list switches to a plain adapter showing
				// the user's own requested parts and hides the submit bar, since nothing can be
				// selected.
				if(partModels.isEmpty() && supplierModels.isEmpty()){
					ArrayList<EnquiryPartModel> myParts =  DataParser.getEnquiryPartList(data,"MyParts");
					SimplePartAdapter partAdapter = new SimplePartAdapter(this);
					listView.setAdapter(partAdapter);
					listView.setDivider(getDrawable(R.drawable.transparent_border));
					partAdapter.setParts(myParts);
					findViewById(R.id.submitLy).setVisibility(View.GONE);
				}
				break;
			case REQUEST_UPDATE_QUANTITY:
				// Called only so that a failed reply throws HiDataException; its return value is
				// not used.
				DataParser.parseData(data);
				// Uses the replyIds built by the most recent updateReplyQuantity call.
				WebViewActivity.start(this, AppConfig.WEB_SubmitPricingOrder(orderId, replyIds));
				break;
			}
		}catch(HiDataException e){
			DataParser.resolveDataException(this, e);
		}
	}

	@Override
	public void OnComplete(int reqcode) {
		// Runs for every request code, closing the progress dialog opened before each request.
		DialogUtil.closeProgressDlg();
	}

}
