/*
 * Lets the user write a text post with up to nine pictures and send it. Picked images go through
 * CommonRequest.uploadImage, the returned urls are appended to imgUrls, and the picture adapter
 * redraws from that list, showing an add cell after the pictures while fewer than nine are
 * present. sendCircle joins the urls into one comma-separated string and sends it with the text;
 * on success a RefreshEvent carrying REQUEST_SEND_CIRCLE is posted on the default EventBus and the
 * screen closes.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SendFriendCircleActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Also the id carried by the posted RefreshEvent, so listening screens can recognise a new
     * post.
     */
    public static final int REQUEST_SEND_CIRCLE = 101;

    private static final int REQUEST_CIRCLE_IMAGE = 152;

    private EditText circleEdit;

    private MyGridView pictureGrid;

    /**
     * Urls of uploaded pictures in display order; the adapter is given this same list, and its
     * size decides where the add cell sits and how many more pictures may be picked.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();

    private MultiPicturesAdapter pictureAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SendFriendCircleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_friend_circle);
    }

    @Override
    protected void initViews() {

        pictureGrid = findViewById(R.id.imagesGrid);
        circleEdit = findViewById(R.id.circleEdit);

        pictureAdapter = new MultiPicturesAdapter(this);
        pictureAdapter.setShowAddBtn(true);
        pictureGrid.setAdapter(pictureAdapter);

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits just after the last picture, so a tap at position
                // imgUrls.size() opens the picker; with 3 pictures it allows 9 - 3 = 6 more. Taps
                // on pictures do nothing here.
                if (position == imgUrls.size()) {
                    ImagePickerLauncher.selectImage(SendFriendCircleActivity.this, REQUEST_CIRCLE_IMAGE, 9 - imgUrls.size());
                }
            }
        });

        pictureAdapter.setShowDeleteBtn(true);

        pictureAdapter.setOnItemBtnsClickListener(new MultiPicturesAdapter.OnItemBtnsClickListener() {
            @Override
            public void onDeleteBtnClick(int position) {
                // Removing a picture brings the count below nine, so the add cell is shown again.
                imgUrls.remove(position);
                pictureAdapter.setShowAddBtn(true);
                pictureAdapter.setPictures(imgUrls);
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
    }

    private void sendCircle() {
        String circle = circleEdit.getText().toString();
        // Nothing is sent when there is neither text nor a picture, and no message is shown.
        if (imgUrls.isEmpty() && circle.isEmpty()) {
            return;
        }
        String images = "";
        // Each url is followed by a comma, so ["a", "b"] becomes "a,b," and no pictures give an
        // empty string.
        for (String image : imgUrls) {
            images += image + ",";
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "WriteFriendsCircleInfo");
        map.put("Content", circle);
        map.put("pictures", images);
        map.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/API/MembersHandler.ashx", map, REQUEST_SEND_CIRCLE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.sendBtn:
                sendCircle();
                break;
        }
    }

    /**
     * A timeout shows nothing here.
     */
    @Override
    public void OnTimeOut(int requestId) {

    }

    @Override
    public void OnError(int requestId, int status, String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestId, String rs) {
        switch (requestId) {
            case REQUEST_SEND_CIRCLE:
                try {
                    DataParser.parseData(rs);
                    showToast(R.string.send_success);
                    // Screens listening for RefreshEvent learn of the new post; the keyboard is
                    // hidden before this screen closes.
                    EventBus.getDefault().post(new RefreshEvent(REQUEST_SEND_CIRCLE));
                    ViewUtil.hideSoftInput(this);
                    finish();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestId) {
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CIRCLE_IMAGE:
                // The picker result is handed to the upload helper as is; the callback's imgUrls
                // parameter hides the field, hence the qualified
                // SendFriendCircleActivity.this.imgUrls below.
                CommonRequest.uploadImage(this, data, new CommonRequest.OnMultiImageUploadCompletedListener() {
                    @Override
                    public void onSuccess(int requestId, ArrayList<String> imgUrls) {
                        if (imgUrls != null && !imgUrls.isEmpty()) {
                            SendFriendCircleActivity.this.imgUrls.addAll(imgUrls);
                            // The add cell is hidden once nine pictures are present.
                            pictureAdapter.setShowAddBtn(SendFriendCircleActivity.this.imgUrls.size() < 9);
                            pictureAdapter.setPictures(SendFriendCircleActivity.this.imgUrls);
                        }
                    }
                });
                break;
        }
    }
}
