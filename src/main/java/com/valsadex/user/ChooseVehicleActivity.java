/*
 * Walks the user through picking a vehicle in three steps, brand, then series, then concrete
 * model, or jumps straight to models from a keyword search. Brand data arrives in two chained
 * requests: all brands grouped by letter, then hot brands, which are prepended as an extra group.
 * Each HTTP reply comes back through OnSuccess and is routed by its request code to the matching
 * adapter. Picking a model finishes the activity with the vehicle id in the result intent, plus
 * the brand id when a brand was chosen.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.ChooseBrandAdapter;
import com.valsadex.user.adapter.ChooseBrandSeriesAdapter;
import com.valsadex.user.adapter.ChooseSimpleVehicleAdapter;
import com.valsadex.user.adapter.ChooseVehicleLetterAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.Brands;
import com.valsadex.user.model.CarSeries;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.GroupByLetterBrandsModel;
import com.valsadex.user.model.SimpleVehicleModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describe： 选择车型
 */

public class ChooseVehicleActivity extends BaseActivity implements
        HttpUtil.HttpEventListener{
    /**
     * Request code used by start; callers compare it in onActivityResult to recognise the reply
     * that carries RESULT_VEHICLE_ID.
     */
    public static final int REQUEST_CHOOSE_VEHICLE = 0x138;
    public static final String RESULT_VEHICLE_ID = "vehicleId";

    /**
     * Tracks which step indicator is checked and which step layout is shown; it starts at step1,
     * so setStep(R.id.step1) at launch returns early.
     */
    private int currentStepId = R.id.step1;

    private View stepIndicatorLy;
    private View step1Ly;
    private View step2Ly;
    private View step3Ly;

    // step1
    private EditText searchEdit;
    private ListView brandListView;
    private ListView letterListView;

    private ChooseBrandAdapter brandsAdapter;
    private ChooseVehicleLetterAdapter letterAdapter;

    // step2
    private ListView seriesListView;

    private ChooseBrandSeriesAdapter seriesAdapter;

    // step3
    private ListView modelListView;

    private ChooseSimpleVehicleAdapter vehicleAdapter;

    // data
    private ArrayList<GroupByLetterBrandsModel> brandGroups;
    /**
     * Holds the last vehicle list handed to vehicleAdapter; the model click handler indexes it by
     * list position, so it must stay the same list the adapter shows.
     */
    private ArrayList<SimpleVehicleModel> vehicleModels;

    /**
     * Set only when a brand row is clicked; it stays null for a keyword search made before any
     * brand pick, so brandId is then left out of the result.
     */
    private Brands selectedBrand;

    /**
     * 品牌请求
     */
    private static final int REQUEST_ALL_BRANDS = 0x1B5;
    /**
     * Each request code tags one HTTP call so OnSuccess can tell which reply it received; the
     * values only need to be distinct from one another.
     */
    private static final int REQUEST_HOT_BRANDS = 0xA8;

    /**
     * 车型系列请求
     */
    private static final int REQUEST_SERIES = 0x7A;
    /**
     * 车型请求
     */
    private static final int REQUEST_VEHICLE_INFO = 0x93;


    /**
     * Launches for result so the choice comes back to the caller's onActivityResult under
     * REQUEST_CHOOSE_VEHICLE.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, ChooseVehicleActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOOSE_VEHICLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vehicle);
    }

    @Override
    protected void initViews() {
        stepIndicatorLy = findViewById(R.id.stepIndicatorLy);

        step1Ly = findViewById(R.id.step1Ly);
        step2Ly = findViewById(R.id.step2Ly);
        step3Ly = findViewById(R.id.step3Ly);

        searchEdit = (EditText) step1Ly.findViewById(R.id.searchEdit);
        brandListView = (ListView) step1Ly.findViewById(R.id.brandListView);
        letterListView = (ListView) step1Ly.findViewById(R.id.letterListView);

        seriesListView = (ListView) step2Ly.findViewById(R.id.seriesListView);

        modelListView = (ListView) step3Ly.findViewById(R.id.modelListView);

        brandsAdapter = new ChooseBrandAdapter(this);
        brandListView.setAdapter(brandsAdapter);

        letterAdapter = new ChooseVehicleLetterAdapter(this);
        letterListView.setAdapter(letterAdapter);

        seriesAdapter = new ChooseBrandSeriesAdapter(this);
        seriesListView.setAdapter(seriesAdapter);

        vehicleAdapter = new ChooseSimpleVehicleAdapter(this);
        modelListView.setAdapter(vehicleAdapter);

        // 搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; other actions, and an empty
                // keyword after its toast, return false so the editor keeps its default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String content = v.getText().toString();
                    if (content.isEmpty()){
                        ChooseVehicleActivity.this.showToast("请输入关键字");
                        return false;
                    }
                    step1Ly.setVisibility(View.GONE);
                    step3Ly.setVisibility(View.VISIBLE);
                    setStep(R.id.step3);
                    // Keyword search skips brand and series, so series is null and only searchKey
                    // is sent.
                    getVehicle(content, null);
                    return true;
                }
                return false;
            }
        });

        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                letterListView.setItemChecked(position, true);
                // The letter list holds a copy of brandGroups taken before the hot-brands group
                // was inserted at index 0, so letter n matches brand group n + 1; for example the
                // first letter scrolls to position 1, past the hot group.
                brandListView.setSelection(position + 1);
            }
        });

        // 选择品牌
        brandsAdapter.setOnItemClickedListener(new ChooseBrandAdapter.OnItemClickedListener() {
            @Override
            public void itemClicked(int position, Brands brand) {
                // The brand is remembered for the result intent, then the series request for it
                // fills step 2.
                selectedBrand = brand;
                setStep(R.id.step2);
                getSeries(brand);
            }
        });

        // 选择车型系列
        seriesAdapter.setOnItemClickedListener(new ChooseBrandSeriesAdapter.OnItemClickedListener() {
            @Override
            public void itemClicked(int position, CarSeries series) {
                setStep(R.id.step3);
                getVehicle(null, series);
            }
        });

        modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes vehicleModels directly, matching the list last given to
                // vehicleAdapter.
                SimpleVehicleModel vehicle = vehicleModels.get(position);
                Intent intent = new Intent();
                intent.putExtra(RESULT_VEHICLE_ID, vehicle.getAmVehicleId());
                // 关键字搜索时没有选择品牌
                if (selectedBrand != null)
                    intent.putExtra("brandId", selectedBrand.getAmBrandId());
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Switches both the indicator and the visible layout, and an unchanged step returns early. The
     * old indicator is unchecked before the new one is checked, leaving one checked step at a
     * time.
     */
    private void setStep(int stepId){
        if (currentStepId == stepId)
            return;
        updateStep(currentStepId, false);
        updateStep(stepId, true);
        currentStepId = stepId;
        if (stepId == R.id.step1){
            step1Ly.setVisibility(View.VISIBLE);
            step2Ly.setVisibility(View.GONE);
            step3Ly.setVisibility(View.GONE);
        } else if (stepId == R.id.step2){
            step1Ly.setVisibility(View.GONE);
            step2Ly.setVisibility(View.VISIBLE);
            step3Ly.setVisibility(View.GONE);
        } else if (stepId == R.id.step3){
            step1Ly.setVisibility(View.GONE);
            step2Ly.setVisibility(View.GONE);
            step3Ly.setVisibility(View.VISIBLE);
        }
    }

    private void updateStep(int stepId, boolean checked){
        // stepId is the id of an indicator group inside stepIndicatorLy; only its CheckedTextView
        // children change state, and any other children are left alone.
        ViewGroup group = stepIndicatorLy.findViewById(stepId);
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = group.getChildAt(i);
            if (view instanceof CheckedTextView){
                ((CheckedTextView) view).setChecked(checked);
            }
        }
    }

    @Override
    protected void initData() {
        // httpUtil must exist before any request is made; brand loading starts here, and hot
        // brands follow only after all brands succeed.
        httpUtil = new HttpUtil(this, this);
        // 获取品牌数据
        getAllBrands();
    }

    // 获取所有品牌
    private void getAllBrands(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetAllEPCBrands");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        // Each request opens the progress dialog, which OnComplete closes for every request code.
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_ALL_BRANDS, -1);
    }

    // 获取热门品牌
    private void getHotBrands(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetHotEPCBrands");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_HOT_BRANDS, -1);
    }

    // 搜索车型系列
    private void getSeries(Brands brand){
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetEPCSeries");
        params.put("amBrandId", brand.getAmBrandId());
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_SERIES, -1);
    }

    // 获取具体车型
    private void getVehicle(String keyword, CarSeries series){
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetEPCVehicle");
        params.put("SessionId", sessionId);
        // series and keyword are each optional: a series click sends amSeriesId, a search sends
        // searchKey, and a null argument is simply left out of the query.
        if (series != null)
            params.put("amSeriesId", series.getAmSeriesId());
        if (keyword != null)
            params.put("searchKey", keyword);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_VEHICLE_INFO, -1);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int error, String errInfo) {
        showToast(errInfo);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        switch (requestCode){
            case REQUEST_ALL_BRANDS:
                try{
                    brandGroups = DataParser.getGroupBrands(response);

                    // Copying the list keeps the letter index free of the hot-brands group added
                    // to brandGroups afterwards, which is why letter clicks shift by one.
                    letterAdapter.setLetters(new ArrayList<>(brandGroups));

                    // Hot brands are requested only after all brands parse, so brandGroups is
                    // non-null when their reply arrives.
                    getHotBrands();
                } catch (HiDataException e){
                    // On a parse failure the exception goes to resolveDataException and no adapter
                    // is updated, so every list keeps its previous contents.
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_HOT_BRANDS:
                try{
                    ArrayList<Brands> brands = DataParser.getVehicleBrands(response);

                    GroupByLetterBrandsModel group = new GroupByLetterBrandsModel();
                    group.setLetters("热门品牌");
                    group.setBrands(brands);

                    // The hot group goes first, and then the whole list, hot group included, is
                    // handed to the brand adapter.
                    brandGroups.add(0, group);

                    brandsAdapter.setAllBrands(brandGroups);
                } catch (HiDataException e){
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_SERIES:
                try{
                    seriesAdapter.setSeriesModels(DataParser.getBrandSeries(response));
                } catch (HiDataException e){
                    DataParser.resolveDataException(this, e);
                }
                break;
            // Also serves keyword searches; vehicleModels is replaced so later clicks index the
            // new list.
            case REQUEST_VEHICLE_INFO:{
                try{
                    vehicleModels = DataParser.getChooseVehicles(response);

                    vehicleAdapter.setVehicles(vehicleModels);
                } catch (HiDataException e){
                    DataParser.resolveDataException(this, e);
                }
            }
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.step1 ||
                id == R.id.step2 ||
                id == R.id.step3){
            // Tapping a step indicator jumps to that step directly, and the data already loaded
            // into each list is kept.
            setStep(v.getId());
        }
    }
}
