/*
 * Shows a dialog where the user ticks car brands and regions, then hands the chosen ids back to
 * the activity that opened it. start passes the current ids in, initData reads them and sends one
 * request per list, and OnSuccess fills each grid's adapter and pre-ticks the rows whose ids were
 * passed in. Taps on either grid add or remove that row's id in the matching selected list, and
 * confirmFilter returns both lists as the result. Both grids use the same adapter type, which only
 * needs items that implement CarsFilterData.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.Brands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.RegionModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondHandCarsFilterDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {

    /**
     * Request code the caller receives in onActivityResult; the result carries "brandIds" and
     * "regionIds" extras when those lists exist.
     */
    public static final int REQUEST_FILTER_IDS = 676;

    /**
     * Request ids let OnSuccess tell the brand response from the region response.
     */
    private static final int REQUEST_BRAND = 618;

    private static final int REQUEST_REGION = 262;

    private MyGridView brandGrid;
    private MyGridView regionGrid;

    private FilterDataAdapter brandAdapter;
    private FilterDataAdapter regionAdapter;

    /**
     * Ids of ticked rows, seeded from the launch intent; each stays null until the intent carries
     * a list or the user taps a row in that grid.
     */
    private ArrayList<String> selectedBrands;
    private ArrayList<String> selectedRegions;

    /**
     * Common view of brand and region items, so one adapter and one pre-tick routine serve both
     * grids; getDataId gives the value that is collected and returned.
     */
    public interface CarsFilterData {
        String getDataId();
        String getDataImg();
        String getDataName();
    }

    /**
     * Each list is put only when non-null, so an absent list reads back as null in initData.
     */
    public static void start(Activity activity, ArrayList<String> brandIds, ArrayList<String> regionIds) {
        Intent intent = new Intent(activity, SecondHandCarsFilterDialogActivity.class);
        if (brandIds != null) {
            intent.putExtra("brandIds", brandIds);
        }
        if (regionIds != null) {
            intent.putExtra("regionIds", regionIds);
        }
        activity.startActivityForResult(intent, REQUEST_FILTER_IDS);
    }

    @Override
    protected void initViews() {
        brandGrid = findViewById(R.id.brandGrid);
        regionGrid = findViewById(R.id.regionGrid);

        brandGrid.setSelected(true);
        regionGrid.setSelected(true);

        brandAdapter = new FilterDataAdapter();
        brandGrid.setAdapter(brandAdapter);

        regionAdapter = new FilterDataAdapter();
        regionGrid.setAdapter(regionAdapter);

        brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's checked state at this position already reflects this tap, so it
                // decides whether the id is added or removed.
                boolean checked = brandGrid.isItemChecked(position);
                CarsFilterData data = (CarsFilterData) brandAdapter.getItem(position);
                // Created on first tap because the launch intent may not have carried a brand
                // list.
                if (selectedBrands == null) {
                    selectedBrands = new ArrayList<>();
                }
                if (checked) {
                    selectedBrands.add(data.getDataId());
                } else {
                    // remove drops only the first matching id.
                    selectedBrands.remove(data.getDataId());
                }
                brandAdapter.notifyDataSetChanged();
            }
        });

        regionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean checked = regionGrid.isItemChecked(position);
                CarsFilterData data = (CarsFilterData) regionAdapter.getItem(position);
                // Same lazy creation as for brands, since the region list may also be absent from
                // the intent.
                if (selectedRegions == null) {
                    selectedRegions = new ArrayList<>();
                }
                if (checked) {
                    selectedRegions.add(data.getDataId());
                } else {
                    selectedRegions.remove(data.getDataId());
                }
                regionAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // getStringArrayListExtra gives null when the extra was not passed, which the click
        // handlers and confirmFilter both allow for. The lists are read before the requests go out
        // so the responses can pre-tick these ids.
        selectedRegions = getIntent().getStringArrayListExtra("regionIds");
        selectedBrands = getIntent().getStringArrayListExtra("brandIds");
        getRegions();
        getBrands();
    }

    private void getRegions() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SessionId", sessionId);
        // Each request shows the progress dialog; OnComplete closes it per finished request.
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/api/SendSecondHandCar/getSecondHandCarRegion", map, REQUEST_REGION, -1);
    }

    private void getBrands() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/api/SendSecondHandCar/getSecondHandCarBrand", map, REQUEST_BRAND, -1);
    }

    /**
     * Null lists are left out of the result, so the caller gets no extra for a list that was never
     * passed in or touched; a list emptied by unticking is still returned, as an empty list.
     */
    private void confirmFilter() {
        Intent intent = new Intent();
        if (selectedBrands != null) {
            intent.putExtra("brandIds", selectedBrands);
        }
        if (selectedRegions != null) {
            intent.putExtra("regionIds", selectedRegions);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.confirmBtn:
                confirmFilter();
                break;
        }
    }

    /**
     * Backs both grids; the list is set only once a response arrives, and until then the grid has
     * no rows.
     */
    class FilterDataAdapter extends BaseAdapter {

        ArrayList<CarsFilterData> datas;


        /**
         * Takes a raw ArrayList so both RegionModel and Brands lists fit; every element must
         * implement CarsFilterData, since getView and the click handlers cast to it.
         */
        public void setDatas(ArrayList datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows while no data has arrived, which keeps the grid from calling getView or
            // getItem on a null list.
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the holder kept in the tag avoids repeated
            // view lookups.
            if (convertView == null) {
                convertView = View.inflate(SecondHandCarsFilterDialogActivity.this, R.layout.ly_second_hand_car_filter_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = convertView.findViewById(R.id.nameText);
                viewHolder.imgView = convertView.findViewById(R.id.imgView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CarsFilterData data = datas.get(position);
            viewHolder.setData(data);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView imgView;

            void setData(CarsFilterData data) {
                if (data == null) {
                    return;
                }
                nameText.setText(data.getDataName());
                // Items with no image collapse the image view so only the name shows.
                if (TextUtils.isEmpty(data.getDataImg())) {
                    imgView.setVisibility(View.GONE);
                } else {
                    // recycled views may have hidden the image before
                    imgView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(data.getDataImg(), imgView);
                }
            }
        }
    }

    /**
     * Ticks every grid position whose item id appears in ids; for example items with ids a, b, c
     * and ids [c] tick only position 2. It never unticks anything and returns early on null or
     * empty input. Positions match the adapter only because the same list was just passed to
     * setDatas.
     */
    private void initSelectItem(ArrayList<String> ids, ArrayList datas, MyGridView gridView) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        if (datas == null || datas.isEmpty()) {
            return;
        }

        for (int i = 0; i < datas.size(); i++) {
            for (int j = 0; j < ids.size(); j++) {
                CarsFilterData data = (CarsFilterData) datas.get(i);
                if (data.getDataId().equals(ids.get(j))) {
                    gridView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_second_hand_cars_fliter_dialog;
    }

    @Override
    public void OnTimeOut(int requestId) {
        // Shows a fixed timeout toast.
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestId, int status, String errorMsg) {
        // Shows the error text for either request.
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestId, String rs) {
        switch (requestId) {
            case REQUEST_REGION:
                try {
                    ArrayList<RegionModel> regions = DataParser.getRegionList(rs);
                    // Drops the first region whose id is 0 before it reaches the adapter; the loop
                    // breaks right after the removal, since removing shifts later elements down
                    // under the running index.
                    for (int i = 0; i < regions.size(); i++) {
                        RegionModel region = regions.get(i);
                        if (region.getRegionId() == 0) {
                            regions.remove(region);
                            break;
                        }
                    }
                    // Data is set before pre-ticking so grid positions line up with this trimmed
                    // list.
                    regionAdapter.setDatas(regions);

                    initSelectItem(selectedRegions, regions, regionGrid);
                } catch (HiDataException e) {
                    // Parse failures go to the shared handler and leave the grid as it was.
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_BRAND:
                try {
                    ArrayList<Brands> brands = DataParser.getVehicleBrands(rs);
                    brandAdapter.setDatas(brands);

                    // The brand list is shown as parsed, with no entries removed, before the
                    // passed-in brand ids are ticked.
                    initSelectItem(selectedBrands, brands, brandGrid);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestId) {
        // Closes the progress dialog opened by getRegions or getBrands.
        DialogUtil.closeProgressDlg();
    }
}
