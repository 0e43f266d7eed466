/*
 * Lists the merchants of one brand type. The caller passes the type's display name and numeric id
 * as Intent extras. initData uses the name for the title and the id for a single SingleBrand
 * request, whose parsed list goes to GroupBrandsAdapter in single-brand mode.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valsadex.user.adapter.GroupBrandsAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单独的品牌列表页
 */

public class SingleBrandActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Extra keys read in initData. The name becomes the title prefix, and the type falls back to 0
     * when it is absent.
     */
    public static final String INTENT_PARAM_BRAND_TYPE_NAME ="INTENT_PARAM_BRAND_TYPE_NAME";
    public static final String INTENT_PARAM_BRAND_TYPE ="INTENT_PARAM_BRAND_TYPE";
    private static final int REQUEST_BRAND_DATA = 0x374;
    private NavigationBarView navigationBarView;
    private ListView listView;
    private GroupBrandsAdapter groupBrandsAdapter;
    private String brandTypeName="";
    private int brandType;
    private ArrayList<AppBrands> brands;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_brand);
    }

    @Override
    protected void initViews() {
        navigationBarView=findViewById(R.id.navigationBar);
        listView=findViewById(R.id.listView);
        groupBrandsAdapter=new GroupBrandsAdapter(this);
        listView.setAdapter(groupBrandsAdapter);
    }

    @Override
    protected void initData() {
        brandTypeName = getIntent().getStringExtra(INTENT_PARAM_BRAND_TYPE_NAME);
        // If the name extra is absent, concatenation turns its null into the text null in front of
        // 商家.
        navigationBarView.setTitle(brandTypeName+"商家");
        brandType = getIntent().getIntExtra(INTENT_PARAM_BRAND_TYPE,0);
        httpUtil=new HttpUtil(this,this);
        getBrandData();
    }

    private void getBrandData(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("action","SingleBrand");
        params.put("SessionId",sessionId);
        // The id is sent as a string, so 3 goes out as "3".
        params.put("brandTypeId",brandType+"");
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx",params,REQUEST_BRAND_DATA,-1);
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
        // requestCode is not checked because REQUEST_BRAND_DATA is the only request this screen
        // sends. The adapter is switched to single mode before the list is handed over, and a
        // parse failure leaves it unchanged.
        try{
            brands = DataParser.getBrands(strResult);
            groupBrandsAdapter.setFromSingle(true);
            groupBrandsAdapter.setAllBrands(brands);
        }catch (HiDataException exp){
            DataParser.resolveDataException(this,exp);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void onClick(View v) {

    }
}
