/*
 * The shop home screen holds a banner pager, a category grid and a product grid, all filled from
 * one GetShopIndex response, plus a search box and shortcut buttons. The screen is opened through
 * start, which first asks CommonRequest for the user's permission state. initData creates httpUtil
 * and sends the request, and OnSuccess wraps the parsed data in shopHomeModel and hands its parts
 * to the three adapters. The scan button starts the OCR flow, whose results come back through
 * onActivityResult and end in a product search.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsadex.user.adapter.ProductCategoryGridAdapter;
import com.valsadex.user.adapter.ProductGridAdapter;
import com.valsadex.user.adapter.ViewPagerAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppCategoires;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.ShopHomeModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.OCRHelper;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.MyViewPager;
import com.valsadex.user.view.ToastHelper;

import java.util.HashMap;

public class ShopCentreActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    private static final int REQUEST_SHOP_INDEX_DATA = 0x88;
    private MyViewPager banner;
    private MyGridView categoryGrid,productGrid;
    private ProductCategoryGridAdapter categoryGridAdapter;
    private ViewPagerAdapter bannerAdapter;
    private ProductGridAdapter productGridAdapter;

    private LinearLayout bannerIndicator;

    private EditText searchEdit;

    private ShopHomeModel shopHomeModel;

    public static void start(final Context context){
        // The activity opens only after the permission check answers. When isAuditing is false,
        // AuditingActivity opens instead, and a failed check only shows the error as a toast.
        CommonRequest.checkUserPermission(context, new CommonRequest.OnCheckPermissionCompletedListener() {
            @Override
            public void onCompleted(boolean isMember, boolean isAuditing) {
                if(!isAuditing){
                    AuditingActivity.start(context);
                }else {
                    Intent intent = new Intent(context,ShopCentreActivity.class);
                    context.startActivity(intent);
                }

            }

            @Override
            public void onError(String errorMsg) {
                ToastHelper.showToast(context,errorMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_centre);
    }

    @Override
    protected void initViews() {
        banner = findViewById(R.id.bannerViewPager);
        categoryGrid = findViewById(R.id.categoryGrid);
        productGrid = findViewById(R.id.productGrid);
        bannerIndicator = findViewById(R.id.dots_llView);
        searchEdit = findViewById(R.id.searchBtn);

        categoryGridAdapter = new ProductCategoryGridAdapter(this);
        categoryGrid.setAdapter(categoryGridAdapter);

        // The holder gives the banner adapter both the pager and the dot container.
        ViewPagerAdapter.AdvertisementHolder advertisementHolder=new ViewPagerAdapter.AdvertisementHolder(banner,bannerIndicator);
        bannerAdapter = new ViewPagerAdapter(this,advertisementHolder);
        banner.setAdapter(bannerAdapter);

        productGridAdapter = new ProductGridAdapter(this);
        productGrid.setAdapter(productGridAdapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into shopHomeModel's product list. shopHomeModel is
                // only assigned in OnSuccess, so this lookup relies on the grid having been filled
                // from that same model.
                WebViewActivity.start(ShopCentreActivity.this,shopHomeModel.getAppProducts().get(position).getUrl());
            }
        });

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppCategoires category = (AppCategoires) categoryGridAdapter.getItem(position);
                // A null item from the category adapter opens ProductCategoryActivity. A real
                // category goes straight to a search filtered by its id.
                if(category == null){
                    ProductCategoryActivity.start(ShopCentreActivity.this);
                }else{
                    ProductSearchActivity.start(ShopCentreActivity.this,category.getCategoryId(),0);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Blank or whitespace-only input
                // shows a prompt and returns false. Otherwise the untrimmed text starts a product
                // search, the box is cleared, and returning true marks the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        showToast("请输入商品名称");
                        return false;
                    } else {
                        ProductSearchActivity.start(ShopCentreActivity.this,null,searchEdit.getText().toString());
                        searchEdit.clearFocus();
                        searchEdit.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this,this);
        getShopIndexData();
    }

    /**
     * A single request fills the whole page, and the progress dialog opened here is closed in
     * OnComplete.
     */
    private void getShopIndexData(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("action","GetShopIndex");
        params.put("sessionid",sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx",params,REQUEST_SHOP_INDEX_DATA,-1);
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
        switch (requestCode){
            case REQUEST_SHOP_INDEX_DATA:try{
                // The banner starts only after its ads are set. If parsing throws, the adapters
                // keep what they had and the exception goes to resolveDataException.
                shopHomeModel = new ShopHomeModel(DataParser.parseData(strResult));
                categoryGridAdapter.setCategories(shopHomeModel.getAppCategoires());
                bannerAdapter.setAds(shopHomeModel.getAppBanners());
                bannerAdapter.start();
                productGridAdapter.setProducts(shopHomeModel.getAppProducts());
            }catch (HiDataException exp){
                DataParser.resolveDataException(ShopCentreActivity.this,exp);
            }
                break;
        }

    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The OCR camera's result comes back to onActivityResult under OCRHelper.REQUEST_OCR.
            case R.id.scanBtn:
                OCRHelper.goOCRCamera(this);
                break;
            case R.id.fightGroupBtn:WebViewActivity.start(this,"https://www.partsmall.example/appshop/FightGroupActivities.aspx?");break;
            case R.id.countdownBtn:WebViewActivity.start(this,"https://www.partsmall.example/appshop/CountDownProducts.aspx?");break;
            case R.id.historyBtn:VehicleHistoryListActivity.start(this);break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three outcomes are handled. An OCR result code of 1 switches to picking from the album.
        // RESULT_OK carries the recognized text and the path of the uploaded picture. A cancel
        // from the VIN screen may still carry a VIN to search for.
        if(requestCode==OCRHelper.REQUEST_OCR&&resultCode==1){
            OCRHelper.goSmartOCRAlbum((Activity) mContext);
        }else if(requestCode==OCRHelper.REQUEST_OCR&&resultCode==RESULT_OK) {
            String recogResult = data.getStringExtra("RecogResult");
            String uploadPicPath = data.getStringExtra("uploadPicPath");
            // When nothing was recognized, or only whitespace, the OCR result screen opens for the
            // uploaded picture instead of a search.
            if (TextUtils.isEmpty(recogResult) || recogResult.trim().isEmpty()) {
                OCRHelper.showOCRResultActivity((Activity) mContext,uploadPicPath);
            }else{
                ProductSearchActivity.start(this,recogResult);
            }
        }else if(requestCode==OCRResultActivity.REQUEST_VIN_CODE&&resultCode==RESULT_CANCELED){
            // A cancel from the VIN screen without data does nothing.
            if(data!=null){
                ProductSearchActivity.start(this,data.getStringExtra("VIN_RESULT"));
            }
        }
    }
}
