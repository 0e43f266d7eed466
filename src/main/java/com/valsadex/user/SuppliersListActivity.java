/*
 * Loads suppliers that match an optional keyword and brand in a single request, and lists them by
 * tier under a header that holds an advertisement image. initViews wires the list, header and
 * search bar. initData then reads the intent extras and sends the first request. Later searches
 * and pull-to-refresh send the same request with the current keyword. HttpUtil answers through
 * OnSuccess, which rebuilds the list from the parsed SuppliersListModel, and through OnComplete,
 * which ends the refresh and progress indicators.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valsadex.user.adapter.SupplierListAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.SuppliersListModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;
import com.valsadex.user.view.NavigationSearchBar;
import com.valsadex.user.view.roundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SuppliersListActivity  extends BaseActivity implements HttpUtil.HttpEventListener {
    public static final String INTENT_PARAM_KEYWORD = "INTENT_PARAM_KEYWORD";
    public static final String INTENT_PARAM_BRAND_ID = "INTENT_PARAM_BRAND_ID";

    /**
     * OnSuccess acts only on responses that carry this request code.
     */
    private static final int REQUEST_SUPPLIERS_DATA = 513;

    /**
     * Read once, when the activity object is created, so every request from this screen reuses the
     * session stored in Preferences at that moment.
     */
    private String sessionId = Preferences.getUserInfo().SessionId;

    // 界面控件
    private NavigationSearchBar searchBar;
    private MyListView supplierListView;
    private SupplierListAdapter supplierListAdapter;
    private RoundedImageView advImgView;
    private View emptyView;

    // 数据
    private int page = 1;
    /**
     * page never changes here and size stays at 1000, so each request, a refresh included, asks
     * again for one large first page rather than paging.
     */
    private int size = 1000;
    private String keyword = "";
    /**
     * 0 means no brand was passed; getSuppliersData then sends an empty Id.
     */
    private int brandId;
    /**
     * All three tiers joined in the order VIP, gold, normal; a new list replaces it on every
     * successful response.
     */
    private ArrayList<AppSuppliers> suppliers;
    /**
     * Kept from the last successful response so that a click on the advertisement can open its
     * URL; it is null until then.
     */
    private SuppliersListModel suppliersListModel;

    private HttpUtil httpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suppliers_list);
    }

    @Override
    protected void initViews() {
        emptyView = findViewById(R.id.emptyView);
        View header = View.inflate(this, R.layout.ly_supplier_list_header, null);
        advImgView = header.findViewById(R.id.advImgView);

        supplierListView = findViewById(R.id.supplyListView);
        supplierListView.addHeaderView(header);
        supplierListAdapter = new SupplierListAdapter(this);
        supplierListView.setAdapter(supplierListAdapter);
        supplierListView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSuppliersData();
            }
        });
        supplierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is reduced by 2 before it indexes the adapter; the header
                // added above is one of the rows that come before the first supplier.
                AppSuppliers supplier = (AppSuppliers) supplierListAdapter.getItem(position - 2);
                SupplierDetailActivity.start(SuppliersListActivity.this, supplier.getId());
            }
        });

        searchBar = findViewById(R.id.searchBar);
        searchBar.setSearchKeyOnClickListener(new NavigationSearchBar.SearchKeyOnClickListener() {
            @Override
            public void onSearchClick(String searchString) {
                // An empty search is ignored, so the previous keyword and list stay as they were.
                if (!StringUtil.isEmpty(searchString)) {
                    keyword = searchString;
                    getSuppliersData();
                    ViewUtil.hideSoftInput(SuppliersListActivity.this);
                }
            }
        });
        searchBar.setOnTitleClickListener(new NavigationSearchBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // searchBar must already be set by initViews, because a keyword passed in is copied into
        // it; a missing extra becomes an empty keyword.
        keyword = getIntent().getStringExtra(INTENT_PARAM_KEYWORD);
        if (keyword == null) keyword = "";
        else searchBar.setSearchText(keyword);

        httpUtil = new HttpUtil(this, this);

        brandId = getIntent().getIntExtra(INTENT_PARAM_BRAND_ID, 0);
        getSuppliersData();
    }

    private void getSuppliersData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "supplierdataorderbygrades");
        params.put("page", "" + page);
        params.put("size", "" + size);
        // Example: brandId 12 is sent as "12", while brandId 0 is sent as an empty string.
        params.put("Id", brandId == 0 ? "" : "" + brandId);
        params.put("keyword", keyword);
        params.put("SessionId", sessionId);

        // The progress dialog opened here is closed in OnComplete.
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_SUPPLIERS_DATA, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialogRecordBtn:
                PhoneRecordActivity.start(this);
                break;
            case R.id.advImgView:
                // Does nothing until a response has been parsed, because the URL comes from the
                // model.
                if (suppliersListModel != null)
                    WebViewActivity.start(this, suppliersListModel.getURL());
                break;
            case R.id.myFavoriteBtn:
                FavoriteListActivity.start(this);
                break;
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        switch (requestCode) {
            case REQUEST_SUPPLIERS_DATA:
                try {
                    JSONObject data = DataParser.parseData(response);
                    suppliersListModel = new SuppliersListModel(data);
                    // The combined list joins the tiers in VIP, gold, normal order, and each tier
                    // is also handed to the adapter on its own.
                    suppliers = new ArrayList<>();
                    suppliers.addAll(suppliersListModel.getVipSupplier());
                    suppliers.addAll(suppliersListModel.getGoldSupplier());
                    suppliers.addAll(suppliersListModel.getNormalSupplier());
                    supplierListAdapter.setVipSuppliers(suppliersListModel.getVipSupplier());
                    supplierListAdapter.setGoldSuppliers(suppliersListModel.getGoldSupplier());
                    supplierListAdapter.setNormalSuppliers(suppliersListModel.getNormalSupplier());
                    supplierListAdapter.setSuppliers(suppliers);

                    // An empty advertisement URL hides the header image instead of loading it.
                    if (!suppliersListModel.getAdv().isEmpty())
                        imageLoader.displayImage(suppliersListModel.getAdv(), advImgView);
                    else advImgView.setVisibility(View.GONE);

                    // The empty view shows only when all three tiers came back empty.
                    emptyView.setVisibility(suppliers.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (HiDataException e) {
                    // On a parse failure the list on screen stays unchanged and DataParser handles
                    // the error.
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Ends both the pull-to-refresh state and the progress dialog that getSuppliersData
        // opened.
        supplierListView.onRefreshComplete();
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }
}
