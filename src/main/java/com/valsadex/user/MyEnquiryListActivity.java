/*
 * Lists the user's enquiries filtered by a status tab, with paging and per-item buttons to cancel,
 * inspect or republish. The status comes from the launching intent, defaulting to 3, and picks the
 * tab whose tag holds that number. Every onResume reloads from page 1, and load-more fetches the
 * next page. OnSuccess either replaces or appends to enquiryModels depending on the page number.
 * The list and cancel requests share the activity's HttpUtil and are told apart by request code,
 * while republish uses its own HttpUtil with an inline listener.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valsadex.user.adapter.MyEnquiryListAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.MyEnquiryModel;
import com.valsadex.user.model.SubmitInquiryModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyEnquiryListActivity extends BaseActivity implements HttpUtil.HttpEventListener{

	private static final String INTENT_PARAMS_STATUS = "status";
	
	//再发布
	private static final int REQUEST_REPUBLISH = 322;
	//用户的询价列表
	private static final int REQUEST_ENQUIRY_LIST = 876;
	//关闭询价
	private static final int REQUEST_DELETE_ENQUIRY = 575;

	
	private RadioGroup topBar;
	
	private MyListView listView;
	private MyEnquiryListAdapter adapter;
	/**
	 * One-based page index; each request asks for size rows of this page.
	 */
	private int page = 1;//当前页码
	private int size = 20;//每页显示条数
	private int status;
	
	/**
	 * Null until the first page arrives; later pages are appended to it.
	 */
	private ArrayList<MyEnquiryModel> enquiryModels;
	
	public static void start(Context context , int status){
		Intent intent = new Intent(context, MyEnquiryListActivity.class);
		intent.putExtra(INTENT_PARAMS_STATUS, status);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_enquiry_list);
	}
	
	@Override
	protected void initViews() {
		listView = findViewById(R.id.listView);
		adapter = new MyEnquiryListAdapter(this);
		listView.setAdapter(adapter);
		// Load-more asks for the page after the current one.
		listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				getEnquiryList(false);
			}
		});
		
		adapter.setOnItemButtonsClickListener(new MyEnquiryListAdapter.OnItemButtonsClickListener() {
			
			@Override
			public void onStopButtonClick(final MyEnquiryModel enquiryModel) {
				// Asks for confirmation before the stop request is sent.
				DialogUtil.showConfirmAlertDialog(mContext, "确定要取消所选询价吗？",
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEnquiry(enquiryModel.getPricingOrderId() , enquiryModel.getType());
					}
				});
			}
			
			@Override
			public void onInspectButtonClick(MyEnquiryModel model) {
				MyEnquiryDetailActivity.start(mContext, model.getType(),model.getPricingOrderId());
			}
			
			@Override
			public void onRepublishButtonClick(MyEnquiryModel model) {
				republishInquiry(model);
			}
		});
		
		topBar = findViewById(R.id.topTapBar);
		topBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab's tag must be a numeric string; it becomes the Status sent with the
				// list request, and changing tabs reloads from page 1.
				status = Integer.parseInt((String) group.findViewById(checkedId).getTag());
				getEnquiryList(true);
			}
		});
	}
	
	/**
	 * 
	 * @MethodName : initTopBar
	 * @Description : 选择对应状态的tab
	 * @return void
	 */
	private void initTopBar(){
		// Every child of the bar is cast to RadioButton and must carry a tag; the tab whose tag
		// equals the status is checked, which fires the tab listener above if that tab was not
		// already selected.
		for (int i = 0; i < topBar.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) topBar.getChildAt(i);
			if(radioButton.getTag().equals(String.valueOf(status))){
				topBar.check(radioButton.getId());
			}
		}
	}

	@Override
	protected void initData() {
		// Defaults to status 3 when the launcher gave none.
		status = getIntent().getIntExtra(INTENT_PARAMS_STATUS, 3);
		httpUtil = new HttpUtil(this, this);
		initTopBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Preferences.clearUnreadCount(this);
		// Reloads from page 1 each time the screen comes back, so changes made in other screens
		// show up.
		getEnquiryList(true);
	};
	
	/**
	 * 
	 * @MethodName : republishInquiry
	 * @Description : 重新发布订单
	 * @return void
	 */
	private void republishInquiry(final MyEnquiryModel enquiryModel){
		// A separate HttpUtil routes the republish reply to this inline listener, because the
		// activity's OnSuccess has no republish case.
		HttpUtil httpUtil = new HttpUtil(this, new HttpUtil.HttpEventListener() {
			
			@Override
			public void OnTimeOut(int reqcode) {
				showToast("请求超时");
			}
			
			@Override
			public void OnSuccess(int reqcode, String data) {
				try {
					SubmitInquiryModel inquiryModel = new SubmitInquiryModel(DataParser.parseData(data));
					// Type "1" opens the accurate-enquiry screen for the new order id; any other
					// type reopens the quick-enquiry screen with the returned model.
					if (enquiryModel.getType().equals("1")) {
						SubmitAccurateInquiryActivity.start(MyEnquiryListActivity.this,String.valueOf(inquiryModel.getOrderId()),null ,enquiryModel.getBrandName());
					}else{
						QuickInquiryActivity.start(MyEnquiryListActivity.this, inquiryModel);
					}
				} catch (HiDataException e) {
					DataParser.resolveDataException(MyEnquiryListActivity.this, e);
				}
			}
			
			@Override
			public void OnError(int reqcode, int errorCode, String errorMsg) {
				showToast(errorMsg);
			}
			
			@Override
			public void OnComplete(int reqcode) {
				DialogUtil.closeProgressDlg();
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The same type check picks which republish action the server runs.
		params.put("action", enquiryModel.getType().equals("1") ? "RePubPricing" : "RePubInstrust");
		params.put("SessionId", sessionId);
		params.put("pricingOrderId", enquiryModel.getPricingOrderId());
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_REPUBLISH, -1);
	}
	
	/**
	 * 
	 * @MethodName : getEnquiryList
	 * @Description : 获取询价列表
	 * @param isInit 是否从第一页加载
	 * @return void
	 */
	private void getEnquiryList(boolean isInit){
		// A fresh load resets to page 1 and re-enables load-more; otherwise page is advanced
		// before the request, e.g. after pages 1 and 2 the next call asks for page 3.
		if (isInit) {
			page = 1;	
			listView.resetLoadMore();
		}else{
			page ++;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetEnquireList");
		params.put("Status", status);
		params.put("pageIndex", page);
		params.put("pageSize", size);
		params.put("SessionId", sessionId);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_ENQUIRY_LIST, -1);
	}
	
	/**
	 * 
	 * @MethodName : deleteEnquiry
	 * @Description : 删除一条询价
	 * @param pricingOrderId
	 * @return void
	 */
	private void deleteEnquiry(String pricingOrderId ,String type){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "StopPricingOrders");
		params.put("SessionId", sessionId);
		params.put("orderId", pricingOrderId);
		params.put("type", type);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-api.example/API/MembersHandler.ashx", params, REQUEST_DELETE_ENQUIRY, -1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.closeTipsBtn){
			findViewById(R.id.tips).setVisibility(View.GONE);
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
			case REQUEST_ENQUIRY_LIST:
				// Page 1 replaces the list; later pages append, which needs page 1 to have loaded
				// first.
				if (page == 1) {
					enquiryModels = DataParser.getEnquiryList(data);
				}else{
					enquiryModels.addAll(DataParser.getEnquiryList(data));
				}
				adapter.setEnquiryList(enquiryModels);
				//已加载条数达到总条数时表明已经无数据
				if (enquiryModels != null && enquiryModels.size() >= DataParser.getTotalCount(data)) {
					listView.onLoadMoreComplete();
				}
				break;
			case REQUEST_DELETE_ENQUIRY:
				// Throws on a failed reply, so the toast and reload happen only on success; the
				// list is then reloaded from page 1.
				DataParser.parseData(data);
				showToast("已删除");
				getEnquiryList(true);
				break;
			}
		}catch(HiDataException e){
			DataParser.resolveDataException(this, e);
		}
	}

	@Override
	public void OnComplete(int reqcode) {
		DialogUtil.closeProgressDlg();
	}
	

}
