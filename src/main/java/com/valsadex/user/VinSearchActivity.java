/*
 * Looks up a VIN and shows the returned values in an expandable list, with the VIN itself added as
 * the first row. A VIN can arrive as an intent extra, be typed and confirmed, or come back from
 * the OCR camera, album or result screen. Typed values and extras pass the isVIN check in
 * searchVin, while OCR results go straight to getVinBackData. getVinBackData also writes the VIN
 * into the edit box, which OnSuccess and saveScreenshot read back. The list can be captured into a
 * cached share image that is saved or shared from the overlay.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valsadex.user.WX.BitmapUtil;
import com.valsadex.user.adapter.VinListAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.VinValueModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.OCRHelper;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyExpandListView;
import com.valsadex.user.view.imageEditor.EditImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class VinSearchActivity extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * The only request code; OnSuccess parses every response as a VIN list without switching on
     * it.
     */
    private static final int REQUEST_VIN_BACK_DATA = 130;
    private EditText vinEdit;

    private ArrayList<VinValueModel> vinList;
    private MyExpandListView listView;
    private VinListAdapter vinListAdapter;
    private View shareLy;
    /**
     * Cached capture of the list view, set back to null when a new non-empty result is shown.
     */
    private Bitmap screenshot;

    public static void start(Context context) {
        // With no VIN extra, initData leaves the form empty and sends nothing.
        start(context, null);
    }

    public static void start(Context context, String vin) {
        Intent starter = new Intent(context, VinSearchActivity.class);
        if (vin != null) {
            starter.putExtra("vin", vin);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_search);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);

        vinListAdapter = new VinListAdapter(this);
        vinListAdapter.setOnClickListener(new VinListAdapter.VinListOnClickListener() {
            @Override
            public void shareButtonOnclick() {
            }
        });
        listView.setAdapter(vinListAdapter);

        vinEdit = findViewById(R.id.vinEdit);
        shareLy = findViewById(R.id.shareLy);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);

        String vin = getIntent().getStringExtra("vin");
        if (vin != null) {
            vinEdit.setText(vin);
            // A VIN passed in is searched at once and goes through the same validation as a typed
            // one.
            searchVin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        httpUtil = null;
        imageLoader = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                OCRHelper.goOCRCamera(this);
                break;
            case R.id.confirmBtn:
                searchVin();
                break;
            case R.id.screenshotBtn:
                if (screenshot == null) {
                    // Captures the list view above the share_bottom image once; later taps reuse
                    // it until a new search result clears it.
                    screenshot = BitmapUtil.pieceTogetherBitmaps(
                            BitmapUtil.createBitmap(listView),
                            BitmapFactory.decodeResource(getResources(), R.mipmap.share_bottom));
                    ImageView shareImgView = shareLy.findViewById(R.id.shareImgView);
                    shareImgView.setImageBitmap(screenshot);
                }
                shareLy.setVisibility(View.VISIBLE);
                break;
            // Save and share sit in the share overlay, which only the screenshot branch makes
            // visible, so the screenshot has been built by then.
            case R.id.saveBtn:
                saveScreenshot();
                showToast("图片保存成功");
                break;
            case R.id.shareBtn:
                ShareDialogActivity.start(this, saveScreenshot());
                break;
            case R.id.closeBtn:
                shareLy.setVisibility(View.GONE);
                break;
        }
    }

    private String saveScreenshot() {
        // The file is named after the VIN in the edit box, e.g. V1 gives screeshotV1, so saving
        // the same VIN again reuses the name.
        String fileName = "screeshot" + vinEdit.getText().toString();
        return EditImageView.saveImage(this, BigPictureActivity.imagePath, fileName, screenshot);
    }

    private void searchVin() {
        // The keyboard is hidden before validation, whichever branch follows.
        ViewUtil.hideSoftInput(VinSearchActivity.this);
        String vin = vinEdit.getText().toString();
        // Empty or invalid input only shows a toast; nothing is requested.
        if (vin.isEmpty() || !StringUtil.isVIN(vin))
            showToast("请输入有效VIN码");
        else getVinBackData(vin);
    }

    private void getVinBackData(@NonNull String vinText) {
        // Writing the VIN back matters for OCR results, so that the prepended first row and the
        // screenshot file name use the recognised VIN.
        vinEdit.setText(vinText);
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "getvins");
        // The VIN is sent under the LevelID key together with action getvins.
        param.put("LevelID", vinText);
        param.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", param, REQUEST_VIN_BACK_DATA, -1);
    }

    @Override
    public void OnTimeOut(int requestCode) {

    }

    @Override
    public void OnError(int requestCode, int errorCode, String msg) {
        showToast(msg);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // An empty list leaves the previous rows and the cached screenshot in place.
            vinList = DataParser.getVinList(response);
            if (!vinList.isEmpty()) {
                // 从输入框里取VIN值
                VinValueModel item = new VinValueModel();
                item.setName("车架号");
                item.setValue(vinEdit.getText().toString());
                // Row zero is built from the edit box, which getVinBackData set to the searched
                // VIN, so the VIN heads the list.
                vinList.add(0, item);

                vinListAdapter.setVinList(vinList);
                screenshot = null; // the next screenshot shows the new list
            }
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Result code 1 from the OCR camera switches to picking a picture from the album.
        if (requestCode == OCRHelper.REQUEST_OCR && resultCode == 1) {
            OCRHelper.goSmartOCRAlbum((Activity) mContext);
        } else if (requestCode == OCRHelper.REQUEST_OCR && resultCode == Activity.RESULT_OK) { // 智能识别VIN
            String result = data.getStringExtra("RecogResult");
            String uploadPicPath = data.getStringExtra("uploadPicPath");
            // A blank recognition result opens the OCR result screen with the uploaded picture
            // instead of searching.
            if (TextUtils.isEmpty(result) || result.trim().isEmpty()) {
                OCRHelper.showOCRResultActivity((Activity) mContext, uploadPicPath);
            } else {
                getVinBackData(result);
            }
        } else if (requestCode == OCRResultActivity.REQUEST_VIN_CODE && resultCode == Activity.RESULT_CANCELED && data != null) {
            // The OCR result screen hands back its VIN with RESULT_CANCELED and data, and that VIN
            // is searched without the isVIN check.
            getVinBackData(data.getStringExtra(OCRResultActivity.VIN_RESULT));
        }
    }
}
