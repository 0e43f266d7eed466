/*
 * Builds the part list for an inquiry order: it shows the order's vehicle, the parts already
 * selected, and either a grid of common parts or a list of search results. Each time the screen
 * resumes it reloads the selected parts and common parts from the server. The selected-parts reply
 * also carries the vehicle, so vehicleModel stays null until that reply arrives. Tapping a common
 * or searched part adds it and tapping a selected part deletes it. Every add or delete reply
 * triggers a fresh selected-parts fetch, so the list always reflects the server. All requests
 * share one httpUtil and are told apart in OnSuccess by their request code; each one opens the
 * progress dialog and OnComplete closes it.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.InquiryPartsAdapter;
import com.valsadex.user.adapter.VehicleHistoryAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.roundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 车辆配件界面
 */
public class AddVehiclePartActivity
        extends BaseActivity
        implements HttpUtil.HttpEventListener {


    //创建碰撞订单请求码
    private static final int REQUEST_CREATE_COLLISION_ORDER = 59;
    /**
     * Each request code must be unique within this activity, because OnSuccess routes replies only
     * by this value.
     */
    private static final int REQUEST_SELECT_PARTS = 417;
    private static final int REQUEST_SEARCH_PARTS = 297;
    private static final int REQUEST_ADD_COMMON_PART = 262;
    private static final int REQUEST_ADD_PART = 910;
    private static final int REQUEST_DELETE_PART = 646;
    private static final int REQUEST_COMMON_PARTS=998;
    public final static String INTENT_PARAMS_INQUIRY_ORDER_ID = "orderId";
    public final static String INTENT_PARAMS_FROM_SUBMIT = "fromSubmit";


    /**
     * 订单ID
     */
    private String orderId = "";

    /**
     * Binds the vehicle summary block inside vehicleResultLy through the history list's row
     * holder, so the same row layout shows the current order's vehicle.
     */
    private VehicleHistoryAdapter.ViewHolder vehicleViewHolder;

    /**
     * Holds the last selected-parts list from the server; it is null until the first
     * REQUEST_SELECT_PARTS reply and is replaced wholesale on each reload.
     */
    private ArrayList<InquiryPartModel> selectedParts;
    private TextView partsCountText;
    private TextView partsTitleText;
    private ListView selectedPartsView;
    private GridView commonPartsView;
    private ListView searchedPartsView;
    private EditText searchEdit;
    private InquiryPartsAdapter selectedPartsAdapter;
    private InquiryPartsAdapter commonPartsAdapter;
    private InquiryPartsAdapter searchedPartsAdapter;
    private InquiryVehicleModel vehicleModel;
    private RoundedImageView bannerImg;
    private String vinPath;
    private View vehicleLy;
    private View copyBtn;
    /**
     * When true, this screen was opened from the submit screen, so the next button returns there
     * instead of opening a new submit screen.
     */
    private boolean fromSubmit;

    public static void start(Context context, String orderId) {
        start(context, orderId, false);
    }


    public static void start(Context context, String orderId, String vinPath) {
        start(context, orderId, vinPath, false);
    }

    public static void start(Context context,
                             String orderId, boolean fromSubmit) {

        start(context, orderId, null, fromSubmit);

    }

    /**
     * The other three start overloads all funnel into this one; vinPath is stored as the "vinImg"
     * extra only when non-null, so initData reads null for it and skips decoding the banner image.
     */
    public static void start(Context context,
                             String orderId, String vinPath, boolean fromSubmit) {

        Intent intent = new Intent(context, AddVehiclePartActivity.class);
        intent.putExtra(INTENT_PARAMS_INQUIRY_ORDER_ID, orderId);
        intent.putExtra(INTENT_PARAMS_FROM_SUBMIT, fromSubmit);
        if (vinPath != null) {
            intent.putExtra("vinImg", vinPath);
        }
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_part);
    }

    @Override
    protected void initViews() {

        bannerImg = findViewById(R.id.bannerImg);
        vehicleLy = findViewById(R.id.vehicleResultLy);
        copyBtn = vehicleLy.findViewById(R.id.copyBtn);
        copyBtn.setOnClickListener(this);
        vehicleViewHolder = new VehicleHistoryAdapter.ViewHolder(vehicleLy);

        searchEdit = findViewById(R.id.searchEdit);

        selectedPartsView = findViewById(R.id.selectedPartsListView);
        commonPartsView = findViewById(R.id.commonPartsGridView);
        searchedPartsView = findViewById(R.id.searchedPartsListView);
        partsCountText = findViewById(R.id.partsCountText);
        partsTitleText = findViewById(R.id.partsTitleText);

        selectedPartsAdapter = new InquiryPartsAdapter(this, R.layout.ly_inquiry_selected_part_list_item);
        commonPartsAdapter = new InquiryPartsAdapter(this, R.layout.ly_inquiry_part_grid_item);
        searchedPartsAdapter = new InquiryPartsAdapter(this, R.layout.ly_simple_list_item1);
        // Only the search-results adapter gets the red-first flag; the selected and common
        // adapters differ from it just in their row layouts.
        searchedPartsAdapter.setRedFirst(true);

        selectedPartsView.setAdapter(selectedPartsAdapter);
        commonPartsView.setAdapter(commonPartsAdapter);
        searchedPartsView.setAdapter(searchedPartsAdapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                String searchKey = v.getText().toString();
                // The search runs only for the IME search action with a non-blank key; any other
                // case, including another editor action, shows the enter-part-name toast and
                // returns false, so the key event is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !searchKey.trim().isEmpty()) {
                    searchParts(searchKey);
                    searchEdit.clearFocus();
                    ViewUtil.hideSoftInput(AddVehiclePartActivity.this);
                    return true;
                } else {
                    showToast("请输入配件名称");
                    return false;
                }

            }
        });

        AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tag is cast to InquiryPartModel, so each adapter's row views
                // must carry their part as the tag; the parent view decides whether the part is
                // deleted, added as a common part, or added from search.
                InquiryPartModel partItem= (InquiryPartModel) view.getTag();
                if(parent==selectedPartsView){
                    //已选择配件
                    deletePart(partItem);
                }else if(parent==commonPartsView){
                    //常用配件
                    addCommonPart(partItem);
                }else{
                    //搜索的配件
                    addPart(partItem);
                }
            }
        };
        commonPartsView.setOnItemClickListener(listener);
        searchedPartsView.setOnItemClickListener(listener);
        selectedPartsView.setOnItemClickListener(listener);

    }


    private void refreshViews() {


        vehicleViewHolder.setVehicle(vehicleModel);
        // The copy button is hidden when the VIN is null or empty, which keeps the copy action
        // from putting a blank value on the clipboard.
        copyBtn.setVisibility(TextUtils.isEmpty(vehicleModel.getVIN()) ? View.GONE : View.VISIBLE);

        // On the first pass selectedParts may still be null, and then only the vehicle block is
        // refreshed; a list of 3 parts shows the label as 已添加配件(3).
        if (selectedParts != null) {
            partsCountText.setText("已添加配件(" + selectedParts.size() + ")");
            selectedPartsAdapter.setParts(selectedParts);
        }

    }

    /**
     * Switches between the two mutually exclusive panels: true shows the search list with title
     * 请选择, false shows the common-parts grid with title 常用配件.
     */
    private void showSearchView(boolean isSearchView){
        partsTitleText.setText(isSearchView?"请选择":"常用配件");
        searchedPartsView.setVisibility(isSearchView?View.VISIBLE:View.GONE);
        commonPartsView.setVisibility(isSearchView?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // orderId is replaced by the intent extra here, so it is null when the activity is started
        // without that extra, even though the field starts as an empty string.
        orderId = getIntent().getStringExtra(INTENT_PARAMS_INQUIRY_ORDER_ID);
        vinPath = getIntent().getStringExtra("vinImg");
        fromSubmit =getIntent().getBooleanExtra(INTENT_PARAMS_FROM_SUBMIT,false);

        if (vinPath != null) {
            // decodeFile loads the full-size bitmap from the file path the caller passed in.
            bannerImg.setImageBitmap(BitmapFactory.decodeFile(vinPath));
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both reloads run on every resume, including the return from the EPC, collision or submit
        // screens; each fires its own request and progress dialog, and the common-parts reply
        // switches the panel back to the common-parts grid.
        getSelectParts();
        getCommonParts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textClearBtn:
                searchEdit.setText("");
                showSearchView(false);
                break;
            case R.id.epcBtn:
                //车型查询
                if (vehicleModel == null) {
                    //车型随已选配件返回，尚未取到
                    return;
                }
                EPCSearchResultActivity.start(this,
                        orderId,
                        vehicleModel.getVehicleId(),
                        vehicleModel.getVIN());
                break;
            case R.id.collisionBtn:
                //创建碰撞
                if (vehicleModel == null) {
                    return;
                }
                CollisionPartSelectActivity.start(this, orderId, vehicleModel.getSeriesName());
                break;
            case R.id.nextBtn:

                //下一步
                //下一步提交询价订单
                if (selectedParts == null || selectedParts.isEmpty()) {
                    showToast("请选择询价配件");
                    return;
                }
                // selectedParts is assigned only in the REQUEST_SELECT_PARTS handler, right after
                // vehicleModel, so a non-empty list here means the vehicle has already been
                // loaded.
                if(fromSubmit){
                    finish();
                }else{
                    SubmitAccurateInquiryActivity.start(this, orderId, vinPath, vehicleModel.getSeriesName());
                }

                break;
            case R.id.copyBtn:
                //复制车架号
                if (vehicleModel == null) {
                    return;
                }
                // The vehicleModel guard above is needed because the copy button is live before
                // the vehicle arrives with the first selected-parts reply.
                ClipboardHelper.copyText(this, vehicleModel.getVIN());
                break;

        }

    }


    /**
     * Posts the vehicle id, and the VIN when present, to create a collision order; the
     * REQUEST_CREATE_COLLISION_ORDER reply then opens CollisionPartSelectActivity for the new
     * order id.
     */
    private void createCollisionOrder() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("vehicleId", vehicleModel.getVehicleId());
        if (vehicleModel.getVIN() != null) {
            params.put("vin", vehicleModel.getVIN());
        }
        String url = "https://www.partsshop.example/api/CollisionPart/CreateCollisionOrder?SessionId=" + sessionId;
        DialogUtil.showProgressDlg(this);
        httpUtil.post(url, REQUEST_CREATE_COLLISION_ORDER, params);

    }

    /**
     * Requests the order's selected parts together with its vehicle (SelectVehicle); this is the
     * only source of vehicleModel and selectedParts.
     */
    private void getSelectParts() {


        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "GetSelectParts");
        postParams.put("orderId", orderId);
        postParams.put("SessionId", sessionId);
        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_SELECT_PARTS, -1);

    }

    /**
     * The search key is sent under the parameter name serachKey exactly as written, so the key
     * must match what the server reads.
     */
    private void searchParts(String searchKey) {

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "SearchPart");
        postParams.put("serachKey", searchKey);
        postParams.put("SessionId", sessionId);
        postParams.put("orderId", orderId);
        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_SEARCH_PARTS, -1);

    }
    /**
     * Fetches the common parts for this order; its reply fills the grid and switches back to the
     * common-parts view.
     */
    private void getCommonParts(){
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "GetCommonParts");
        postParams.put("SessionId", sessionId);
        postParams.put("orderId", orderId);
        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_COMMON_PARTS, -1);
    }
    /**
     * 添加常用配件
     *
     */
    private void addCommonPart(InquiryPartModel partItem) {

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "AddCommonPart");
        postParams.put("stdPartName", partItem.getStdPartName());
        postParams.put("orderId", orderId);
        postParams.put("SessionId", sessionId);
        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_ADD_COMMON_PART, -1);

    }
    /**
     * 添加已选择配件
     *
     */
    private void addPart(InquiryPartModel partItem) {

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "AddPart");
        postParams.put("stdPartName", partItem.getStdPartName());
        postParams.put("orderId", orderId);
        postParams.put("SessionId", sessionId);
        // oe and oeId are sent only when the part carries them, so a part from the search list may
        // be added by standard name alone.
        if(partItem.getOe()!=null){
            postParams.put("oe", partItem.getOe());
        }
        if(partItem.getOeId()!=null){
            postParams.put("oeId", partItem.getOeId());
        }

        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_ADD_PART, -1);

    }
    /**
     * 删除已选择配件
     */
    private void deletePart(InquiryPartModel partItem) {

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("action", "DeletePart");
        postParams.put("SessionId", sessionId);
        postParams.put("orderId", orderId);
        // The delete uses the server-side item id of the selected row rather than its part name.
        postParams.put("itemId", partItem.getItemId());
        String url = "https://www.partsshop.example/API/MembersHandler.ashx";
        DialogUtil.showProgressDlg(this);
        httpUtil.get(url, postParams, REQUEST_DELETE_PART, -1);

    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");

    }

    @Override
    public void OnError(int requestCode, int errorCode, String tipString) {
        showToast(tipString);

    }

    @Override
    public void OnSuccess(int requestCode, String data) {
       // Each branch parses the reply with DataParser and passes any HiDataException to
       // resolveDataException, so a failed reply never updates the views.
       switch (requestCode){
           case REQUEST_COMMON_PARTS:
               try {
                   commonPartsAdapter.setParts(DataParser.getInquiryParts(data));
                   // The common-parts reply forces the grid view, which also hides any earlier
                   // search results.
                   showSearchView(false);
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this, e);
               }
               break;

           case REQUEST_SEARCH_PARTS:
               try {
                   searchedPartsAdapter.setParts(DataParser.getInquiryParts(data));
                   showSearchView(true);
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this,e);
               }
               break;
           // Adding a common part and adding a searched part share one handler; on success both
           // reload the selected parts rather than editing the local list.
           case REQUEST_ADD_PART:
           case REQUEST_ADD_COMMON_PART:
                 //添加已选择配件或常用配件
               try {
                   DataParser.parseData(data);
                   //添加成功后重新刷新已选择配件
                   getSelectParts();
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this,e);
               }
               break;
           case REQUEST_DELETE_PART:
               try {
                   DataParser.parseData(data);
                   //删除成功后重新刷新已选择配件
                   getSelectParts();
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this,e);
               }
               break;

           case REQUEST_CREATE_COLLISION_ORDER:
               //创建碰撞订单成功
               try {
                   JSONObject object = DataParser.parseData(data);
                   CollisionPartSelectActivity.start(this, object.optString("orderId", ""), vehicleModel.getSeriesName());
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this, e);
               }

               break;
           //选中配件
          case REQUEST_SELECT_PARTS :
              try {
                   JSONObject object= DataParser.parseData(data);
                   // The vehicle comes from the SelectVehicle sub-object of the parsed reply,
                   // while the parts list is parsed again from the full raw data.
                   object=object.optJSONObject("SelectVehicle");
                   vehicleModel = new InquiryVehicleModel(object);
                   selectedParts= DataParser.getInquiryParts(data);
                   refreshViews();
               } catch (HiDataException e) {
                   DataParser.resolveDataException(this, e);
               }
               break;

       }

    }

    @Override
    public void OnComplete(int requestCode) {
        // Called after each request, closing the shared progress dialog that the request opened.
        DialogUtil.closeProgressDlg();
    }
}
