/*
 * A dialog that loads car brands from the server into a grid and returns the tapped brand to the
 * caller. initData starts the request. OnSuccess gives the same list to both the brands field and
 * the grid adapter. The item click looks up brands by grid position, sets the result and closes.
 * The close button finishes without setting any result.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valsadex.user.adapter.GroupBrandsAdapter;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择车辆品牌：选中后以结果码RESULT_BRAND返回，INTENT_RESULT_BRAND为所选AppBrands
 */
public class PickBrandDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {

    /**
     * Request code used by start. The caller's onActivityResult receives it together with
     * RESULT_BRAND.
     */
    public static final int REQUEST_PICK_BRAND = 404;
    /**
     * This is a custom result code rather than RESULT_OK, so callers must compare against this
     * value.
     */
    public static final int RESULT_BRAND = 405;
    public static final String INTENT_RESULT_BRAND = "INTENT_RESULT_BRAND";
    /**
     * Code for the brand-list request, the only request this screen sends.
     */
    private static final int REQUEST_BRANDS = 402;

    private GroupBrandsAdapter.BrandGridAdapter brandsAdapter;
    private ArrayList<AppBrands> brands;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PickBrandDialogActivity.class), REQUEST_PICK_BRAND);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_pick_brand_dialog;
    }

    @Override
    protected void initViews() {
        GridView brandGrid = findViewById(R.id.brandGrid);
        brandsAdapter = new GroupBrandsAdapter.BrandGridAdapter(this);
        brandGrid.setAdapter(brandsAdapter);
        brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes brands because the adapter holds that same list. The
                // chosen AppBrands object itself goes into the result intent.
                setResult(RESULT_BRAND, new Intent().putExtra(INTENT_RESULT_BRAND, brands.get(position)));
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetCarBrands");
        // sessionId comes from the base class.
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.carparts-shop.example/API/MembersHandler.ashx", params, REQUEST_BRANDS, -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            finish();
        }
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            brands = DataParser.getBrands(response);
            brandsAdapter.setBrands(brands);
        } catch (HiDataException e) {
            // Data errors are handed to DataParser.resolveDataException with this activity, and
            // the grid keeps whatever it showed before.
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnTimeOut(int requestCode) {
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
