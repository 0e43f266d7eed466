/*
 * Collects a listing form, validates it and posts it to the server after the user confirms. The
 * form holds a cover image, name, brand, vehicle, description, a price or a negotiable flag, a
 * phone number, an SMS code and up to nine extra photos. Subclasses can swap the layout, the type
 * code and the label, and add fields through putFields. Image and vehicle picks come back through
 * onActivityResult, which uploads the images or looks up the vehicle. Every request goes through
 * the one HttpUtil made in initData, and its replies are routed by request code to OnSuccess.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.base.BaseFragment;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.SendVerifyCodeButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabReleaseSecondPartFragment extends BaseFragment implements HttpUtil.HttpEventListener {
    /**
     * The picker codes (icon, image) are matched in onActivityResult and the HTTP codes (send
     * code, add) in OnSuccess; the vehicle lookup uses the bare literal 559 on both sides instead.
     */
    private static final int REQUEST_CAR_ICON = 145, REQUEST_CAR_IMAGE = 79, REQUEST_SEND_CODE = 172, REQUEST_ADD_SECOND_HAND_CAR = 81;
    private EditText brandEdit, nameEdit, vehicleEdit, descriptionEdit, priceEdit, phoneEdit, codeEdit;
    /**
     * iconUrl is set only when the cover upload succeeds and is required before release; brandId
     * comes from the vehicle chooser result and is sent only when present.
     */
    private String iconUrl, brandId;
    private ImageView iconImgView;
    private CheckBox checkBox;
    private MyGridView pictureGrid;
    /**
     * Holds the uploaded photo URLs in display order. The adapter is refreshed from this list
     * after each add or delete, and its size sets where the add tile sits and how many more images
     * may be picked, with a cap of 9.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();
    private SendVerifyCodeButton codeBtn;
    private MultiPicturesAdapter pictureAdapter;
    /**
     * Mirrors the checkbox. When true, price is neither required nor sent.
     */
    private boolean isFaceToFace = false;

    /**
     * Filled by the vehicle lookup reply; its id is sent as vehicleId on release.
     */
    private InquiryVehicleModel vehicleModel;

    protected int layoutResource() {
        return R.layout.tab_release_second_part_fragment;
    }

    protected String type() {
        return "1";
    }

    protected String typeName() {
        return "拆车件";
    }

    /** 另有字段的页（事故车、二手车）在此填入参数；缺少时提示并返回 false */
    protected boolean putFields(Map<String, Object> paramMap) {
        // Runs last, after all common fields are in the map, so an override may also overwrite
        // them.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from layoutResource. A subclass layout must keep every id that
        // initViews looks up.
        View view = inflater.inflate(layoutResource(), null, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        brandEdit = view.findViewById(R.id.brandEdit);
        nameEdit = view.findViewById(R.id.nameEdit);
        iconImgView = view.findViewById(R.id.iconImgView);
        vehicleEdit = view.findViewById(R.id.vehicleEdit);
        descriptionEdit = view.findViewById(R.id.descriptionEdit);
        priceEdit = view.findViewById(R.id.priceEdit);
        phoneEdit = view.findViewById(R.id.phoneEdit);
        codeEdit = view.findViewById(R.id.codeEdit);
        checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFaceToFace = isChecked;
            }
        });
        pictureGrid = view.findViewById(R.id.imagesGrid);
        pictureAdapter = new MultiPicturesAdapter(mContext);
        pictureAdapter.setShowAddBtn(true);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the add tile shown it follows the photos, at index imgUrls.size(). For
                // example, with 3 photos the tile is at 3 and the picker allows up to 9 - 3 = 6
                // more. Taps on photos do nothing.
                if (position == imgUrls.size()) {
                    ImagePickerLauncher.selectImage((Activity) mContext, REQUEST_CAR_IMAGE, 9 - imgUrls.size());
                }
            }
        });
        pictureAdapter.setShowDeleteBtn(true);
        pictureAdapter.setOnItemBtnsClickListener(new MultiPicturesAdapter.OnItemBtnsClickListener() {
            @Override
            public void onDeleteBtnClick(int position) {
                // After a removal the count is below 9, so the add tile is always shown again.
                imgUrls.remove(position);
                pictureAdapter.setShowAddBtn(true);
                pictureAdapter.setPictures(imgUrls);
            }
        });
        // All clickable views go to the private onClick switch, which tells them apart by view id.
        view.findViewById(R.id.saveBtn).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.releaseBtn).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.chooseBtn).setOnClickListener(v -> onClick(v));
        view.findViewById(R.id.verifyCodeBtn).setOnClickListener(v -> onClick(v));
        // This is the same view as verifyCodeBtn, kept so the countdown can start once the SMS is
        // sent.
        codeBtn = view.findViewById(R.id.verifyCodeBtn);
        codeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        vehicleEdit.setOnClickListener(v -> onClick(v));
        iconImgView.setOnClickListener(v -> onClick(v));
    }

    @Override
    protected void initData() {
        // Passes this fragment as listener so replies reach OnTimeOut, OnError, OnSuccess and
        // OnComplete. It must exist before any request is sent.
        httpUtil = new HttpUtil(mContext, this);
    }

    /**
     * Request code 559 routes the reply to the branch in OnSuccess that fills the vehicle and
     * brand fields.
     */
    private void getVehicleResult(String vehicleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "GetResultByVehicleId");
        params.put("SessionId", sessionId);
        params.put("vehicleId", vehicleId);
        DialogUtil.showProgressDlg(mContext);
        httpUtil.get("https://www.api-host.example/API/MembersHandler.ashx", params, 559, -1);
    }

    private void releaseCarInfo() {
        // Checks run in form order and stop at the first failure with a toast, so the user sees
        // one problem at a time.
        if (TextUtils.isEmpty(iconUrl)) {
            showToast("请添加首页展示图");
            return;
        }
        String name = nameEdit.getText().toString();
        if (name.trim().isEmpty()) {
            showToast("请输入" + typeName() + "名称");
            return;
        }
        String brand = brandEdit.getText().toString();
        if (brand.trim().isEmpty()) {
            showToast("请输入品牌");
            return;
        }
        String vehicle = vehicleEdit.getText().toString();
        if (vehicle.trim().isEmpty()) {
            showToast("请输入车型");
            return;
        }
        String description = descriptionEdit.getText().toString();
        if (description.trim().isEmpty()) {
            showToast("请输入商品描述");
            return;
        }
        String price = priceEdit.getText().toString();
        // Price may be blank only when negotiable is ticked.
        if (price.trim().isEmpty() && isFaceToFace == false) {
            showToast("请输入价格或选择电议");
            return;
        }
        // The phone is trimmed before both the check and the send. Other text is checked trimmed
        // but sent as typed.
        String phone = phoneEdit.getText().toString().trim();
        if (!StringUtil.isMobileNo(phone)) {
            showToast("请输入有效电话号码");
            return;
        }
        String code = codeEdit.getText().toString();
        if (code.isEmpty()) {
            showToast("请输入验证码");
            return;
        }
        // The map is built only after every check passes.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type", type());
        paramMap.put("logo", iconUrl);
        paramMap.put("name", name);
        paramMap.put("brandName", brand);
        paramMap.put("vehicleName", vehicle);
        paramMap.put("description", description);
        paramMap.put("cellphone", phone);
        paramMap.put("VerifyCode", code);
        paramMap.put("isNegotiable", isFaceToFace);
        // A negotiable listing sends no price key at all.
        if (isFaceToFace == false) {
            paramMap.put("price", price);
        }
        if (brandId != null) {
            paramMap.put("brandId", brandId);
        }
        if (vehicleModel != null) {
            paramMap.put("vehicleId", vehicleModel.getVehicleId());
        }
        if (imgUrls != null) {
            // Joins the URLs with a trailing comma. For example, ["a","b"] becomes "a,b,", and an
            // empty list sends "".
            String images = "";
            for (int i = 0; i < imgUrls.size(); i++) {
                images += imgUrls.get(i) + ",";
            }
            paramMap.put("images", images);
        }
        if (!putFields(paramMap)) {
            return;
        }
        // Nothing is posted until the user confirms. The listener captures paramMap, and the
        // session id travels in the query string.
        DialogUtil.showConfirmAlertDialog(mContext, "确认发布当前" + typeName() + "吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.showProgressDlg(mContext);
                httpUtil.post("https://www.api-host.example/api/SendSecondHandCar/addSecondHandCar?SessionId=" + sessionId,
                        REQUEST_ADD_SECOND_HAND_CAR, paramMap);
            }
        });
    }

    /**
     * Uses the same phone check as release. The phone goes in the query string and the body is
     * null.
     */
    private void sendCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!StringUtil.isMobileNo(phone)) {
            showToast("请输入有效电话号码");
            return;
        }
        DialogUtil.showProgressDlg(mContext);
        httpUtil.post("https://www.api-host.example/api/SendSecondHandCar/sendSecondHandCarPhoneCode?SessionId=" + sessionId
                + "&cellphone=" + phone, REQUEST_SEND_CODE, null);
    }

    /**
     * Dispatches on view id. saveBtn only closes the host activity and submits nothing.
     */
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.chooseBtn:
                // The chooser's result returns as REQUEST_CHOOSE_VEHICLE in onActivityResult.
                ChooseVehicleActivity.start((Activity) mContext);
                break;
            case R.id.verifyCodeBtn:
                sendCode();
                break;
            case R.id.iconImgView:
                ImagePickerLauncher.selectImage((Activity) mContext, REQUEST_CAR_ICON, 1);
                break;
            case R.id.saveBtn:
                ((Activity) mContext).finish();
                break;
            case R.id.releaseBtn:
                releaseCarInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        // Shown for any request, whatever its code.
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String result) {
        // Each branch parses the reply. A HiDataException is handed to
        // DataParser.resolveDataException instead of updating the form.
        switch (requestCode) {
            case 559:
                try {
                    // Overwrites whatever the user typed in the vehicle and brand fields with the
                    // server's values.
                    vehicleModel = new InquiryVehicleModel(DataParser.getJsonData(result));
                    vehicleEdit.setText(vehicleModel.getVehicleName());
                    brandEdit.setText(vehicleModel.getBrandName());
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mContext, e);
                }
                break;
            case REQUEST_SEND_CODE:
                try {
                    DataParser.parseData(result);
                    showToast("验证码已发送，请注意查收");
                    // The button is disabled before its countdown starts, so the code cannot be
                    // re-sent during the countdown.
                    codeBtn.setEnabled(false);
                    codeBtn.countDown();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mContext, e);
                }
                break;
            case REQUEST_ADD_SECOND_HAND_CAR:
                try {
                    DataParser.parseData(result);
                    // Closes the host activity once the listing is accepted.
                    showToast(typeName() + "已发布");
                    ((Activity) mContext).finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(mContext, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Runs for every request code, so it closes the progress dialog shown before each lookup,
        // code send or release.
        DialogUtil.closeProgressDlg();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when no data comes back. resultCode is never checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAR_IMAGE:
                // Uploads the picked images and appends the returned URLs. The add tile is hidden
                // once the count reaches 9, for example 6 existing plus 3 new.
                CommonRequest.uploadImage(mContext, data, new CommonRequest.OnMultiImageUploadCompletedListener() {
                    @Override
                    public void onSuccess(int requestCode, ArrayList<String> urls) {
                        if (urls != null && !urls.isEmpty()) {
                            imgUrls.addAll(urls);
                            pictureAdapter.setShowAddBtn(imgUrls.size() < 9);
                            pictureAdapter.setPictures(imgUrls);
                        }
                    }
                });
                break;
            case REQUEST_CAR_ICON:
                CommonRequest.uploadImage(mContext, data, new CommonRequest.OnMultiImageUploadCompletedListener() {
                    @Override
                    public void onSuccess(int requestCode, ArrayList<String> urls) {
                        // Takes the first returned URL as the cover and shows it in the icon view.
                        iconUrl = urls.get(0);
                        ImageLoader.getInstance().displayImage(iconUrl, iconImgView);
                    }
                });
                break;
            case ChooseVehicleActivity.REQUEST_CHOOSE_VEHICLE:
                // brandId is kept for release, while vehicleId is only used to fetch names for the
                // text fields and the model.
                String vehicleId = data.getStringExtra("vehicleId");
                brandId = data.getStringExtra("brandId");
                getVehicleResult(vehicleId);
                break;
        }
    }
}
