/*
 * Base for paged record screens: each subclass supplies the layout, the request action, the
 * adapter and showPage, and this class runs the requests and the list state. onResume and
 * pull-to-refresh ask for page 1, and load-more asks for the next page. OnSuccess passes the
 * parsed reply to showPage, then updates the list's refresh and load-more state from the count it
 * returns.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 记录列表页（余额、积分）：头部显示当前值，列表分页加载，下拉刷新，回到页面时刷新
 */
abstract class RecordsActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Single request code; every reply comes back to the same OnSuccess.
     */
    private static final int REQUEST_RECORDS = 562;
    private static final int PAGE_SIZE = 20;

    protected TextView valueText;
    private MyListView listView;
    private int page = 1;
    /**
     * Number of records shown so far, as returned by showPage; it is compared with the reply's
     * total to end load-more.
     */
    private int count;

    /** 布局，含valueText与listView */
    protected abstract int layout();

    /** 记录接口的action */
    protected abstract String action();

    /**
     * Called once in initViews to attach the adapter to listView.
     */
    protected abstract android.widget.BaseAdapter adapter();

    /** 显示一页：头部的值与记录（第一页时替换，之后追加），返回已显示的记录数 */
    protected abstract int showPage(JSONObject result, String response, boolean first) throws HiDataException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
    }

    @Override
    protected void initViews() {
        valueText = findViewById(R.id.valueText);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter());
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecords(true);
            }
        });
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getRecords(false);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load also happens here, since initData does nothing. Coming back to the screen
        // always reloads from page 1.
        getRecords(true);
    }

    private void getRecords(boolean refresh) {
        // The page is set before sending because OnSuccess reads it to tell showPage whether this
        // is the first page.
        page = refresh ? 1 : page + 1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action());
        params.put("pageIndex", page);
        params.put("pageSize", PAGE_SIZE);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_RECORDS, -1);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            count = showPage(DataParser.parseData(response), response, page == 1);
            // Only a first-page reply ends pull-to-refresh and re-enables load-more, which clears
            // any end-of-list state from an earlier pass.
            if (page == 1) {
                listView.onRefreshComplete();
                listView.resetLoadMore();
            }
            // Example: 20 shown of 35 keeps load-more active; 35 of 35 ends it.
            if (count >= DataParser.getTotalCount(response)) {
                listView.onLoadMoreComplete();
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
