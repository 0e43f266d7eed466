/*
 * Searches mall products and pages through the results. The start overloads all build one Intent
 * with two category ids, a keyword, a vehicle id and a VIN; initData reads them back and issues
 * the first request. Every search goes through getProducts, which sends the current filter fields
 * plus the page index. OnSuccess replaces or extends the product list depending on whether page is
 * 1. The same reply also carries the category, sub-category and brand option lists and the matched
 * vehicle, which refill the filter buttons; picking an option changes a filter and restarts at
 * page 1. The loading flag, set before each request and cleared in OnComplete, keeps the scroll
 * listener from firing overlapping page loads.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsadex.user.adapter.ProductSearchListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppCategoires;
import com.valsadex.user.model.AppProducts;
import com.valsadex.user.model.Brands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.ProductListModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.NavigationSearchBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品搜索：按分类、关键字、VIN或车型查询商城商品，可再按分类、子类、品牌筛选，大图或列表显示，滚动到底加载更多。
 */
public class ProductSearchActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Extra keys written by start() and read back in initData; both sides must use the same
     * constants.
     */
    public static final String INTENT_PARAMS_MAIN_CATEGORY_ID = "mainCategoryId";
    public static final String INTENT_PARAMS_SUB_CATEGORY_ID = "subCategoryId";
    public static final String INTENT_PARAMS_KEYWORD = "keyword";
    public static final String INTENT_PARAMS_VEHICLE_ID = "vehicleId";
    public static final String INTENT_PARAMS_VIN = "vin";

    /**
     * The only request code this screen sends, so OnSuccess does not check which request answered.
     */
    private static final int REQUEST_PRODUCT_LIST = 0x91;

    private NavigationSearchBar searchBar;
    private TextView vehicleText, categoryBtn, subCategoryBtn, brandBtn, styleBtn;
    private GridView productGrid;
    private ProductSearchListAdapter adapter;

    /**
     * Filter ids sent with every search, starting at 0. Changing a higher level resets the ones
     * below it to 0 in onClick.
     */
    private int mainCategoryId, subCategoryId, brandId;
    /** 0：大图，1：列表 */
    private int style;
    private String keyword, vehicleId, vin;
    /**
     * 1-based page index. getProducts sets it before each request, and OnSuccess compares it with
     * 1 to choose between replacing and appending. Each page holds size items.
     */
    private int page = 1;
    private int size = 20;
    /**
     * Total match count from the latest reply; the scroll listener loads more only while
     * products.size() is below it.
     */
    private int total;
    private boolean loading;
    /**
     * Results gathered across pages and passed to the adapter. Item clicks index into it by grid
     * position.
     */
    private ArrayList<AppProducts> products = new ArrayList<>();
    private ArrayList<AppCategoires> mainCategories = new ArrayList<>();
    private ArrayList<AppCategoires> subCategories = new ArrayList<>();
    private ArrayList<Brands> brands = new ArrayList<>();

    /** 按分类（一级分类id，二级分类id，0为全部） */
    public static void start(Context context, int mainCategoryId, int subCategoryId) {
        // Category-only search: keyword, vehicle id and VIN are null, and initData sends them as
        // empty strings.
        start(context, mainCategoryId, subCategoryId, null, null, null);
    }

    /** 按关键字（vin可为null） */
    public static void start(Context context, String vin, String keyword) {
        // Keyword search with both category ids 0 and no vehicle id.
        start(context, 0, 0, keyword, null, vin);
    }

    /** 按VIN码 */
    public static void start(Context context, String vin) {
        // VIN-only search through the keyword overload, with a null keyword.
        start(context, vin, null);
    }

    public static void start(Context context, int mainCategoryId, int subCategoryId, String keyword,
                             String vehicleId, String vin) {
        Intent intent = new Intent(context, ProductSearchActivity.class);
        intent.putExtra(INTENT_PARAMS_MAIN_CATEGORY_ID, mainCategoryId);
        intent.putExtra(INTENT_PARAMS_SUB_CATEGORY_ID, subCategoryId);
        intent.putExtra(INTENT_PARAMS_KEYWORD, keyword);
        intent.putExtra(INTENT_PARAMS_VEHICLE_ID, vehicleId);
        intent.putExtra(INTENT_PARAMS_VIN, vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
    }

    @Override
    protected void initViews() {
        searchBar = findViewById(R.id.navSearchBar);
        vehicleText = findViewById(R.id.vehicleText);
        categoryBtn = findViewById(R.id.categoryBtn);
        subCategoryBtn = findViewById(R.id.subCategoryBtn);
        brandBtn = findViewById(R.id.brandBtn);
        styleBtn = findViewById(R.id.styleBtn);
        productGrid = findViewById(R.id.productGrid);
        productGrid.setEmptyView(findViewById(R.id.emptyView));
        adapter = new ProductSearchListAdapter(this);
        productGrid.setAdapter(adapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into products, the list that
                // OnSuccess gives the adapter.
                WebViewActivity.start(ProductSearchActivity.this, products.get(position).getUrl());
            }
        });
        productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page once the last row is visible. Example: 20 rows loaded,
                // total 45, first visible 14, 6 visible: 14 + 6 = 20 ≥ 20 and 20 < 45, so page 2
                // is requested, and loading blocks repeats until OnComplete. totalItemCount > 0
                // keeps it from firing on an empty grid.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && products.size() < total) {
                    getProducts(false);
                }
            }
        });
        searchBar.setSearchKeyOnClickListener(new NavigationSearchBar.SearchKeyOnClickListener() {
            @Override
            public void onSearchClick(String key) {
                // A search from the bar replaces only the keyword; the category, brand, vehicle
                // and VIN filters stay, and paging restarts at 1.
                keyword = key;
                getProducts(true);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mainCategoryId = intent.getIntExtra(INTENT_PARAMS_MAIN_CATEGORY_ID, 0);
        subCategoryId = intent.getIntExtra(INTENT_PARAMS_SUB_CATEGORY_ID, 0);
        keyword = intent.getStringExtra(INTENT_PARAMS_KEYWORD);
        vehicleId = intent.getStringExtra(INTENT_PARAMS_VEHICLE_ID);
        vin = intent.getStringExtra(INTENT_PARAMS_VIN);
        // The bar is filled only for a non-empty keyword; the request still runs with or without
        // one.
        if (!TextUtils.isEmpty(keyword)) {
            searchBar.setSearchText(keyword);
        }
        getProducts(true);
    }

    private void getProducts(boolean refresh) {
        // A refresh resets to page 1, otherwise the page advances by one (2 becomes 3). The page
        // is changed before sending because OnSuccess reads it.
        page = refresh ? 1 : page + 1;
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SearchProducts");
        params.put("SessionId", sessionId);
        params.put("mainCategoryId", mainCategoryId);
        params.put("subCategoryId", subCategoryId);
        params.put("brandId", brandId);
        // Null strings are sent as empty strings, so every parameter is present in each request.
        params.put("keyword", keyword == null ? "" : keyword);
        params.put("vehicleId", vehicleId == null ? "" : vehicleId);
        params.put("vin", vin == null ? "" : vin);
        params.put("pageIndex", page);
        params.put("pageSize", size);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_PRODUCT_LIST, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.categoryBtn:
                // The options come from the last reply. Picking a main category clears the
                // sub-category and brand, since those options belonged to the previous category.
                pick("选择分类", mainCategories, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View view) {
                        mainCategoryId = mainCategories.get(options1).getCategoryId();
                        subCategoryId = 0;
                        brandId = 0;
                        getProducts(true);
                    }
                });
                break;
            case R.id.subCategoryBtn:
                // Changing the sub-category clears only the brand; the main category stays.
                pick("选择子类", subCategories, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View view) {
                        subCategoryId = subCategories.get(options1).getCategoryId();
                        brandId = 0;
                        getProducts(true);
                    }
                });
                break;
            case R.id.brandBtn:
                pick("选择品牌", brands, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View view) {
                        brandId = brands.get(options1).getBrandId();
                        getProducts(true);
                    }
                });
                break;
            case R.id.styleBtn:
                // style toggles between 0 and 1. At 0 the grid shows two columns and the button
                // offers "列表"; at 1 it shows one column and offers "大图". Loaded products are kept
                // and no request is made.
                style = 1 - style;
                adapter.setStyle(style);
                productGrid.setNumColumns(style == 0 ? 2 : 1);
                styleBtn.setText(style == 0 ? "列表" : "大图");
                break;
        }
    }

    /**
     * Builds a one-level picker over items. The chosen index comes back as options1, and each
     * caller uses it to index the same list it passed in.
     */
    private void pick(String title, ArrayList<?> items, OnOptionsSelectListener listener) {
        OptionsPickerView picker = new OptionsPickerBuilder(this, listener).setTitleText(title).build();
        picker.setPicker(items);
        picker.show();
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
            ProductListModel model = new ProductListModel(DataParser.parseData(strResult));
            // Page 1 starts a new list, so a new search or filter drops earlier results; later
            // pages append to the current list.
            if (page == 1) {
                products = new ArrayList<>();
            }
            if (model.getAppProducts() != null) {
                products.addAll(model.getAppProducts());
            }
            // The total is updated from every reply, including appended pages.
            total = model.getTotal();
            adapter.setProducts(products);
            // The option lists are replaced on each reply, so the pickers always show what came
            // with the latest search.
            mainCategories = model.getMainCategoires();
            subCategories = model.getSubCategoires();
            brands = model.getBrands();
            categoryBtn.setText("分类：" + categoryName(mainCategories, mainCategoryId));
            subCategoryBtn.setText("子类：" + categoryName(subCategories, subCategoryId));
            // The label starts as the first brand and switches to the entry whose id equals
            // brandId. For example, with brandId 0 and no brand of id 0, the first entry is shown.
            String brandName = brands.get(0).getName();
            for (Brands brand : brands) {
                if (brand.getBrandId() == brandId) {
                    brandName = brand.getName();
                }
            }
            brandBtn.setText("品牌：" + brandName);
            // The vehicle line is hidden when the reply names no vehicle, and shown with that name
            // otherwise.
            if (TextUtils.isEmpty(model.getSelectVehicle())) {
                vehicleText.setVisibility(View.GONE);
            } else {
                vehicleText.setVisibility(View.VISIBLE);
                vehicleText.setText("适用车型：" + model.getSelectVehicle());
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    /**
     * Returns the name of the category whose id matches, or else the first entry's name. For
     * example, subCategoryId 0 with no category of id 0 labels the button with the first entry.
     */
    private static String categoryName(ArrayList<AppCategoires> categories, int categoryId) {
        for (AppCategoires category : categories) {
            if (category.getCategoryId() == categoryId) {
                return category.getName();
            }
        }
        return categories.get(0).getName();
    }

    @Override
    public void OnComplete(int requestCode) {
        // Clearing loading here rather than in OnSuccess means timeouts and errors also release
        // the scroll guard.
        loading = false;
        DialogUtil.closeProgressDlg();
    }
}
