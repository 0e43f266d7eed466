/*
 * Looks up the parts for one OE number passed in the launching intent and lists them. initData
 * reads the number, creates httpUtil with this activity as listener and fetches the results,
 * showing a progress dialog that OnComplete closes. Each row's detail button stores its part in
 * selectedOE and opens OEVehiclesDialogActivity with that part's vehicles. When the dialog returns
 * a chosen vehicle, onActivityResult copies the vehicle's id and name onto selectedOE and opens
 * VehiclePartDetailActivity.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.OEPartModel;
import com.valsadex.user.model.SimpleVehicleModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OESearchResultActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * start and initData both use this extra key, and the number only arrives if they match.
     */
    private static final String INTENT_PARAMS_OE = "oe";

    private String oe;

    private MyListView listView;

    private OEPartAdapter adapter;

    private ArrayList<OEPartModel> parts;

    public static void start(Context context, String oe) {
        Intent intent = new Intent(context, OESearchResultActivity.class);
        intent.putExtra(INTENT_PARAMS_OE, oe);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oe_search_result);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new OEPartAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The number must be read before getOeSearchResult runs, because that method puts it in
        // the query.
        oe = getIntent().getStringExtra(INTENT_PARAMS_OE);
        httpUtil = new HttpUtil(this, this);
        getOeSearchResult();
    }

    /**
     * Only one request is made here, so OnSuccess does not check this code.
     */
    private static final int REQUEST_OE_SEARCH_RESULT = 987;

    private void getOeSearchResult() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oe", oe);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-shop.example/api/OESearch/getOEResult", params, REQUEST_OE_SEARCH_RESULT, -1);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // Each response replaces the whole list rather than appending to it.
            parts = DataParser.getOeParts(response);
            adapter.notifyDataSetChanged();
            // Marks the list's load-more state as done once the data is in place.
            listView.onLoadMoreComplete();
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    class OEPartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (parts != null) {
                return parts.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return parts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listener is attached only when a row is inflated, so it reads the part from the
            // button's tag at click time instead of capturing position.
            if (convertView == null) {
                convertView = View.inflate(OESearchResultActivity.this, R.layout.ly_oe_part_list_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.nameText = convertView.findViewById(R.id.nameText);
                viewHolder.oeText = convertView.findViewById(R.id.oeText);
                viewHolder.priceText = convertView.findViewById(R.id.priceText);
                viewHolder.originNameText = convertView.findViewById(R.id.originNameText);
                viewHolder.brandNameText = convertView.findViewById(R.id.brandNameText);
                viewHolder.partBrandText = convertView.findViewById(R.id.partBrandText);
                viewHolder.detailBtn = convertView.findViewById(R.id.detailBtn);
                viewHolder.detailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is reset on every bind, so a recycled row's button yields the
                        // part currently shown in that row.
                        OEPartModel part = (OEPartModel) v.getTag();
                        // Kept in a field because the chosen vehicle comes back later through
                        // onActivityResult, which has no other link to this part.
                        selectedOE = part;
                        OEVehiclesDialogActivity.start(OESearchResultActivity.this, part.getVehicles());
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every text is rebound on each call, so recycled rows never keep values from a
            // previous part.
            OEPartModel part = parts.get(position);
            viewHolder.nameText.setText(part.getOeName());
            viewHolder.oeText.setText("OE：" + part.getOe());
            viewHolder.priceText.setText("4S店价：¥" + part.getGuidePrice());
            viewHolder.originNameText.setText(part.getStdPartName());
            viewHolder.brandNameText.setText(part.getAmBrandName());
            viewHolder.detailBtn.setTag(part);
            return convertView;
        }

        ViewHolder viewHolder;

        class ViewHolder {
            TextView nameText;
            TextView oeText;
            TextView priceText;
            TextView originNameText;
            TextView brandNameText;
            TextView partBrandText;
            TextView detailBtn;
        }
    }

    /**
     * Set only by a detail-button click, just before the vehicle dialog opens.
     */
    private OEPartModel selectedOE;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closing the dialog without a pick returns without RESULT_OK, which leaves selectedOE
        // untouched and opens nothing.
        if (requestCode == OEVehiclesDialogActivity.REQUEST_VEHICLE && resultCode == RESULT_OK) {
            // The "vehicle" key matches the extra that OEVehiclesDialogActivity puts in its result
            // intent.
            SimpleVehicleModel vehicleModel = data.getParcelableExtra("vehicle");
            selectedOE.setAmVehicleId(vehicleModel.getAmVehicleId());
            selectedOE.setAmVehicleName(vehicleModel.getAmVehicleName());
            // The part now carries the chosen vehicle's id and name, and it is passed along with
            // its full vehicle list.
            VehiclePartDetailActivity.start(this, selectedOE, selectedOE.getVehicles());
        }
    }
}
