/*
 * Shows the detail of one part in one of two modes, chosen in initData by which extra is present:
 * an order part with an order id, or an OE part with an optional list of vehicles. Both modes
 * fetch the detail under the same request code, so OnSuccess builds partDetail in one place and
 * then calls refreshViews, which needs partDetail loaded. In order mode the check box adds or
 * removes the part. Each success posts RefreshEvent 16, which this activity also receives to
 * reload the cart bar, and then refetches the detail so the check state follows the server. A
 * screenshot of the content is cached and dropped whenever new detail arrives.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.WX.BitmapUtil;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.CollisionPartDetailModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.model.OEPartModel;
import com.valsadex.user.model.SimpleVehicleModel;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.CollisionPartsCartView;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.imageEditor.EditImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VehiclePartDetailActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Request codes handed to HttpUtil and given back to the listener callbacks, where OnSuccess
     * switches on them; they must all differ so each response reaches its own branch.
     */
    private static final int REQUEST_PART_DETAIL = 928;
    private static final int REQUEST_SELECT_PARTS = 658;
    private static final int REQUEST_ADD_PART = 723;
    private static final int REQUEST_DELETE_PART = 135;

    private ScrollView scrollView;
    private View shareLy;
    private ImageView imgView, brandImgView;
    private TextView nameText, oeText, quantityText, originNameText, partRemarkText
            , priceText, priceText0, priceText1, priceText2, priceText3, priceText4, priceText5, positionText;
    private CheckedTextView checkBox;
    private TextView brandText, vehicleText, countText;
    private CollisionPartsCartView cartBar;
    /**
     * Cached share image, built on the first screenshot tap and reused until a new detail response
     * sets it back to null.
     */
    private Bitmap screenshot;

    private String orderId;
    /**
     * part and oePart select the mode; initData, refreshViews and saveScreenshot all test part
     * first, so if both extras were set, order mode wins.
     */
    private InquiryPartModel part;
    private OEPartModel oePart;
    /**
     * Filled only by a detail response; refreshViews, deletePart and the enlarge-picture click
     * read it.
     */
    private CollisionPartDetailModel partDetail;
    /**
     * Vehicles for the OE part; null when the caller passed none, which keeps the count link
     * hidden and without a listener.
     */
    private ArrayList<SimpleVehicleModel> vehicles;

    /**
     * Order-mode entry: the order id and part go into extras under the keys initData reads back.
     */
    public static void start(Context context, @NonNull String orderId, @NonNull InquiryPartModel part) {
        Intent starter = new Intent(context, VehiclePartDetailActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("part", part);
        context.startActivity(starter);
    }

    /**
     * OE-mode entry; vehicles is only put when non-null, so getParcelableArrayListExtra later
     * returns null and the count link stays hidden.
     */
    public static void start(Context context, @NonNull OEPartModel part, ArrayList<SimpleVehicleModel> vehicles) {
        Intent starter = new Intent(context, VehiclePartDetailActivity.class);
        starter.putExtra("oePart", part);
        if (vehicles != null) starter.putExtra("vehicles", vehicles);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_part_detail);
        // Registered here and unregistered in onDestroy, so the RefreshEvent subscriber only
        // receives events while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The cached bitmap is recycled only when the activity is really finishing, not when it is
        // destroyed and recreated for a configuration change.
        if (this.isFinishing()) {
            if (this.screenshot != null && !this.screenshot.isRecycled())
                this.screenshot.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        scrollView = findViewById(R.id.scrollView);
        shareLy = findViewById(R.id.shareLy);
        imgView = findViewById(R.id.imgView);
        nameText = findViewById(R.id.nameText);
        // Clears any compound drawables the layout puts on the name label.
        nameText.setCompoundDrawables(null, null, null, null);
        oeText = findViewById(R.id.oeText);
        quantityText = findViewById(R.id.qualityLabel);
        positionText = findViewById(R.id.orderNoText);
        checkBox = findViewById(R.id.checkBox);
        originNameText = findViewById(R.id.originNameText);
        partRemarkText = findViewById(R.id.partRemarkText);
        priceText = findViewById(R.id.priceText);

        priceText0 = findViewById(R.id.priceText0);
        priceText1 = findViewById(R.id.priceText1);
        priceText2 = findViewById(R.id.priceText2);
        priceText3 = findViewById(R.id.priceText3);
        priceText4 = findViewById(R.id.priceText4);
        priceText5 = findViewById(R.id.priceText5);

        cartBar = findViewById(R.id.cartBar);
        // refreshViews sets the order id again once detail arrives, so the cart bar ends up with
        // the id read in initData.
        cartBar.setOrderId(orderId);

        brandImgView = findViewById(R.id.brandImgView);
        brandText = findViewById(R.id.brandText);
        vehicleText = findViewById(R.id.vehicleText);
        countText = findViewById(R.id.countText);

        TextView copyBtn = findViewById(R.id.copyBtn);
        copyBtn.setVisibility(View.VISIBLE);
        copyBtn.setOnClickListener(this);

        findViewById(R.id.remarkText).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // Whichever of part or oePart is non-null decides the mode below; if neither is, no
        // request is sent and the screen stays unfilled.
        part = getIntent().getParcelableExtra("part");
        orderId = getIntent().getStringExtra("orderId");
        oePart = getIntent().getParcelableExtra("oePart");
        vehicles = getIntent().getParcelableArrayListExtra("vehicles");

        if (part != null) {
            cartBar.setVisibility(View.VISIBLE);
            // 100 dp of bottom padding keeps the end of the scrolled content reachable above the
            // now visible cart bar.
            scrollView.setPadding(0, 0, 0, ViewUtil.dpToPx(this, 100.0F));
            getPartDetail();
            // Both requests go out together; each one shows the progress dialog, and OnComplete
            // closes it once per request.
            getVehicleData();
        } else if (oePart != null) {
            // OE mode shows no assembly quantity and has no cart, so the quantity label and the
            // add/remove check box are hidden.
            quantityText.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            getOePartDetail();
        }
    }

    private void getPartDetail() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("SessionId", sessionId);
        param.put("orderId", orderId);
        // The part is identified by its OE id, its OE code and its original name, all taken from
        // the inquiry part.
        param.put("oeId", part.getOeId());
        param.put("oe", part.getOe());
        param.put("oeName", part.getOeName());

        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/api/CollisionPart/getCollisionPartDetail", param, REQUEST_PART_DETAIL, -1);
    }

    private void getOePartDetail() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("SessionId", sessionId);
        // The request is keyed by vehicle as well as OE id; onActivityResult changes amVehicleId
        // and calls this again to refetch the detail for another vehicle.
        param.put("amVehicleId", oePart.getAmVehicleId());
        param.put("oeId", oePart.getOeId());

        DialogUtil.showProgressDlg(this);
        // Uses REQUEST_PART_DETAIL, the same code as getPartDetail, so one OnSuccess branch parses
        // either response into partDetail.
        httpUtil.get("https://www.autoparts.example/api/OESearch/getOEPartDetail", param, REQUEST_PART_DETAIL, -1);
    }

    private void addPart(InquiryPartModel part) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("stdPartName", part.getStdPartName());
        param.put("orderId", orderId);
        // oe and oeId are sent only when present, while the name, remark and quantity are always
        // put, even if null.
        if (part.getOe() != null) param.put("oe", part.getOe());
        if (part.getOeId() != null) param.put("oeId", part.getOeId());
        param.put("partRemark", part.getPartRemark());
        param.put("quantity", part.getPartNum());

        DialogUtil.showProgressDlg(this);
        // Unlike the GETs, which pass the sessionId field as a parameter, the posts take the
        // session id from Preferences and put it in the query string.
        String url = "https://www.autoparts.example/api/CollisionPart/AddPart" + "?SessionId=" + Preferences.getUserInfo().getSessionId();
        httpUtil.post(url, REQUEST_ADD_PART, param);
    }

    private void deletePart() {
        HashMap<String, Object> param = new HashMap<>();
        // The item id comes from the loaded detail; this is only reached from the check box, whose
        // listener refreshViews attaches after partDetail is set.
        param.put("", partDetail.getItemId());
        DialogUtil.showProgressDlg(this);
        String url = "https://www.autoparts.example/api/CollisionPart/DeletePart" + "?SessionId=" + Preferences.getUserInfo().getSessionId() +
                "&orderId=" + orderId;
        httpUtil.post(url, REQUEST_DELETE_PART, param);
    }

    public void getVehicleData() {
        // Only order mode has an order whose chosen vehicle can be looked up; with no order id,
        // nothing is requested.
        if (orderId == null) return;
        HashMap<String, Object> param = new HashMap<>();
        param.put("orderId", orderId);
        param.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        // OnSuccess reads the SelectVehicle object of this response to fill the brand and vehicle
        // header.
        httpUtil.get("https://www.autoparts.example/api/CollisionPart/GetSelectParts", param, REQUEST_SELECT_PARTS, -1);
    }

    /**
     * Precondition: partDetail must be non-null, because the shared lines at the end read it in
     * both modes; the detail-response branch is the only caller.
     */
    private void refreshViews() {
        if (part != null) {
            nameText.setText(part.getStdPartName());
            oeText.setText(part.getOe());
            quantityText.setText("装配数量：" + part.getPartNum());
            originNameText.setText(part.getOeName());
            partRemarkText.setText(part.getPartRemark());

            cartBar.setOrderId(orderId);
            // Checked means the server reports this part as selected; because the listener is
            // attached only here, the box cannot act before the detail has loaded.
            checkBox.setChecked(partDetail.isSelect());
            checkBox.setOnClickListener(this);

            positionText.setVisibility(View.VISIBLE);
            positionText.setText("位置号：" + partDetail.getOrderNo());

            ImageLoader.getInstance().displayImage(part.getPicUrl(), brandImgView);
        } else if (oePart != null) {
            nameText.setText(oePart.getStdPartName());
            oeText.setText(oePart.getOe());
            originNameText.setText(oePart.getOeName());
            partRemarkText.setText(oePart.getPartRemark());

            ImageLoader.getInstance().displayImage(oePart.getIconUrl(), brandImgView);
            brandText.setText(oePart.getAmBrandName());
            vehicleText.setText(oePart.getAmVehicleName());
            // The vehicle count link is shown only when a vehicle list was passed to start.
            if (vehicles != null) {
                countText.setOnClickListener(this);
                countText.setVisibility(View.VISIBLE);
            }

            positionText.setVisibility(View.GONE);
        }
        // Uses the imageLoader field inherited from BaseActivity, unlike the
        // ImageLoader.getInstance calls above.
        imageLoader.displayImage(partDetail.getPicUrl(), imgView);

        priceText.setVisibility(View.VISIBLE);
        // The labelled line and priceText0 both show the guide price; priceText1 to priceText5
        // show the five market-price fields of the detail.
        priceText.setText("4S店参考价：¥" + partDetail.getGuidePrice());

        priceText0.setText("¥" + partDetail.getGuidePrice());
        priceText1.setText("¥" + partDetail.getMarketPriceHb());
        priceText2.setText("¥" + partDetail.getMarketPriceHn());
        priceText3.setText("¥" + partDetail.getMarketPriceHd());
        priceText4.setText("¥" + partDetail.getMarketPriceXb());
        priceText5.setText("¥" + partDetail.getMarketPriceDb());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgView:
            case R.id.scaleBtn:
                // Both the picture and the scale button open the detail picture full size, titled
                // with the part name on screen.
                BigPictureActivity.start(this, partDetail.getPicUrl(), nameText.getText().toString());
                break;
            case R.id.copyBtn:
                ClipboardHelper.copyText(VehiclePartDetailActivity.this, oeText);
                break;
            case R.id.screenshotBtn:
                // Composites the content view above the share_bottom image once and keeps the
                // result; later taps only reshow the overlay until new detail clears the cache.
                if (screenshot == null) {
                    screenshot = BitmapUtil.pieceTogetherBitmaps(
                            BitmapUtil.createBitmap(findViewById(R.id.contentView)),
                            BitmapFactory.decodeResource(getResources(), R.mipmap.share_bottom));
                    ImageView shareImgView = shareLy.findViewById(R.id.shareImgView);
                    shareImgView.setImageBitmap(screenshot);
                }
                shareLy.setVisibility(View.VISIBLE);
                break;
            case R.id.saveBtn:
                // Save and share are buttons on the share overlay, and only the screenshot branch
                // makes the overlay visible, so the bitmap exists by then.
                saveScreenshot();
                showToast("图片保存成功");
                break;
            case R.id.shareBtn:
                // Opens the share dialog with the path that saveImage returns.
                ShareDialogActivity.start(this, saveScreenshot());
                break;
            case R.id.closeBtn:
                shareLy.setVisibility(View.GONE);
                break;
            case R.id.checkBox:
                // CheckedTextView does not toggle itself, so isChecked still holds the server
                // state: a selected part is removed and an unselected one is added, and either
                // success refetches the detail, which updates the box.
                if (checkBox.isChecked()) deletePart();
                else addPart(part);
                break;
            case R.id.countText:
                OEVehiclesDialogActivity.start(this, vehicles);
                break;
        }
    }

    private String saveScreenshot() {
        // The file is named after the OE id of the model that is set, e.g. OE id 123 gives
        // screeshot123, so saving the same part again reuses the name.
        String fileName = "screeshot" + (part != null ? part.getOeId() : oePart.getOeId());
        return EditImageView.saveImage(this, BigPictureActivity.imagePath, fileName, screenshot);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String msg) {
        showToast(msg);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        switch (requestCode) {
            case REQUEST_PART_DETAIL:
                try {
                    partDetail = new CollisionPartDetailModel(DataParser.getJsonData(response));
                    refreshViews();
                    // Cleared after the views change, so the next capture is not a stale one.
                    screenshot = null; // the next screenshot shows the new detail
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_SELECT_PARTS:
                try {
                    // Only the SelectVehicle object of the response is parsed, and it fills the
                    // header with the order's vehicle name, brand and icon.
                    InquiryVehicleModel vehicle = new InquiryVehicleModel(DataParser.getJsonData(response, "SelectVehicle"));
                    vehicleText.setText(vehicle.getVehicleName());

                    brandText.setText(vehicle.getBrandName());
                    ImageLoader.getInstance().displayImage(vehicle.getIconUrl(), brandImgView);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_ADD_PART:
                try {
                    // Called for its check: a HiDataException skips both the event and the
                    // refetch.
                    DataParser.parseData(response);
                    // Code 16 tells subscribers, this activity included, to reload; here onEvent
                    // reloads the cart bar.
                    EventBus.getDefault().post(new RefreshEvent(16));
                    // Refetching the detail brings back the new select state for the check box.
                    getPartDetail();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
            case REQUEST_DELETE_PART:
                try {
                    DataParser.parseData(response);
                    // Same follow-up as after adding: announce the change, then refetch the
                    // detail.
                    EventBus.getDefault().post(new RefreshEvent(16));
                    getPartDetail();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Runs for every request code and closes the dialog that the request opened.
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The vehicle chooser returns a SimpleVehicleModel under the key vehicle; the OE part is
        // switched to that vehicle and its detail is fetched again.
        if (requestCode == OEVehiclesDialogActivity.REQUEST_VEHICLE && resultCode == Activity.RESULT_OK) {
            SimpleVehicleModel vehicle = data.getParcelableExtra("vehicle");
            oePart.setAmVehicleId(vehicle.getAmVehicleId());
            oePart.setAmVehicleName(vehicle.getAmVehicleName());
            getOePartDetail();
        }
    }

    /**
     * Delivered on the main thread because it touches the cart bar view; any code other than 16 is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        // 16: cart bar needs reloading
        switch (event.requestCode) {
            case 16:
                cartBar.getData();
                break;
        }
    }
}
