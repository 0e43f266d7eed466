/*
 * Collects a workshop's profile (name, contact, address, region and a door photo) and submits it,
 * then either goes home or offers a gift coupon. Regions come from a bundled JSON resource parsed
 * into three static parallel lists that feed a three-level picker, and the picked province and
 * district ids are kept for the save request. The photo is chosen through an image picker and
 * uploaded in onActivityResult, and its URL must exist before saving. Replies are routed by
 * request code in OnSuccess; a save reply with IsOpenGiftCoupons true opens the coupon dialog,
 * whose claim button sends a second request and then switches the dialog to its go-to-coupons
 * mode.
 */
package com.valsadex.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.RegionModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity implements HttpUtil.HttpEventListener {


    /**
     * REQUEST_GET_COUPON tags an HTTP call for OnSuccess; the two DIALOG values are not request
     * codes but modes passed to showCoupon.
     */
    private final static int REQUEST_GET_COUPON = 964;
    private final static int GET_COUPON_DIALOG = 462;
    private final static int GO_COUPON_DIALOG = 600;

    /**
     * REQUEST_LOGO_IMG is both the image picker's request code and the value onActivityResult
     * checks.
     */
    private static final int REQUEST_SAVE_INFO = 24, REQUEST_LOGO_IMG = 290;

    private EditText workshopEdit, communicatorEdit, addressEdit;

    private TextView provinceTV;

    private ImageView logoImage;

    private OptionsPickerView regionPicker;

    /**
     * Static and shared by every instance, filled by getRegionData: options2Items.get(i) holds the
     * cities of province i and options3Items.get(i).get(j) the districts of city j of that
     * province, so all three stay index-aligned.
     */
    public static ArrayList<RegionModel> options1Items;

    public static ArrayList<ArrayList<RegionModel>> options2Items;

    public static ArrayList<ArrayList<ArrayList<RegionModel>>> options3Items;

    private HttpUtil httpUtil;

    /**
     * Start empty so saveInfo's isEmpty checks reject a form with no region or photo; they become
     * non-empty only through the picker callback and the upload callback.
     */
    private String imageUrl = "", provinceId = "", districtId = "";

    private AlertDialog couponDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
    }

    @Override
    protected void initViews() {
        provinceTV = findViewById(R.id.provinceTV);
        workshopEdit = findViewById(R.id.workshopEdit);
        communicatorEdit = findViewById(R.id.communicatorEdit);
        addressEdit = findViewById(R.id.addressEdit);
        logoImage = findViewById(R.id.logoImg);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // Parses the region resource on every open, replacing the static lists.
        getRegionData(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skipBtn:
                goMain();
                break;
            case R.id.saveBtn:
                saveInfo();
                break;
            case R.id.pickProvince:
                showRegionPicker();
                break;
            case R.id.uploadImg:
                ImagePickerLauncher.selectImage(this, REQUEST_LOGO_IMG, 1);
                break;
        }
    }

    private void saveInfo() {
        String workshop = workshopEdit.getText().toString(),
                communicator = communicatorEdit.getText().toString(),
                address = addressEdit.getText().toString();

        // Text fields and the province are checked before the photo, so a form missing both gets
        // only the fill-in message. districtId is not checked; the picker sets it together with
        // provinceId.
        if (workshop.isEmpty() || communicator.isEmpty() ||
                provinceId.isEmpty() || address.isEmpty()) {
            showToast("信息请填写完整！");
            return;
        } else if (imageUrl.isEmpty()) {
            showToast("请上传图片！");
            return;
        }
        DialogUtil.showProgressDlg(this, "资料提交中...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "SetUserName");
        params.put("CompanyName", workshop); //车间名称
        params.put("RealName", communicator); //联系人
        params.put("DoorPic", imageUrl); //门头照片
        params.put("txtAddress", address); //详细地址
        params.put("TopRegionId", provinceId); //省市
        params.put("RegionId", districtId); //市区
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        httpUtil.get("https://www.shop.example/API/MembersHandler.ashx", params, REQUEST_SAVE_INFO, -1);

    }

    /**
     * Hides the keyboard first so it does not cover the picker. The picker is built once and
     * reused, but its data is reset from the static lists on every show.
     */
    private void showRegionPicker() {
        ViewUtil.hideSoftInput(this);
        if (regionPicker == null) {
            regionPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    RegionModel province = options1Items.get(options1);
                    // Indices follow the aligned static lists. Example: options 1, 0, 2 pick
                    // options1Items[1], its city 0 and that city's district 2, and the label joins
                    // the three names.
                    RegionModel city = options2Items.get(options1).get(options2);
                    RegionModel district = options3Items.get(options1).get(options2).get(options3);
                    provinceTV.setText(province.getPickerViewText() + city.getPickerViewText() + district.getPickerViewText());

                    // Only the province and district ids are kept; the city contributes to the
                    // label alone.
                    provinceId = province.value;
                    districtId = district.value;
                }
            }).setTitleText("城市选择").setContentTextSize(20).setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0, 0).setBgColor(Color.WHITE).setTitleBgColor(Color.LTGRAY)
                    .setTitleColor(Color.BLACK).setCancelColor(Color.BLUE).setSubmitColor(Color.BLUE)
                    .setTextColorCenter(Color.LTGRAY).isRestoreItem(false)
                    .isCenterLabel(false).setOutSideColor(0x00000000)
                    .build();
        }
        regionPicker.setPicker(options1Items, options2Items, options3Items);
        regionPicker.show();
    }

    /**
     * Reads the raw region JSON, strips white space and builds the three aligned lists. On a
     * JSONException the trace is printed and the lists keep whatever had been assigned before the
     * failure.
     */
    public static void getRegionData(final Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.region);
        String jsonString = StringUtil.clearWhiteSpace(in);
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            options1Items = parseChildren(jsonArray);
            options2Items = new ArrayList<>();
            options3Items = new ArrayList<>();
            for (int i = 0; i < options1Items.size(); i++) {
                ArrayList<RegionModel> cities = options1Items.get(i).children;
                options2Items.add(cities);
                ArrayList<ArrayList<RegionModel>> cityDistricts = new ArrayList<>();
                for (int j = 0; j < cities.size(); j++) {
                    cityDistricts.add(cities.get(j).children);
                }
                options3Items.add(cityDistricts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive: each object yields a RegionModel with text, value and its own children; a missing
     * or non-array children key gives null children, which marks the bottom level.
     */
    private static ArrayList<RegionModel> parseChildren(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }
        ArrayList<RegionModel> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            RegionModel model = new RegionModel();
            model.text = object.optString("text");
            model.value = object.optString("value");
            model.children = parseChildren(object.optJSONArray("children"));
            items.add(model);
        }
        return items;
    }

    /**
     * One dialog is reused across calls, but a fresh layout is inflated each time, so listeners
     * from the previous mode never carry over. GET mode wires the button to claim a coupon; any
     * other value swaps the image, wires the button to the coupon page and shows a close button
     * that goes home.
     */
    private void showCoupon(int openFrom) {
        if (couponDialog == null) {
            couponDialog = new AlertDialog.Builder(this).create();
            couponDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            couponDialog.setCancelable(false);
            // Returning true for the back and search keys consumes them, so together with
            // setCancelable(false) the dialog can only be left through its own buttons.
            couponDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK));
                }
            });
            couponDialog.setCanceledOnTouchOutside(false);
        }
        View view = View.inflate(this, R.layout.ly_recieve_coupon, null);
        ImageView gotBtn = view.findViewById(R.id.redpackage_btn), closeBtn = view.findViewById(R.id.closeBtn);
        if (openFrom == GET_COUPON_DIALOG) {
            gotBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCoupon();
                }
            });
        } else {
            gotBtn.setImageResource(R.mipmap.red_packe_result);
            gotBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMyCoupon();
                }
            });
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMain();
                    couponDialog.dismiss();
                }
            });
        }
        // The content view is set after show because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        couponDialog.show();
        couponDialog.setContentView(view);
    }

    private void goMyCoupon() {
        WebViewActivity.start(this, "https://www.shop.example/appshop/MemberCoupons.aspx?usedType=1");
    }

    private void goMain() {
        ExitApplication.getInstance().goHome();
    }

    /**
     * Answered in the REQUEST_GET_COUPON branch of OnSuccess, which switches the dialog to its
     * go-to-coupons mode.
     */
    private void getCoupon() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "getcoupons");
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        httpUtil.get("https://www.shop.example/API/MembersHandler.ashx", params, REQUEST_GET_COUPON, -1);
    }

    @Override
    public void OnTimeOut(int requestType) {

    }

    @Override
    public void OnError(int requestType, int statusCode, String message) {
        showToast(message);
    }

    @Override
    public void OnSuccess(int requestType, String result) {
        try {
            switch (requestType) {
                case REQUEST_SAVE_INFO:
                    JSONObject json = DataParser.parseData(result);
                    // optBoolean yields false when the flag is absent, which takes the
                    // pending-review path and goes straight home.
                    boolean isOpenGiftCoupons = json.optBoolean("IsOpenGiftCoupons");
                    if (isOpenGiftCoupons) {
                        showToast("保存成功");
                        showCoupon(GET_COUPON_DIALOG);
                    } else {
                        showToast("提交成功，等待官方审核，审核结果短信通知");
                        goMain();
                    }
                    break;
                case REQUEST_GET_COUPON:
                    // The parsed object is unused; if parsing throws HiDataException, the dismiss
                    // is skipped, the claim dialog stays open and the message is toasted.
                    DataParser.parseData(result);
                    // Dismissing and then calling showCoupon reuses the same dialog with a newly
                    // inflated layout in the go-to-coupons mode.
                    couponDialog.dismiss();
                    showCoupon(GO_COUPON_DIALOG);
                    break;
            }
        } catch (HiDataException e) {
            showToast(e.Message);
        }
    }

    @Override
    public void OnComplete(int requestType) {
        // Closes the progress dialog opened by saveInfo.
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the picker's result to the uploader; on success only the first URL is kept and
        // displayed, and that URL is what saveInfo sends as DoorPic.
        if (requestCode == REQUEST_LOGO_IMG) {
            CommonRequest.uploadImage(this, data, new CommonRequest.OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> result) {
                    imageUrl = result.get(0);
                    imageLoader.displayImage(imageUrl, logoImage);
                }
            });
        }
    }
}
