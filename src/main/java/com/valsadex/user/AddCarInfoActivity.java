/*
 * Collects a new vehicle's brand, model or VIN, contact details, mileage, notes, photos,
 * driving-licence image and part names, then submits them in one SaveVehicleInfo request. On
 * start, initData fetches the member's pricing binding and, once that parses, opens the brand
 * picker. The picker, model, OCR and image-upload screens report back through onActivityResult,
 * which fills the shared fields and views. Saving reads the form, validates it, builds the
 * vehicleInfo, recordInfo and recordItems JSON, and sends it. OnSuccess then either finishes or,
 * when the inquiry button started the save, opens the inquiry screen for the returned vehicle id.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.adapter.RepairsPartListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.UserModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.OCRHelper;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCarInfoActivity extends BaseActivity implements HttpUtil
        .HttpEventListener {

    /**
     * Request codes passed to the image picker so onActivityResult can tell the licence upload
     * (one image) from the vehicle photo upload (up to five).
     */
    private static final int PICK_LICENCE_IMG = 61;
    private static final int PICK_CAR_IMGS = 205;
    private EditText vinEdit, contactEdit, cellphoneEdit, licenceEdit, distanceEdit,
            markEdit;
    private ImageView licenceImage;
    private TextView uploadBtn, modelText, brandNameText,
            pickModelBtn;

    private MyGridView partsLayout, imgsGrid;
    private RepairsPartListAdapter partListAdapter;
    private MultiPicturesAdapter picturesAdapter;

    /**
     * Set only from the brand picker's result; saving and model picking both stop with a toast
     * while it is null.
     */
    private AppBrands checkedBrand;
    private UserModel userModel;
    /**
     * Values written into the vehicleInfo and item JSON on save. seriesName and year come from the
     * model picker, the form strings are re-read from the edit texts in saveVehicleInfo, and
     * drivingLicenseUrl is filled after the licence upload succeeds.
     */
    private String seriesName = "", year = "", vin = "", vinUrl = "",
            styleName = "", license = "", contact = "",
            cellphone = "", drivingLicenseUrl = "", fctyType = "不限", mileage = "",
            des = "";
    /**
     * Sent as needNum in the record item; nothing shown here changes it from 1.
     */
    private int needNum = 1;
    private ImageView brandLogoImg;
    /**
     * Set just before saveVehicleInfo, to false by the save button or to true by a confirmed
     * inquiry. OnSuccess reads it to choose between finishing and opening the inquiry screen.
     */
    private boolean isInquiring;

    private static final int REQUEST_USER_INFO = 708;
    private static final int REQUEST_SAVE_VEHICLE_INFO = 585;
    /**
     * Uploaded vehicle photo URLs in upload order; its size sets the remaining picker quota and
     * the ImageUrl key numbering.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * True while the model comes from the manual model picker; pickModel toggles it and onResume
     * resets it when no model text is shown.
     */
    private boolean isManual;

    public static void start(Context context) {
        Intent intent = new Intent(context,
                AddCarInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_car_info);
    }

    @Override
    protected void initViews() {
        partsLayout = findViewById(R.id.partsLayout);
        partListAdapter = new RepairsPartListAdapter(this, false);
        partsLayout.setAdapter(partListAdapter);

        brandLogoImg = findViewById(R.id.brandLogoImg);
        brandNameText = findViewById(R.id.brandNameText);

        vinEdit = findViewById(R.id.vinEdit);
        modelText = findViewById(R.id.modelText);
        pickModelBtn = findViewById(R.id.pickModelBtn);

        contactEdit = findViewById(R.id.contactEdit);
        cellphoneEdit = findViewById(R.id.cellphoneEdit);
        licenceEdit = findViewById(R.id.licenceNumEdit);
        distanceEdit = findViewById(R.id.distanceEdit);
        markEdit = findViewById(R.id.markEdit);
        imgsGrid = findViewById(R.id.imgsLayout);
        licenceImage = findViewById(R.id.licenceImg);

        uploadBtn = findViewById(R.id.uploadBtn);

        picturesAdapter = new MultiPicturesAdapter(this);
        imgsGrid.setAdapter(picturesAdapter);
    }

    @Override
    protected void initData() {
        // The listener is this activity, so every reply comes back to OnSuccess, OnError or
        // OnComplete keyed by the request id.
        httpUtil = new HttpUtil(this, this);

        getUserInfo();
    }

    private void getUserInfo() {
        HashMap<String, Object> params = new HashMap<>();

        // The reply to this request is parsed into userModel, and a successful parse is what opens
        // the brand picker in OnSuccess.
        params.put("action", "BindPricing");
        params.put("SessionId", sessionId);

        // Closed again in OnComplete.
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.carparts-shop.example/API/MembersHandler.ashx", params, REQUEST_USER_INFO, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraBtn:
                OCRHelper.goOCRCamera(AddCarInfoActivity.this);
                break;
            case R.id.pickBrandBtn:
                PickBrandDialogActivity.start(this);
                break;
            case R.id.pickModelBtn:
                pickModel();
                break;
            case R.id.uploadBtn:
                // Limits the picker to the slots left out of five; for example, with 3 photos
                // uploaded it allows 2 more.
                ImagePickerLauncher.selectImage(this, PICK_CAR_IMGS, 5 - imgs
                        .size());
                break;
            case R.id.uploadLicenceBtn:
                ImagePickerLauncher.selectImage(this, PICK_LICENCE_IMG, 1);
                break;
            case R.id.saveBtn:
                isInquiring = false;
                saveVehicleInfo();
                break;
            case R.id.inquiryBtn:
                // Only a positive confirmation marks the save as an inquiry; dismissing the dialog
                // leaves isInquiring unchanged and sends nothing.
                DialogUtil.showConfirmAlertDialog(this, R.string.alert_inquiry_tip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    isInquiring = true;
                                    saveVehicleInfo();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Alternates between opening the model picker and clearing the chosen model. With a brand set,
     * the first tap sets isManual and starts PickModelDialogActivity for the brand id; the next
     * tap clears isManual, and refreshModel empties and hides the model text.
     */
    private void pickModel() {
        if (checkedBrand == null) {
            showToast(R.string.toast_invalid_brand);
            return;
        }

        isManual = !isManual;

        if (isManual) {
            PickModelDialogActivity.start(this, checkedBrand.getId());
        } else {
            refreshModel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the screen returns with no model text, for example after the model picker closed
        // without a choice, the toggle is reset so the next tap on the pick button opens the
        // picker again.
        if (modelText.getText().toString().isEmpty()) {
            isManual = false;
            refreshModel();
        }
    }

    /**
     * Keeps the button label and the model text in step with isManual; emptying the text in the
     * non-manual case is what makes onResume and saveVehicleInfo see no model.
     */
    private void refreshModel() {
        if (isManual) {
            pickModelBtn.setText(R.string.btn_rechoose);
            modelText.setVisibility(View.VISIBLE);
        } else {
            pickModelBtn.setText(R.string.btn_pick_model);
            modelText.setText("");
            modelText.setVisibility(View.GONE);
        }
    }

    private void saveVehicleInfo() {

        // Form values are re-read on every attempt, so edits made after a failed validation are
        // picked up.
        vin = vinEdit.getText().toString();
        contact = contactEdit.getText().toString();
        cellphone = cellphoneEdit.getText().toString();
        license = licenceEdit.getText().toString();
        des = markEdit.getText().toString();
        mileage = distanceEdit.getText().toString();
        String model = modelText.getText().toString();

        if (checkedBrand == null) {
            showToast(R.string.toast_invalid_brand);
            return;
        }

        // At least one identification is required: a typed VIN, a VIN image URL or a picked model
        // text.
        if (vin.isEmpty() && vinUrl.isEmpty() && model.isEmpty()) {
            showToast(R.string.toast_invalid_model);
            return;
        }

        // A VIN is optional, but a non-empty one must pass StringUtil.isVIN.
        if (!StringUtil.isVIN(vin) && !vin.isEmpty()) {
            showToast(R.string.toast_invalid_vin);
            return;
        }

        if (contact.isEmpty()) {
            showToast(R.string.toast_invalid_contact);
            return;
        }

        if (cellphone.isEmpty()) {
            showToast(R.string.toast_invalid_cellphone);
            return;
        }

        // At least one uploaded vehicle photo is required.
        if (imgs.isEmpty()) {
            showToast(R.string.toast_invalid_vehicle_img);
            return;
        }

        JSONObject vehicleInfo = new JSONObject();
        JSONArray recordInfo = new JSONArray();
        JSONArray items = new JSONArray();

        try {
            vehicleInfo.put("BrandId", checkedBrand.getId());
            vehicleInfo.put("BrandName", checkedBrand.getName());
            vehicleInfo.put("seriesName", seriesName);
            vehicleInfo.put("year", year);
            vehicleInfo.put("Vin", vin);
            vehicleInfo.put("VinUrl", vinUrl);
            // The styleName sent is the brand name plus the whole model text. For example, brand
            // "B" with model text "S 2018 T" gives "B S 2018 T", and an empty model leaves "B "
            // with a trailing space.
            vehicleInfo.put("styleName", checkedBrand.getName() + " " + model);
            vehicleInfo.put("License", license);
            vehicleInfo.put("Contact", contact);
            vehicleInfo.put("Cellphone", cellphone);
            vehicleInfo.put("DrivingLicenseUrl", drivingLicenseUrl);

            JSONObject item = new JSONObject();

            item.put("needNum", needNum);
            item.put("fctyType", fctyType);
            item.put("Mileage", mileage);
            item.put("Des", des);
            // Photo keys are numbered from the second photo on: the first is ImageUrl, then
            // ImageUrl2 and ImageUrl3, up to ImageUrl5 for five photos.
            for (int i = 0; i < imgs.size(); i++) {
                item.put("ImageUrl" + (i == 0 ? "" : i + 1), imgs.get(i));
            }

            recordInfo.put(item);

            ArrayList<String> parts = partListAdapter.getParts();

            for (int i = 0; i < parts.size(); i++) {
                // A blank part name stops the whole save before any progress dialog or request is
                // started.
                if (parts.get(i).isEmpty()) {
                    showToast("请填写配件名称");
                    return;
                }
                JSONObject part = new JSONObject();
                part.put("GoodsName", parts.get(i));
                items.put(part);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("action", "SaveVehicleInfo");
        params.put("SessionId", sessionId);
        // The JSON objects go into the map as they are; turning them into request parameters is
        // left to HttpUtil.
        params.put("recordInfo", recordInfo);
        params.put("vehicleInfo", vehicleInfo);
        params.put("recordItems", items);

        DialogUtil.showProgressDlg(this);
        // The reply arrives in OnSuccess under REQUEST_SAVE_VEHICLE_INFO.
        httpUtil.get("https://www.carparts-shop.example/API/MembersHandler.ashx", params, REQUEST_SAVE_VEHICLE_INFO,
                -1);
    }

    @Override
    public void OnError(int requestId, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestId, String data) {
        switch (requestId) {
            case REQUEST_USER_INFO:
                try {
                    // Once the member data parses, the brand picker opens on its own, so a brand
                    // is chosen before the form is filled.
                    userModel = new UserModel(DataParser.parseData(data));
                    PickBrandDialogActivity.start(this);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_SAVE_VEHICLE_INFO:
                try {
                    // If getRecordId throws HiDataException, the navigation, toast and refresh
                    // event below are skipped and the error goes to resolveDataException.
                    int vehicleId = DataParser.getRecordId(data);

                    // An inquiry keeps this screen open and passes the new vehicle id on, while a
                    // plain save closes it. The flag is cleared so a later plain save does not
                    // inquire again.
                    if (isInquiring) {
                        isInquiring = false;
                        InquiryDialogActivity.start(this, vehicleId);
                    } else {
                        finish();
                    }
                    showToast(R.string.save_success);
                    // The event carries this request code as its identifier.
                    EventBus.getDefault().post(new RefreshEvent(REQUEST_SAVE_VEHICLE_INFO));
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestId) {
        // Pairs with the showProgressDlg call made before each request.
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnTimeOut(int requestId) {

    }

    /**
     * Needs checkedBrand to be non-null; it is called only right after a brand result is stored.
     */
    private void refreshBrandView() {
        imageLoader.displayImage(checkedBrand.getImageUrl(), brandLogoImg);
        brandNameText.setText(checkedBrand.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Brand and model results are matched by result code alone, whatever request code launched
        // them, so they are checked before the request-code branches.
        if (resultCode == PickBrandDialogActivity.RESULT_BRAND) {
            checkedBrand = data.getParcelableExtra("INTENT_RESULT_BRAND");

            refreshBrandView();
        } else if (resultCode == PickModelDialogActivity.RESULT_MODEL) {
            seriesName = data.getStringExtra("INTENT_RESULT_SERIES");
            year = data.getStringExtra("INTENT_RESULT_YEAR");
            styleName = data.getStringExtra("INTENT_RESULT_MODEL");
            // The model text joins series, year and style with single spaces; this text being
            // non-empty is what passes the model check in saveVehicleInfo.
            modelText.setText(seriesName + " " + year + " " + styleName);

            refreshModel();
        } else if (requestCode == OCRHelper.REQUEST_OCR) {
            // Result code 1 from the OCR camera switches to album-based recognition.
            if (resultCode == 1) {
                OCRHelper.goSmartOCRAlbum((Activity) mContext);
            } else if (resultCode == Activity.RESULT_OK) {
                String recogResult = data.getStringExtra("RecogResult");      // 识别结果
                String uploadPicPath = data.getStringExtra("uploadPicPath");
                // A non-blank recognised VIN fills the VIN field directly; otherwise the captured
                // picture path is handed to the OCR result screen.
                if (!TextUtils.isEmpty(recogResult) && !recogResult.trim().isEmpty()) {
                    vinEdit.setText(recogResult);
                } else {
                    OCRHelper.showOCRResultActivity((Activity) mContext, uploadPicPath);
                }
            }
        } else if (requestCode == OCRResultActivity.REQUEST_VIN_CODE) {
            /**
             *   SDK 识别完成后跳回，返回 VIN 字符串
             */
            if (resultCode == Activity.RESULT_CANCELED) {
                // This screen returns its VIN with RESULT_CANCELED; the field is filled only when
                // result data is present.
                if (data != null) {
                    String vinResult = data.getStringExtra("VIN_RESULT");
                    vinEdit.setText(vinResult);
                }
            }
        } else if (requestCode == PICK_LICENCE_IMG) {
            CommonRequest.uploadImage(AddCarInfoActivity.this, data, new CommonRequest
                    .OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> urls) {
                    // Only the first URL is used, since the licence picker allows a single image.
                    drivingLicenseUrl = urls.get(0);

                    if (!drivingLicenseUrl.isEmpty()) {
                        licenceImage.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(drivingLicenseUrl, licenceImage);
                    }
                }
            });
        } else if (requestCode == PICK_CAR_IMGS) {
            CommonRequest.uploadImage(AddCarInfoActivity.this, data, new CommonRequest
                    .OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> urls) {
                    // New URLs are appended, so the grid shows earlier and new photos together.
                    imgs.addAll(urls);

                    picturesAdapter.setPictures(imgs);
                    imgsGrid.setVisibility(View.VISIBLE);

                    // Hiding the button at exactly five stops further picks; nothing here shows it
                    // again.
                    if (imgs.size() == 5) {
                        uploadBtn.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Runs after the branches above, so the base class also receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
