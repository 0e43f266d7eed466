/*
 * Lists the user's vehicles page by page, with pull-to-refresh, load-more and keyword search, and
 * opens a vehicle's detail on tap. Every load goes through getVehicleList, which sets page and
 * sends one request. OnSuccess then replaces or extends the shared vehicles list depending on
 * page, and tells the list view when all rows are loaded. A RefreshEvent posted on EventBus
 * reloads from page one, so other screens can make this list refresh.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.valsadex.user.adapter.VehicleListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.VehicleModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 维修记录*/
public class RepairsRecordActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    private static final int REQUEST_VEHICLE_LIST = 240;  //获取车辆列表

    private EditText searchEdit;
    private MyListView listView;

    private ArrayList<VehicleModel> vehicles;
    private VehicleListAdapter vehicleListAdapter;
    /**
     * Kept across requests, so refresh and load-more repeat the last search keyword.
     */
    private String keyword = "";
    /**
     * With size 20, page 1 asks for the first 20 vehicles and each load-more asks for the next 20.
     */
    private int page = 1;
    private int size = 20;

    public static void start(Context context) {
        Intent intent = new Intent(context, RepairsRecordActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairs_record);
        // Registered here and unregistered in onDestroy, so events stop arriving once the screen
        // is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.listView);
        vehicleListAdapter = new VehicleListAdapter(RepairsRecordActivity.this);
        listView.setAdapter(vehicleListAdapter);
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVehicleList(true);
            }
        });
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getVehicleList(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One less than the clicked position: list position 1 maps to adapter item 0.
                VehicleModel vehicleModel = (VehicleModel) vehicleListAdapter.getItem(position - 1);
                VehicleDetailActivity.start(RepairsRecordActivity.this, vehicleModel.getId());
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        getVehicleList(true);
    }

    /**
     * Refresh resets to page 1 and load-more advances first, so the request always asks for the
     * updated page.
     */
    private void getVehicleList(boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }else {
            page++;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetVehicleList");
        params.put("page", page + "");
        params.put("size", size + "");
        params.put("key", keyword);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts.example/API/MembersHandler.ashx", params, REQUEST_VEHICLE_LIST, -1);
    }

    private void searchVehicle() {
        keyword = searchEdit.getText().toString();
        ViewUtil.hideSoftInput(this);
        // keyword is already overwritten at this point, so an empty search still leaves an empty
        // keyword for later refreshes.
        if (keyword.isEmpty()) {
            showToast(R.string.toast_invalid_keyword);
            return;
        }
        getVehicleList(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                searchVehicle();
                break;
            case R.id.addBtn:
                AddCarInfoActivity.start(this);
                break;
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // page is read when the reply arrives, so it reflects the most recent getVehicleList
            // call: page 1 replaces the list and later pages append.
            if (page == 1) {
                vehicles = DataParser.getVehicleList(response);
                listView.onRefreshComplete();
            }else {
                vehicles.addAll(DataParser.getVehicleList(response));
            }
            vehicleListAdapter.setVehicles(vehicles);
            // With size 20 and a total of 45, pages 1, 2 and 3 leave 20, 40 and 45 rows; only the
            // last matches and calls onLoadMoreComplete.
            if (vehicles.size() == DataParser.getTotalCount(response)) {
                listView.onLoadMoreComplete();
            }
        } catch (HiDataException e) {
            // Parsing failures are handed to DataParser.resolveDataException with this activity.
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    /**
     * Delivered on the main thread, where getVehicleList can show its progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        getVehicleList(true);
    }
}
