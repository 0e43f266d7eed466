/*
 * Lists second-hand car offers page by page, with optional brand and region filters.
 * Pull-to-refresh, a filter result and returning to the screen reset page to 1, while load-more
 * increments it. Each path then calls getSecondCars, which sends the page plus any filter ids
 * joined by commas. OnSuccess replaces the list on page 1 and appends otherwise, and ends
 * load-more once the list reaches the reply's total. The filter screen's choices come back through
 * onActivityResult, and the release button opens the publishing flow.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valsadex.user.adapter.SecondCarListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.SecondCarModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/** 二手车：车源列表（可按品牌、地区筛选），发布车源 */
public class SecondCarsActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    private static final int REQUEST_SECOND_CARS = 393;

    private MyListView listView;
    private SecondCarListAdapter adapter;
    private ArrayList<SecondCarModel> cars = new ArrayList<>();
    /**
     * Selected filter ids. They stay null until the filter screen returns, and while null the
     * matching parameter is left out of the request.
     */
    private ArrayList<String> brandIds, regionIds;
    private int page = 1;
    private int size = 10;

    public static void start(Context context) {
        Intent intent = new Intent(context, SecondCarsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_cars);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new SecondCarListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page is reset before the request because OnSuccess reads it to decide
                // between replacing and appending.
                page = 1;
                getSecondCars();
            }
        });
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getSecondCars();
            }
        });
    }

    @Override
    protected void initData() {
        getSecondCars();
    }

    /** 从发布页返回时刷新 */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs whenever the stopped activity becomes visible again, such as after the
        // publish screen, so the list reloads from page 1.
        page = 1;
        getSecondCars();
    }

    private void getSecondCars() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("SessionId", sessionId);
        params.put("pageIndex", page);
        params.put("pageSize", size);
        if (brandIds != null) {
            // Ids are joined with commas, so ["3", "7"] is sent as "3,7"; an empty list is sent as
            // an empty string.
            params.put("brandIds", TextUtils.join(",", brandIds));
        }
        if (regionIds != null) {
            params.put("regionIds", TextUtils.join(",", regionIds));
        }
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/api/SendSecondHandCar/getSecondHandCarList", params, REQUEST_SECOND_CARS, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filterBtn:
                // The current selections are passed along; a result carrying REQUEST_FILTER_IDS is
                // applied in onActivityResult.
                SecondHandCarsFilterDialogActivity.start(this, brandIds, regionIds);
                break;
            case R.id.releaseBtn:
                ReleaseCarInfoMainActivity.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data applies. A cancel leaves the filters as they were, and an
        // absent extra makes that list null, which removes the filter.
        if (requestCode == SecondHandCarsFilterDialogActivity.REQUEST_FILTER_IDS && resultCode == Activity.RESULT_OK && data != null) {
            brandIds = data.getStringArrayListExtra("brandIds");
            regionIds = data.getStringArrayListExtra("regionIds");
            page = 1;
            getSecondCars();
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
    public void OnSuccess(int requestCode, String result) {
        try {
            // The total is read once and used by both branches to decide whether load-more should
            // end.
            int total = DataParser.getTotalCount(result);
            if (page == 1) {
                cars = DataParser.getSecondCars(result);
                listView.onRefreshComplete();
                listView.resetLoadMore();
            } else {
                cars.addAll(DataParser.getSecondCars(result));
            }
            adapter.setCars(cars);
            // Example: total 23, size 10: pages 1, 2 and 3 bring the list to 10, 20 and 23 cars,
            // and only after page 3 is load-more ended.
            if (cars.size() >= total) {
                listView.onLoadMoreComplete();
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
