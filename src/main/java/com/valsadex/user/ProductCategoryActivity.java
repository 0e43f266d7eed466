/*
 * Loads product categories in two stages and shows them side by side. initData asks for the top
 * level with parent id 0. When that reply arrives, the first entry is selected automatically,
 * which requests its children. Both requests go through getCategories and come back to OnSuccess,
 * where the request code decides whether the result fills the left list or the right grid.
 * mainCategories and mainCategoryId hold the current selection, so a grid tap can open
 * ProductSearchActivity with both ids. Each request shows a progress dialog, and OnComplete closes
 * it.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.valsadex.user.adapter.ProductCategoryGridAdapter;
import com.valsadex.user.adapter.ProductCategoryListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppCategoires;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品分类：左边一级分类，右边所选一级分类的二级分类（首格"全部"），点击进入商品搜索。
 */
public class ProductCategoryActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Request codes handed to httpUtil and passed back to OnSuccess, so a top-level reply can be
     * told apart from a sub-category reply.
     */
    private static final int REQUEST_MAIN_CATEGORIES = 0x71;
    private static final int REQUEST_SUB_CATEGORIES = 0x72;

    private ListView categoryList;
    private ProductCategoryListAdapter listAdapter;
    private ProductCategoryGridAdapter gridAdapter;
    /**
     * Top-level list from the last reply; select() indexes it by list position, so it must be set
     * before any row can be selected.
     */
    private ArrayList<AppCategoires> mainCategories;
    /**
     * Id of the selected top-level category. It is set in select() before the children are
     * requested, and read again when a grid cell is tapped.
     */
    private int mainCategoryId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProductCategoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);
    }

    @Override
    protected void initViews() {
        categoryList = findViewById(R.id.categoryList);
        listAdapter = new ProductCategoryListAdapter(this);
        categoryList.setAdapter(listAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        GridView subCategoryGrid = findViewById(R.id.subCategoryGrid);
        gridAdapter = new ProductCategoryGridAdapter(this);
        subCategoryGrid.setAdapter(gridAdapter);
        subCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is sent as sub-category id 0, which ProductSearchActivity documents
                // as "all" for its category ids.
                AppCategoires category = (AppCategoires) gridAdapter.getItem(position);
                ProductSearchActivity.start(ProductCategoryActivity.this, mainCategoryId,
                        category == null ? 0 : category.getCategoryId());
            }
        });
    }

    @Override
    protected void initData() {
        getCategories(0, REQUEST_MAIN_CATEGORIES);
    }

    /**
     * Checks the row, records its id and requests its children. The position must lie within
     * mainCategories, which holds because rows come from the list stored in OnSuccess.
     */
    private void select(int position) {
        categoryList.setItemChecked(position, true);
        mainCategoryId = mainCategories.get(position).getCategoryId();
        getCategories(mainCategoryId, REQUEST_SUB_CATEGORIES);
    }

    private void getCategories(int parentId, int requestCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetProductCategories");
        params.put("SessionId", sessionId);
        params.put("parentId", parentId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, requestCode, -1);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorNo, String strMsg) {
        showToast(strMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String strResult) {
        try {
            ArrayList<AppCategoires> categories = DataParser.getCategories(strResult);
            if (requestCode == REQUEST_MAIN_CATEGORIES) {
                mainCategories = categories;
                listAdapter.setCategories(categories);
                // Auto-selection runs only for a non-empty list; with no top-level categories, no
                // sub-category request is made and the grid stays empty.
                if (!categories.isEmpty()) {
                    select(0);
                }
            } else {
                // Any code other than the top-level one is treated as a sub-category reply for the
                // current selection.
                gridAdapter.setCategories(categories);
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
