/*
 * Lists vehicles from earlier searches, page by page, with pull-to-refresh and load-more on a
 * MyListView; tapping one opens a product search for that vehicle. getList keeps the page counter
 * and sends the request, and OnSuccess either replaces list for page 1 or appends to it, then
 * hands the whole list to the adapter. A page shorter than size tells the list view that no more
 * pages remain.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valsadex.user.adapter.VehicleHistoryAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleHistoryListActivity extends BaseActivity implements
		HttpUtil.HttpEventListener {

	private static final int REQUEST_VEHICLE_HISTORY = 818;

	private MyListView listView;
	private VehicleHistoryAdapter listAdapter;
	/**
	 * page is the 1-based index of the last requested page; size is both the page size sent to the
	 * server and the threshold for detecting the last page.
	 */
	private int page = 1;
	private int size = 20;
	private ArrayList<InquiryVehicleModel> list;

	public static void start(Context context) {
		Intent intent = new Intent(context, VehicleHistoryListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_history_list);
	}

	@Override
	protected void initViews() {
		listView = findViewById(R.id.listView);
		listAdapter = new VehicleHistoryAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes this activity's list with one subtracted from the position, so position
				// 1 maps to the first loaded vehicle.
				InquiryVehicleModel model = list.get(position - 1);
				ProductSearchActivity.start(VehicleHistoryListActivity.this, 0,
						0, null, model.getVehicleId(), null);
			}
		});

		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getList(true);
			}
		});

		listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				getList(false);
			}
		});

	}

	@Override
	protected void initData() {
		httpUtil = new HttpUtil(this, this);
		getList(true);
	}

	private void getList(boolean refresh) {
		if (refresh) {
			// A refresh restarts at page 1 and re-enables load-more; load-more advances the
			// counter before the request, so OnSuccess sees the page it asked for.
			page = 1;
			listView.resetLoadMore();
		} else {
			page++;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("SessionId", sessionId);
		params.put("action", "GetSearchVehicle");
		params.put("pageIndex", page);
		params.put("pageSize", size);
		DialogUtil.showProgressDlg(this);
		httpUtil.get("https://www.parts-service.example/API/MembersHandler.ashx",
				params, REQUEST_VEHICLE_HISTORY, -1);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void OnTimeOut(int requestCode) {
		showToast("请求超时");
	}

	@Override
	public void OnError(int requestCode, int code, String error) {
		showToast(error);
	}

	@Override
	public void OnSuccess(int requestCode, String response) {
		ArrayList<InquiryVehicleModel> newVehicles;
		try {
			newVehicles = DataParser.getInquiryVehicles(response);
			// Page 1 replaces everything shown so far; later pages are appended to the same list.
			if (page == 1) {
				list = newVehicles;
				listView.onRefreshComplete();
			} else {
				list.addAll(newVehicles);
			}
			// Fewer rows than size means nothing more to load: with size 20, a page of 13 ends
			// loading, while a full page of 20 keeps load-more active even when it was the last.
			if (newVehicles.size() < size)
				listView.onLoadMoreComplete();

			listAdapter.setVehicles(list);
		} catch (HiDataException e) {
			DataParser.resolveDataException(this, e);
		}
	}

	@Override
	public void OnComplete(int requestCode) {
		DialogUtil.closeProgressDlg();
	}

}
