/*
 * The points store shows the user's available and used points, a banner, a row of gift categories
 * and a paged gift list. Every load goes through getGifts with the same action. OnSuccess updates
 * the points and the banner each time, but builds the category row only from the first response.
 * It then either replaces or extends the gift list depending on page. Choosing a category, pulling
 * to refresh and onResume all restart at page 1, while load-more asks for the next page.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsadex.user.adapter.PointsStoreGiftAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.Categorys;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.GiftModel;
import com.valsadex.user.model.PointsStoreModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分商城：我的积分与已用积分、礼品分类（“全部”在前），礼品两个一行分页加载，点礼品看详情
 */
public class PointsStoreActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Request code for gift loads, the only request this screen sends.
     */
    private static final int REQUEST_GIFTS = 0x1F4;
    /**
     * Number of gifts requested per page. The end of the list is detected against the server's
     * total.
     */
    private static final int PAGE_SIZE = 10;

    private ImageView bannerImg;
    private TextView myPointsText, usedPointsText;
    private LinearLayout categoryLayout;
    private MyListView listView;
    private PointsStoreGiftAdapter adapter;

    /**
     * Stays null until the first successful response. OnSuccess uses that to build the category
     * row only once.
     */
    private ArrayList<Categorys> categorys;
    private ArrayList<GiftModel> gifts = new ArrayList<>();
    /**
     * Stays at the int default of 0 until a category is tapped.
     */
    private int categoryId;
    /**
     * One-based page number of the latest request. OnSuccess compares it with 1 to choose between
     * replacing and appending.
     */
    private int page = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PointsStoreActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_store);
    }

    @Override
    protected void initViews() {
        bannerImg = findViewById(R.id.bannerImg);
        myPointsText = findViewById(R.id.myPointsText);
        usedPointsText = findViewById(R.id.usedPointsText);
        categoryLayout = findViewById(R.id.categoryLayout);
        listView = findViewById(R.id.listView);
        adapter = new PointsStoreGiftAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGifts(true);
            }
        });
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getGifts(false);
            }
        });
    }

    @Override
    protected void initData() {
    }

    /** 回到页面时刷新（兑换后积分会变） */
    @Override
    protected void onResume() {
        super.onResume();
        // No load happens in initData, so the first load also comes from here. Returning from
        // another screen reloads page 1.
        getGifts(true);
    }

    private void getGifts(boolean refresh) {
        // For example, two load-mores after a refresh request pages 2 and 3. The next refresh goes
        // back to page 1 and resets the list's load-more state.
        if (refresh) {
            page = 1;
            listView.resetLoadMore();
        } else {
            // The page number is advanced before the request is sent.
            page++;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetGiftList");
        params.put("categoryId", categoryId);
        params.put("pageIndex", page);
        params.put("pageSize", PAGE_SIZE);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_GIFTS, -1);
    }

    /** 分类栏：第一项“全部”，选中项为主题色 */
    private void showCategorys(ArrayList<Categorys> list) {
        // The "全部" entry always comes first and starts checked. Entry i of categorys matches child
        // view i of categoryLayout, which refreshCategorys depends on.
        categorys = new ArrayList<>();
        Categorys all = new Categorys("全部");
        all.setChecked(true);
        categorys.add(all);
        // A null list from the server leaves only the "全部" entry.
        if (list != null) {
            categorys.addAll(list);
        }
        categoryLayout.removeAllViews();
        int padding = ViewUtil.dpToPx(this, 12);
        for (Categorys category : categorys) {
            TextView item = new TextView(this);
            item.setText(category.getName());
            item.setTextSize(15);
            item.setPadding(padding, padding, padding, padding);
            // The tag carries the category object, so the click handler knows which one was
            // tapped.
            item.setTag(category);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory((Categorys) v.getTag());
                }
            });
            categoryLayout.addView(item);
        }
        refreshCategorys();
    }

    private void selectCategory(Categorys selected) {
        for (Categorys category : categorys) {
            // Compared by identity, so exactly the tapped object ends up checked.
            category.setChecked(category == selected);
        }
        // The row is recoloured first, and then the list reloads from page 1 for the new category.
        refreshCategorys();
        categoryId = selected.getId();
        getGifts(true);
    }

    private void refreshCategorys() {
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            TextView item = (TextView) categoryLayout.getChildAt(i);
            // Child i is taken to be entry i of categorys, as built in showCategorys.
            item.setTextColor(getResources().getColor(categorys.get(i).isChecked() ? R.color.colorTheme : R.color.blackText));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordBtn:
                PointsRecordActivity.start(this);
                break;
        }
    }

    @Override
    public void OnSuccess(int requestCode, String json) {
        try {
            // If parsing throws HiDataException, nothing on screen changes and the catch below
            // handles the error.
            PointsStoreModel model = new PointsStoreModel(DataParser.parseData(json));
            myPointsText.setText(String.valueOf(model.getMyPoint()));
            usedPointsText.setText(String.valueOf(model.getMyUsedPoint()));
            if (!TextUtils.isEmpty(model.getBannerImg())) {
                imageLoader.displayImage(model.getBannerImg(), bannerImg);
            }
            // Categories come with every response but are drawn only once, so a later refresh
            // keeps the current selection.
            if (categorys == null) {
                showCategorys(model.getCategorys());
            }
            // Page 1 replaces the list and ends the refresh indicator. Later pages are appended.
            if (page == 1) {
                gifts = model.getData();
                listView.onRefreshComplete();
            } else {
                gifts.addAll(model.getData());
            }
            adapter.setGifts(gifts);
            // Worked case: with a total of 23 and pages of 10, page 3 brings the count to 23, and
            // 23 >= 23 marks load-more complete.
            if (gifts.size() >= model.getTotal()) {
                listView.onLoadMoreComplete();
            }
        } catch (HiDataException e) {
            // Data errors are handed to DataParser.resolveDataException with this activity.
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
