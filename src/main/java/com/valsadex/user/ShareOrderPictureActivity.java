/*
 * Lets the member upload a picture of a parts order and submit it for a red-packet share. Tapping
 * the image view opens an image picker. onActivityResult uploads the chosen image and, on success,
 * keeps the first returned URL in imageUrl and shows it. The share button posts that URL. A
 * non-empty list of ShareOrderModel in the reply opens ShareOrderRedpacketActivity and closes this
 * screen.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valsadex.user.application.AppConfig;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.ShareOrderModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.view.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareOrderPictureActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Serves as the activity request code for the image picker, not as an HTTP request code.
     */
    private static final int REQUEST_ORDER_IMAGE = 354;
    private static final int REQUEST_SHARE_ORDER = 170;

    private ImageView imgView;

    /**
     * Null until an upload succeeds; commitShareOrder refuses to post without it.
     */
    private String imageUrl;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ShareOrderPictureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_order_picture);
    }

    @Override
    protected void initViews() {
        imgView = findViewById(R.id.imgView);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
    }


    private void commitShareOrder() {
        // TextUtils.isEmpty covers both null and an empty string, so a tap before any upload only
        // shows a toast.
        if (TextUtils.isEmpty(imageUrl)) {
            showToast("请上传采购配件货单");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("imageUrl", imageUrl);

        DialogUtil.showProgressDlg(this);

        httpUtil.post(AppConfig.API_AddShareOrder, REQUEST_SHARE_ORDER, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgView:
                ImagePickerLauncher.selectImage(
                        (Activity) mContext,
                        REQUEST_ORDER_IMAGE, 1);
                break;
            case R.id.shareBtn:
                commitShareOrder();
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorString) {
        showToast(errorString);
    }

    @Override
    public void OnSuccess(int requestCode, String data) {
        try {
            // Only REQUEST_SHARE_ORDER is posted through this listener, so the reply is parsed as
            // a share-order list without checking the request code. An empty list leaves the
            // screen open and shows no message.
            ArrayList<ShareOrderModel> orders = DataParser.getSharedOrders(data);

            if (!orders.isEmpty()) {
                ShareOrderRedpacketActivity.start(this, orders);
                finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picker closed without a choice can return no intent, and nothing is uploaded then.
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_ORDER_IMAGE) {
            CommonRequest.uploadImage(mContext, data, new CommonRequest.OnMultiImageUploadCompletedListener() {
                @Override
                public void onSuccess(int currentIndex, ArrayList<String> imageUrls) {
                    // A new upload replaces any earlier URL, so the last image picked is the one
                    // submitted.
                    ShareOrderPictureActivity.this.imageUrl = imageUrls.get(0);
                    ImageLoader.getInstance().displayImage(ShareOrderPictureActivity.this.imageUrl, imgView);
                }
            });
        }
    }
}
