/*
 * Runs two vehicle-inquiry flows behind a top tab bar: an accurate flow (viewType 0), which finds
 * a vehicle by typed VIN, OCR scan, history or manual choice and then registers it as the order's
 * vehicle, and a quick flow (viewType 1), which gathers a vehicle, a quality type, a remark and up
 * to nine pictures and submits them. Every server call goes through one HttpUtil with its own
 * request code, and OnSuccess dispatches on that code to refresh a list or open the next screen.
 * viewType decides which list a lookup fills and which VIN picture path a scan records. When a
 * SubmitInquiryModel has been read from the arguments, creating the view prefills the quick flow
 * from it and hides the navigation and tab bars.
 */
package com.valsadex.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.adapter.VehicleHistoryAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseFragment;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AlertEnquiryModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.model.SubmitInquiryModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.OCRHelper;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.NavigationBarView;
import com.valsadex.user.view.roundedImageView.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class TabInquiryFragment extends BaseFragment implements View.OnClickListener, HttpUtil.HttpEventListener {
    public static final String INTENT_PARAMS_VIN_IMG = "vinImg";
    /**
     * Request codes tag each HttpUtil call so OnSuccess can tell the responses apart, so they must
     * stay distinct from one another; REQUEST_VEHICLE_IMAGE instead tags the image picker result
     * that onActivityResult receives.
     */
    public static final int REQUEST_VEHICLE_RESULT = 559;
    private static final int REQUEST_SAVE_QUICK_INQUIRY = 950;
    private static final int REQUEST_VEHICLE_HISTORY = 340;
    private static final int REQUEST_SAVE_SELECTED_VEHICLE = 285;
    private static final int REQUEST_ALERT_ENQUIRY = 441;
    private static final int REQUEST_VEHICLE_IMAGE = 769;
    public static final int REQUEST_CODE_ACCURATE_BASIC = 107;
    private static final int REQUEST_VEHICLE_RESULT_BY_VIN = 701;
    private static final int REQUEST_DELETE_ENQUIRY = 575;
    private HttpUtil httpUtil;
    private SubmitInquiryModel submitInquiryModel;
    private InquiryVehicleModel vehicleModel;
    /**
     * Kept in step with the checked tab by the topTabBar listener; OnSuccess and onActivityResult
     * read it to route vehicle results and scanned pictures to the visible flow.
     */
    private int viewType = 0;//精准中价-0或快速中价-1
    /**
     * Read once when the fragment is constructed and sent as SessionId with every request made
     * here.
     */
    private String sessionId = Preferences.getUserInfo().SessionId;
    /**
     * Text of the checked quality radio button, or empty when none is checked; saveQuickInquiry
     * refuses to submit while it is empty.
     */
    private String qualityType = "";
    /**
     * URLs of the uploaded quick-inquiry pictures, in grid order; the picker limit and the
     * add-button toggle keep it at nine or fewer.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();

    /**
     * Local paths of the VIN photo from the last successful OCR scan, one per flow; the accurate
     * path is passed on after SelectVehicle succeeds, the quick path is uploaded before the quick
     * submit. Both are reset whenever the vehicle comes from a typed VIN or a manual pick.
     */
    private String accurateVinPath = null;
    private String quickVinPath = null;

    //UI
    private NavigationBarView navigationBarView;
    private RadioGroup topTabBar;
    private RoundedImageView bannerImgView;
    private View accurateInquiryLy, quickInquiryLy, vinSearchLy, searchResultLy;
    private ListView historyListView, accurateVehicleLy, quickVehicleLy;
    /**
     * Vehicle currently chosen in the accurate flow; the accurate inquiry button does nothing but
     * warn while it is null.
     */
    private InquiryVehicleModel accurateVehicleModel;
    private EditText vinEdit, quickSearchEdit, accurateSearchEdit;
    private TextView quickVinCountText;
    private MyGridView pictureGrid;
    private MultiPicturesAdapter pictureAdapter;
    private RadioGroup qualityRadioGroup;
    private EditText markEdit;

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_inquiry, container, false);
        initViews(view);
        // Prefilling only happens when the arguments supplied a model, i.e. the fragment is being
        // used to edit an existing quick inquiry.
        if (submitInquiryModel != null) {
            refreshQuickInquiryViews();
        }
        return view;
    }

    /**
     * Several ids (searchEdit, vehicleResultLy, vinCountText, manualPickBtn1, scanBtn) exist in
     * both the accurate and the quick layouts, so each lookup starts from the right parent view;
     * searching from the root would return the wrong copy.
     */
    private void initViews(View v) {
        navigationBarView = v.findViewById(R.id.navigationBar);
        bannerImgView = v.findViewById(R.id.bannerImg);
        topTabBar = v.findViewById(R.id.topTapBar);
        accurateInquiryLy = v.findViewById(R.id.accurateInquiryLy);
        quickInquiryLy = v.findViewById(R.id.quickInquiryLy);
        //-----
        vinSearchLy = accurateInquiryLy.findViewById(R.id.vinSearchLy);
        searchResultLy = accurateInquiryLy.findViewById(R.id.searchResultLy);
        historyListView = accurateInquiryLy.findViewById(R.id.historyListView);
        accurateVehicleLy = accurateInquiryLy.findViewById(R.id.vehicleResultLy);
        //-----
        quickSearchEdit = quickInquiryLy.findViewById(R.id.searchEdit);
        quickVinCountText = quickInquiryLy.findViewById(R.id.vinCountText);
        quickVehicleLy = quickInquiryLy.findViewById(R.id.vehicleResultLy);
        qualityRadioGroup = quickInquiryLy.findViewById(R.id.qualityRadioGroup);
        markEdit = quickInquiryLy.findViewById(R.id.markEdit);
        pictureGrid = quickInquiryLy.findViewById(R.id.imagesGrid);
        //-----
        vinEdit = vinSearchLy.findViewById(R.id.vinEdit);
        accurateSearchEdit = accurateInquiryLy.findViewById(R.id.searchEdit);
        // Buttons sharing an id, or paired ids such as scanBtn and scanBtn1, reach the same case
        // in onClick, so the same action is offered from both flows.
        vinSearchLy.findViewById(R.id.manualPickBtn).setOnClickListener(this);
        searchResultLy.findViewById(R.id.manualPickBtn1).setOnClickListener(this);
        quickInquiryLy.findViewById(R.id.manualPickBtn1).setOnClickListener(this);
        quickInquiryLy.findViewById(R.id.quickInquiryBtn).setOnClickListener(this);
        vinSearchLy.findViewById(R.id.scanBtn1).setOnClickListener(this);
        searchResultLy.findViewById(R.id.scanBtn).setOnClickListener(this);
        quickInquiryLy.findViewById(R.id.scanBtn).setOnClickListener(this);
        searchResultLy.findViewById(R.id.accurateInquiryBtn).setOnClickListener(this);
        searchResultLy.findViewById(R.id.backBtn).setOnClickListener(this);
        //-----
        pictureAdapter = new MultiPicturesAdapter(mContext);
        pictureAdapter.setShowAddBtn(true);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position equals imgUrls.size() only for the trailing add cell, because the
                // adapter lists one cell per picture and then the add button. The picker is given
                // the remaining room out of nine, so with 3 pictures it may return at most 6 more.
                if (position == imgUrls.size()) {
                    ImagePickerLauncher.selectImage((Activity) mContext, REQUEST_VEHICLE_IMAGE, 9 - imgUrls.size());
                }
            }
        });
        pictureAdapter.setShowDeleteBtn(true);
        // After a deletion there are fewer than nine pictures, so the add cell is always shown
        // again.
        pictureAdapter.setOnItemBtnsClickListener(new MultiPicturesAdapter.OnItemBtnsClickListener() {
            @Override
            public void onDeleteBtnClick(int position) {
                imgUrls.remove(position);
                pictureAdapter.setShowAddBtn(true);
                pictureAdapter.setPictures(imgUrls);
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves both search fields; comparing the Editable with the quick
                // field's picks whose count label to update, so typing 17 characters shows 17
                // followed by the unit suffix under that field.
                TextView countText = (s == quickSearchEdit.getEditableText() ? quickInquiryLy : searchResultLy).findViewById(R.id.vinCountText);
                countText.setText(String.valueOf(s.toString().length()) + "位");
            }
        };
        quickSearchEdit.addTextChangedListener(textWatcher);
        accurateSearchEdit.addTextChangedListener(textWatcher);
        // Shared by all three VIN fields. The keyboard is hidden for any editor action, but only
        // the search action is handled; an invalid VIN returns false so the action is left
        // unconsumed.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ViewUtil.hideSoftInput(getActivity());
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String vin = v.getText().toString();
                    if (vin.isEmpty() || !StringUtil.isVIN(vin)) {
                        showToast("请输入有效VIN码");
                        return false;
                    } else {
                        // A typed VIN has no photo, so stale scan paths must not travel with the
                        // new vehicle.
                        clearVinPath();
                        getVehicleResultByVin(vin);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
        vinEdit.setOnEditorActionListener(editorActionListener);
        accurateSearchEdit.setOnEditorActionListener(editorActionListener);
        quickSearchEdit.setOnEditorActionListener(editorActionListener);
        // Only one flow layout is visible at a time, and viewType follows the checked tab so later
        // results go to that flow.
        topTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//0-精准报价/1-快速报价
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                accurateInquiryLy.setVisibility(checkedId == R.id.item1 ? View.VISIBLE : View.GONE);
                quickInquiryLy.setVisibility(checkedId == R.id.item2 ? View.VISIBLE : View.GONE);
                viewType = checkedId == R.id.item1 ? 0 : 1;
            }
        });
        // clearCheck reports an id of -1, for which no button is found, so qualityType falls back
        // to empty.
        qualityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                qualityType = radioButton == null ? "" : radioButton.getText().toString();
            }
        });
    }

    /**
     * Builds a fresh adapter on each call, so the list always shows exactly the given vehicles. In
     * the accurate tab any list other than history swaps the VIN search panel for the result
     * panel. Clicks differ by list: a history row is registered at once with SelectVehicle, an
     * accurate result row is only remembered until the inquiry button is pressed, and a quick row
     * is remembered and its full details fetched by id, whose response replaces the quick list
     * with that one vehicle.
     */
    private void refreshVehicleViews(ListView vehicleView, ArrayList<InquiryVehicleModel> list) {//刷新车系
        if (viewType == 0 && vehicleView != historyListView) {
            vinSearchLy.setVisibility(View.GONE);
            searchResultLy.setVisibility(View.VISIBLE);
        }
        VehicleHistoryAdapter adapter = new VehicleHistoryAdapter(mContext);
        vehicleView.setAdapter(adapter);
        adapter.setVehicles(list);
        vehicleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                vehicleView.setItemChecked(position, true);
                InquiryVehicleModel vehicleModel = (InquiryVehicleModel) adapter.getItem(position);
                if (vehicleView == historyListView) {
                    accurateVehicleModel = vehicleModel;
                    accurateVinPath = null; // not the scanned vehicle
                    saveSelectedVehicle(vehicleModel);
                } else if (vehicleView == accurateVehicleLy) {
                    accurateVehicleModel = vehicleModel;
                } else {
                    TabInquiryFragment.this.vehicleModel = vehicleModel;
                    getVehicleResult(TabInquiryFragment.this.vehicleModel.getVehicleId());
                }
            }
        });
    }

    /**
     * HttpUtil is created here, so this must run before any request method is called. With
     * arguments the fragment is in prefilled quick mode and skips loading history and the
     * pending-enquiry alert.
     */
    @Override
    protected void initData() {
        httpUtil = new HttpUtil(mContext, this);
        if (getArguments() != null) {
            submitInquiryModel = getArguments().getParcelable(QuickInquiryActivity.INTENT_PARAMS_SUBMIT_MODEL);
        } else {
            getVehicleHistory();
            getAlertEnquiry();
        }
    }

    /**
     * Checking item2 fires the tab listener, which shows the quick layout and sets viewType to 1
     * before the vehicle list is filled.
     */
    private void refreshQuickInquiryViews() {
        navigationBarView.setVisibility(View.GONE);
        topTabBar.setVisibility(View.GONE);
        topTabBar.check(R.id.item2);
        vehicleModel = new InquiryVehicleModel();
        vehicleModel.setVIN(submitInquiryModel.getVin());
        vehicleModel.setVehicleId(submitInquiryModel.getVehicleId());
        vehicleModel.setBrandName(submitInquiryModel.getBrandName());
        vehicleModel.setSeriesName(submitInquiryModel.getSeriesName());
        vehicleModel.setVehicleName(submitInquiryModel.getVehicleName());
        vehicleModel.setYear("");
        ArrayList<InquiryVehicleModel> list = new ArrayList<>();
        list.add(vehicleModel);
        refreshVehicleViews(quickVehicleLy, list);
        markEdit.setText(submitInquiryModel.getRemark());
        pictureAdapter.setPictures(submitInquiryModel.getImages());
        // imgUrls is replaced by the model's image list, so later additions, deletions and the
        // submit all work on the prefilled pictures.
        imgUrls = submitInquiryModel.getImages();
    }

    /**
     * Called after a successful quick submit; clearCheck also empties qualityType through the
     * radio listener, and the empty list leaves the quick result list blank.
     */
    private void clearQuickInquiryViews() {
        vehicleModel = null;
        quickVinPath = null;
        quickSearchEdit.setText("");
        quickVinCountText.setText("0");
        markEdit.setText("");
        imgUrls.clear();
        pictureAdapter.setPictures(imgUrls);
        qualityRadioGroup.clearCheck();
        refreshVehicleViews(quickVehicleLy, new ArrayList<InquiryVehicleModel>());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manualPickBtn:
            case R.id.manualPickBtn1:
                ChooseVehicleActivity.start((Activity) mContext);
                break;
            case R.id.scanBtn:
            case R.id.scanBtn1:
                OCRHelper.goOCRCamera((Activity) mContext);
                break;
            case R.id.accurateInquiryBtn:
                // The inquiry needs a vehicle picked from the result list first.
                if (accurateVehicleModel == null) {
                    showToast("请选择精准询价的车型");
                    return;
                }
                saveSelectedVehicle(accurateVehicleModel);
                break;
            case R.id.backBtn:
                searchResultLy.setVisibility(View.GONE);
                vinSearchLy.setVisibility(View.VISIBLE);
                break;
            case R.id.quickInquiryBtn:
                // A scanned VIN photo is uploaded first and the first URL returned is sent as
                // vinPic; without a scan the inquiry is sent with no vinPic.
                if (quickVinPath != null) {
                    CommonRequest.uploadImage(mContext, quickVinPath, new CommonRequest.OnMultiImageUploadCompletedListener() {
                        @Override
                        public void onSuccess(int requestCode, ArrayList<String> list) {
                            saveQuickInquiry(list.get(0));
                        }
                    });
                } else {
                    saveQuickInquiry();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Answered under REQUEST_VEHICLE_RESULT with a single vehicle; the progress dialog opened here
     * is closed in OnComplete.
     */
    private void getVehicleResult(String vehicleId) {//查询车型信息
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "GetResultByVehicleId");
        map.put("SessionId", sessionId);
        map.put("vehicleId", vehicleId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_VEHICLE_RESULT, -1);
    }

    /**
     * Answered under REQUEST_VEHICLE_RESULT_BY_VIN with a list of matching vehicles, which may
     * hold several candidates for one VIN.
     */
    private void getVehicleResultByVin(String vin) {//查询车型信息
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "GetVehicleResult");
        map.put("SessionId", sessionId);
        map.put("vin", vin);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_VEHICLE_RESULT_BY_VIN, -1);
    }

    private void getVehicleHistory() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "GetHistoryVehicle");
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_VEHICLE_HISTORY, -1);
    }

    /**
     * Sent without a progress dialog. On success OnSuccess opens AddVehiclePartActivity with the
     * returned orderId and the accurate VIN photo path, which is null unless the vehicle came from
     * a scan.
     */
    private void saveSelectedVehicle(InquiryVehicleModel vehicleModel) {//选定车型到订单
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "SelectVehicle");
        map.put("vehicleId", vehicleModel.getVehicleId());
        map.put("SessionId", sessionId);
        map.put("vin", vehicleModel.getVIN());
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_SAVE_SELECTED_VEHICLE, -1);
    }

    private void saveQuickInquiry() {
        saveQuickInquiry(null);
    }

    /**
     * Stops with a warning when no vehicle id or no quality type is set. Optional fields are added
     * only when present, and the picture URLs are joined with commas: for a and b the loop builds
     * a,b, and the substring drops the trailing comma to give a,b.
     */
    private void saveQuickInquiry(String vinPicPath) {
        if (vehicleModel == null || vehicleModel.getVehicleId() == null) {
            showToast("选择车型");
            return;
        }
        if (qualityType.isEmpty()) {
            showToast("请选择品质类型");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "SaveInstrust");
        map.put("SessionId", sessionId);
        map.put("brandName", vehicleModel.getBrandName());
        map.put("seriesName", vehicleModel.getSeriesName());
        map.put("vehicleName", vehicleModel.getVehicleName());
        map.put("year", vehicleModel.getYear());
        map.put("vin", vehicleModel.getVIN());
        map.put("type", qualityType);
        if (!TextUtils.isEmpty(vinPicPath)) {
            map.put("vinPic", vinPicPath);
        }
        if (vehicleModel.getVehicleId() != null) {
            map.put("vehicleId", vehicleModel.getVehicleId());
        }
        if (imgUrls.size() > 0) {
            String imgs = "";
            for (String url : imgUrls) {
                imgs += url + ",";
            }
            map.put("img", imgs.substring(0, imgs.length() - 1));
        }
        if (!markEdit.getText().toString().isEmpty()) {
            map.put("remark", markEdit.getText().toString());
        }
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_SAVE_QUICK_INQUIRY, -1);
    }

    /**
     * The type value is passed through as given; the pending-enquiry alert sends 1.
     */
    private void deleteEnquiry(String pricingOrderId, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "DeletePricingOrders");
        map.put("SessionId", sessionId);
        map.put("orderId", pricingOrderId);
        map.put("type", type);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_DELETE_ENQUIRY, -1);
    }

    /**
     * Sent silently at start-up; a response with IsAlert true opens showEnquiryAlert.
     */
    private void getAlertEnquiry() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "GetAlertEnquire");
        map.put("SessionId", sessionId);
        httpUtil.get("https://www.parts-shop.example/API/MembersHandler.ashx", map, REQUEST_ALERT_ENQUIRY, -1);
    }

    /**
     * The dialog is shown before setContentView so that the custom layout replaces the content
     * AlertDialog installs when first shown; touches outside cannot dismiss it.
     */
    private void showEnquiryAlert(final AlertEnquiryModel alertEnquiry) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View view = View.inflate(mContext, R.layout.ly_enquiry_alert, null);
        TextView vehicleText = view.findViewById(R.id.vehicleText);
        vehicleText.setText(alertEnquiry.getVehicle());
        dialog.setContentView(view);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button, including close, dismisses first; delete and inspect then act on
                // the enquiry the alert describes.
                dialog.dismiss();
                if (v.getId() == R.id.deleteBtn) {
                    deleteEnquiry(alertEnquiry.getPricingOrderId(), "1");
                } else if (v.getId() == R.id.inspectBtn) {
                    SubmitAccurateInquiryActivity.start(mContext, String.valueOf(alertEnquiry.getOrderId()), alertEnquiry.getPricingOrderId(), null, alertEnquiry.getVehicle());
                }
            }
        };
        view.findViewById(R.id.deleteBtn).setOnClickListener(onClickListener);
        view.findViewById(R.id.inspectBtn).setOnClickListener(onClickListener);
        view.findViewById(R.id.closeBtn).setOnClickListener(onClickListener);
    }

    private void clearVinPath() {
        accurateVinPath = null;
        quickVinPath = null;
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    /**
     * The message from HttpUtil is shown as is; failed requests change no state here.
     */
    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    /**
     * Parsing failures arrive as HiDataException and are handed to
     * DataParser.resolveDataException, so a bad response leaves the current views unchanged.
     */
    @Override
    public void OnSuccess(int requestCode, String result) {
        try {
            switch (requestCode) {
                case REQUEST_VEHICLE_HISTORY:
                    ArrayList<InquiryVehicleModel> vehicles = DataParser.getInquiryVehicles(result);
                    refreshVehicleViews(historyListView, vehicles);
                    break;
                // A successful quick submit opens the enquiry list and then clears the form for
                // the next inquiry.
                case REQUEST_SAVE_QUICK_INQUIRY:
                    DataParser.parseData(result);
                    MyEnquiryListActivity.start(mContext, 2);
                    showToast("询价成功");
                    clearQuickInquiryViews();
                    break;
                // The single vehicle replaces the list of the visible flow and becomes that flow's
                // selection, so it can be submitted without tapping the row.
                case REQUEST_VEHICLE_RESULT:
                    InquiryVehicleModel vehicleModel = new InquiryVehicleModel(DataParser.getJsonData(result));
                    ArrayList<InquiryVehicleModel> list = new ArrayList<>();
                    list.add(vehicleModel);
                    refreshVehicleViews(viewType == 0 ? accurateVehicleLy : quickVehicleLy, list);
                    if (viewType == 0) {
                        accurateVehicleModel = vehicleModel;
                    } else {
                        this.vehicleModel = vehicleModel;
                    }
                    break;
                case REQUEST_SAVE_SELECTED_VEHICLE:
                    // The orderId returned by SelectVehicle identifies the order the parts screen
                    // adds parts to.
                    String orderId = DataParser.parseData(result).optString("orderId");
                    AddVehiclePartActivity.start(mContext, orderId, accurateVinPath);
                    break;
                case REQUEST_ALERT_ENQUIRY://弹窗
                    // The alert only appears when the server sets IsAlert; a missing flag counts
                    // as false.
                    if (DataParser.parseData(result).optBoolean("IsAlert", false)) {
                        showEnquiryAlert(new AlertEnquiryModel(DataParser.getJsonData(result)));
                    }
                    break;
                // Unlike a lookup by id, the VIN results are only listed; the user must tap one to
                // select it.
                case REQUEST_VEHICLE_RESULT_BY_VIN:
                    list = DataParser.getInquiryVehicles(result);
                    refreshVehicleViews(viewType == 0 ? accurateVehicleLy : quickVehicleLy, list);
                    break;
                case REQUEST_DELETE_ENQUIRY:
                    DataParser.parseData(result);
                    showToast("已删除");
                    break;
                default:
                    break;
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(mContext, e);
        }
    }

    /**
     * Closes the progress dialog opened by the request methods.
     */
    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    /**
     * Result code 1 from the OCR camera switches to recognising a picture from the album. A
     * successful scan with a non-blank VIN records the photo path for the visible flow (the
     * accurate tab also shows it in the banner) and looks the VIN up; a blank result opens
     * OCRResultActivity with the photo for manual entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == OCRHelper.REQUEST_OCR && resultCode == 1) {
            OCRHelper.goSmartOCRAlbum((Activity) mContext);
        } else if (requestCode == OCRHelper.REQUEST_OCR && resultCode == Activity.RESULT_OK) {
            String vin = intent.getStringExtra("RecogResult");
            String vinPath = intent.getStringExtra("uploadPicPath");
            if (TextUtils.isEmpty(vin) || vin.trim().isEmpty()) {
                OCRHelper.showOCRResultActivity((Activity) mContext, vinPath);
            } else {
                if (viewType == 0) {
                    bannerImgView.setImageBitmap(BitmapFactory.decodeFile(vinPath));
                    accurateVinPath = vinPath;
                } else {
                    quickVinPath = vinPath;
                }
                getVehicleResultByVin(vin);
            }
        } else if (requestCode == OCRResultActivity.REQUEST_VIN_CODE && resultCode == Activity.RESULT_CANCELED && intent != null) {
            String vin = intent.getStringExtra(OCRResultActivity.VIN_RESULT);
            clearVinPath();
            getVehicleResultByVin(vin);
        } else if (requestCode == REQUEST_VEHICLE_IMAGE) {//车辆配图
            CommonRequest.uploadImage(mContext, intent, new CommonRequest.OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> list) {
                    if (list != null && !list.isEmpty()) {
                        imgUrls.addAll(list);
                        pictureAdapter.setShowAddBtn(imgUrls.size() < 9);
                        pictureAdapter.setPictures(imgUrls);
                    }
                }
            });
        } else if (requestCode == ChooseVehicleActivity.REQUEST_CHOOSE_VEHICLE && intent != null) {
            String vehicleId = intent.getStringExtra(ChooseVehicleActivity.RESULT_VEHICLE_ID);
            // a vehicle picked by hand has no scanned VIN picture
            clearVinPath();
            getVehicleResult(vehicleId);
            if (viewType == 0) {//同步到数据库
                InquiryVehicleModel model = new InquiryVehicleModel();
                model.setVehicleId(vehicleId);
                model.setVIN("");
                saveSelectedVehicle(model);
            }
        }
        // Reached for every result, including request codes this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
