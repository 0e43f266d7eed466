/*
 * Runs the vehicle search screen in EPC or collision mode, picked by the isCollision extra, which
 * decides titles, endpoints and the next screen. Each resume reloads the search history. An empty
 * history switches to a lettered brand list fetched from the server, otherwise the history list is
 * shown. A VIN that is typed, OCR-scanned or taken from a history entry is looked up first. A
 * hand-picked vehicle or a VIN-less entry sets vehicleId directly. saveSelectedVehicle then sends
 * the choice, and its reply's orderId opens the next screen. Every reply arrives through the
 * HttpEventListener callbacks, routed by request id.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.ChooseBrandAdapter;
import com.valsadex.user.adapter.ChooseVehicleLetterAdapter;
import com.valsadex.user.application.AppConfig;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.model.SearchHistoryModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.OCRHelper;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.NavigationBarView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * vin and vehicleId carry the chosen vehicle from a lookup or pick into saveSelectedVehicle, so
 * every path that saves sets both first.
 */
public class EPCSearchActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * These ids only tag requests so OnSuccess can route each reply; they need only differ from
     * one another.
     */
    private static final int REQUEST_EPC_SEARCH_HISTORY = 0x169;
    private static final int REQUEST_SAVE_SELECTED_VEHICLE = 0x26b;
    private static final int REQUEST_ALL_BRANDS = 0x302;
    private static final int REQUEST_VEHICLE_RESULT_BY_VIN = 0x125;
    private static final int REQUEST_DELETE_EPC_HISTORY = 0x151;
    private NavigationBarView navigationBar;
    private EditText searchEdit;
    private ListView listView;
    private EpcHistoryAdapter historyAdapter;
    private ArrayList<SearchHistoryModel> searchHistoryModels;
    private View brandsLy;
    private View historyLy;
    private ChooseBrandAdapter brandsAdapter;
    private ChooseVehicleLetterAdapter letterAdapter;
    private ListView brandListView;
    private ListView letterListView;
    private String vin;
    private String vehicleId;
    private boolean isCollision;
    /**
     * Filled from the save reply and handed to the follow-up screen.
     */
    private String orderId;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * The one-argument overload passes false, so plain callers get EPC mode.
     */
    public static void start(Context context, boolean isCollision) {
        Intent intent = new Intent(context, EPCSearchActivity.class);
        intent.putExtra("isCollision", isCollision);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epc_search);
    }

    @Override
    protected void onResume() {
        // The history is refetched on every resume, so coming back from another screen reloads the
        // list and redoes the layout choice. This relies on initData having created httpUtil
        // before the first resume.
        super.onResume();
        getEpcSearchHistory();
    }

    @Override
    protected void initViews() {
        navigationBar = findViewById(R.id.navigationBar);
        brandsLy = findViewById(R.id.brandsLy);
        historyLy = findViewById(R.id.historyLy);
        searchEdit = findViewById(R.id.searchEdit);
        listView = findViewById(R.id.listView);
        historyAdapter = new EpcHistoryAdapter();
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A VIN entry takes the lookup path, which fills both vin and vehicleId, while an
                // entry without one saves its vehicleId directly, without a vin.
                SearchHistoryModel model = searchHistoryModels.get(position);
                if (!TextUtils.isEmpty(model.getVIN())) {
                    getVehicleResultByVin(model.getVIN());
                } else {
                    vehicleId = model.getVehicleId();
                    vin = null;
                    saveSelectedVehicle();
                }
            }
        });
        brandListView = findViewById(R.id.brandListView);
        letterListView = findViewById(R.id.letterListView);
        brandsAdapter = new ChooseBrandAdapter(this);
        brandListView.setAdapter(brandsAdapter);
        letterAdapter = new ChooseVehicleLetterAdapter(this);
        letterListView.setAdapter(letterAdapter);
        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The brand list has no leading hot-brands row here, so letter n is brand row n.
                letterListView.setItemChecked(position, true);
                brandListView.setSelection(position);
            }
        });
    }

    @Override
    protected void initData() {
        // A missing extra defaults to false, meaning EPC mode.
        isCollision = getIntent().getBooleanExtra("isCollision", false);
        navigationBar.setTitle(isCollision ? "碰撞查询" : "EPC查询");
        httpUtil = new HttpUtil(this, this);
    }

    private void getEpcSearchHistory() {
        Map<String, Object> params = new HashMap<>();
        // No progress dialog is opened for this load, unlike the user-triggered requests.
        params.put("SessionId", sessionId);
        httpUtil.get(isCollision ? "https://www.parts-shop.example/api/CollisionPart/getCollisionSearch" :
                "https://www.parts-shop.example/api/EPCSearch/getEPCSearch", params, REQUEST_EPC_SEARCH_HISTORY, -1);
    }

    private void deleteEpcHistory() {
        DialogUtil.showProgressDlg(this);
        // Sends no parameters. On success the history is reloaded, and a now-empty history swaps
        // in the brand list.
        httpUtil.post(isCollision ? AppConfig.API_DeleteCollisionSearch :
                AppConfig.API_DeleteEPCSearch, REQUEST_DELETE_EPC_HISTORY, null);
    }

    private void getAllBrands() {
        // Only called when the history reply comes back empty.
        Map<String, Object> params = new HashMap<>();
        params.put("action", "GetAllEPCBrands");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", params, REQUEST_ALL_BRANDS, -1);
    }

    private void getVehicleResultByVin(String vin) {
        Map<String, Object> params = new HashMap<>();
        // Shared by typed, scanned, OCR-screen and history VINs. The reply handler keeps only the
        // first matching vehicle.
        params.put("action", "GetVehicleResult");
        params.put("SessionId", sessionId);
        params.put("vin", vin);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", params, REQUEST_VEHICLE_RESULT_BY_VIN, -1);
    }

    private void saveSelectedVehicle() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "SelectVehicle");
        params.put("vehicleId", vehicleId);
        params.put("SessionId", sessionId);
        // vin is sent only after a VIN lookup. Manual picks and VIN-less history entries null it
        // first, so a VIN from an earlier lookup is not paired with a different vehicleId.
        if (vin != null) {
            params.put("vin", vin);
        }
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", params, REQUEST_SAVE_SELECTED_VEHICLE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearBtn:
                DialogUtil.showConfirmAlertDialog(this, "确认清空历史记录？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEpcHistory();
                    }
                });
                break;
            case R.id.searchBtn:
                // The text is trimmed, so input of spaces alone counts as empty and shows the
                // prompt without a request.
                String searchText = searchEdit.getText().toString().trim();
                if (searchText.isEmpty()) {
                    showToast("请输入车架号");
                    return;
                }
                ViewUtil.hideSoftInput(this);
                getVehicleResultByVin(searchText);
                break;
            case R.id.manualPickBtn:
                // The vehicle picked there is handled in onActivityResult under
                // ChooseVehicleActivity.REQUEST_CHOOSE_VEHICLE.
                ChooseVehicleActivity.start((Activity) mContext);
                break;
            case R.id.cameraBtn://拍照
                OCRHelper.goOCRCamera(this);
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestId) {
        // Timeouts only show a toast and nothing is retried.
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestId, int errorCode, String errorDetail) {
        showToast(errorDetail);
    }

    @Override
    public void OnSuccess(int requestId, String json) {
        switch (requestId) {
            case REQUEST_EPC_SEARCH_HISTORY:
                try {
                    // Replacing the list and then calling notifyDataSetChanged is how the history
                    // adapter refreshes, since it reads this field directly. An empty result shows
                    // the brand layout and starts the brand fetch, while a non-empty one shows the
                    // history.
                    searchHistoryModels = DataParser.getOes(json);
                    if (searchHistoryModels.isEmpty()) {
                        getAllBrands();
                    }
                    brandsLy.setVisibility(searchHistoryModels.isEmpty() ? View.VISIBLE : View.GONE);
                    historyLy.setVisibility(searchHistoryModels.isEmpty() ? View.GONE : View.VISIBLE);
                    historyAdapter.notifyDataSetChanged();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_DELETE_EPC_HISTORY:
                try {
                    // The parsed object is unused. The call matters only because a failed reply
                    // throws HiDataException and skips the reload.
                    DataParser.parseData(json);
                    getEpcSearchHistory();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_ALL_BRANDS:
                try {
                    ArrayList brands = DataParser.getGroupBrands(json);
                    // The letter adapter gets its own copy, so changes to its list do not reach
                    // the brand adapter's list.
                    letterAdapter.setLetters(new ArrayList<>(brands));
                    brandsAdapter.setAllBrands(brands);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_VEHICLE_RESULT_BY_VIN:
                try {
                    ArrayList<InquiryVehicleModel> models = DataParser.getInquiryVehicles(json);
                    // Only the first match is used. For example, a VIN returning three vehicles
                    // saves the first one. An empty result shows a not-found toast and saves
                    // nothing.
                    if (!models.isEmpty()) {
                        InquiryVehicleModel model = models.get(0);
                        vin = model.getVIN();
                        vehicleId = model.getVehicleId();
                        saveSelectedVehicle();
                    } else {
                        showToast("未找到相关信息");
                    }
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_SAVE_SELECTED_VEHICLE:
                try {
                    JSONObject jsonObject = DataParser.parseData(json);
                    // optString does not throw when orderId is absent, so the next screen still
                    // opens.
                    orderId = jsonObject.optString("orderId");
                    if (isCollision) {
                        // Collision mode passes only orderId. EPC mode also passes vehicleId and
                        // vin, and vin is null for manual or VIN-less choices.
                        CollisionPartSelectActivity.start(this, orderId, null);
                    } else {
                        EPCSearchResultActivity.start(this, orderId, vehicleId, vin);
                    }
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestId) {
        // Closes the progress dialog for every request id, including the history and save requests
        // that never opened one.
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 107: OCR camera; 865: returns a VIN; 312: returns a picked vehicle id
        if (requestCode == OCRHelper.REQUEST_OCR && resultCode == 1) {
            OCRHelper.goSmartOCRAlbum((Activity) mContext);
        } else if (requestCode == OCRHelper.REQUEST_OCR && resultCode == RESULT_OK) {
            String vinNumber = data.getStringExtra("RecogResult");
            String uploadPicPath = data.getStringExtra("uploadPicPath");
            // A null, empty or whitespace-only result opens the OCR result screen with the
            // captured image path. Otherwise the untrimmed text is looked up.
            if (!TextUtils.isEmpty(vinNumber) && !vinNumber.trim().isEmpty()) {
                getVehicleResultByVin(vinNumber);
            } else {
                OCRHelper.showOCRResultActivity((Activity) mContext, uploadPicPath);
            }
        } else if (requestCode == OCRResultActivity.REQUEST_VIN_CODE && resultCode == RESULT_CANCELED && data != null) {
            // The VIN from the OCR result screen is read only when that screen finishes with
            // RESULT_CANCELED and returns data.
            getVehicleResultByVin(data.getStringExtra(OCRResultActivity.VIN_RESULT));
        } else if (requestCode == ChooseVehicleActivity.REQUEST_CHOOSE_VEHICLE && data != null) {
            // Any result code is accepted as long as data comes back. vin is cleared because a
            // manual pick has no VIN.
            vehicleId = data.getStringExtra(ChooseVehicleActivity.RESULT_VEHICLE_ID);
            vin = null;
            saveSelectedVehicle();
        }
    }

    class EpcHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is null until the first history reply, so the count is zero before it.
            return searchHistoryModels != null ? searchHistoryModels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return searchHistoryModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(EPCSearchActivity.this, R.layout.ly_inquiry_part_grid_item, null);
                holder.titleText = convertView.findViewById(R.id.titleText);
                // The holder is stored under the R.id.logoImg tag key, and the recycled-view
                // branch must read it with that same key.
                convertView.setTag(R.id.logoImg, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.logoImg);
            }
            SearchHistoryModel model = searchHistoryModels.get(position);
            // Each row shows the VIN, two spaces, then the name, for example "ABC  Sedan".
            holder.titleText.setText(model.getVIN() + "  " + model.getName());
            return convertView;
        }

        private class ViewHolder {
            TextView titleText;
        }
    }
}
