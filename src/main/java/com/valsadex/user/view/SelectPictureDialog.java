/*
 * Dialog-styled screen that lets the user take a photo or pick one from the album and returns the
 * chosen image to the activity that started it. Each button checks runtime permissions on Android
 * M and later, then asks PhotoUtils to open the camera or gallery. Activity results are routed
 * back into PhotoUtils, which reports a Uri or a cancel through the listener built in initViews. A
 * picked image finishes the screen with RESULT_OK and the Uri under "selectedImage"; a cancel
 * finishes it without setting a result.
 */
package com.valsadex.user.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

import com.valsadex.user.R;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.rongcloudim.utils.PhotoUtils;

public class SelectPictureDialog extends BaseDialogActivity {
    private PhotoUtils photoUtils;
    /**
     * Photo mode for PhotoUtils, read once when initViews builds photoUtils, so setType only has
     * an effect if it is called before that.
     */
    private int mType;
    @Override
    protected int contentViewResource() {
        return R.layout.dialog_select_picture;
    }

    /**
     * The caller's onActivityResult receives this requestCode, with the Uri in "selectedImage"
     * when a picture was chosen.
     */
    public static void start(Activity activity, int requestCode){
        Intent intent = new Intent(activity, SelectPictureDialog.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请相机权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Camera is checked first and storage second. The missing one is requested
                    // with code 100, and this click returns without opening the camera, so capture
                    // starts only on a tap made once both are granted.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        return;
                    }// 拍照权限是否申请, 注意文件读写的权限的代码
                    else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        return;
                    }
                }

                photoUtils.takePicture(SelectPictureDialog.this);
            }
        });

        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请文件读写权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The album needs storage access only, not the camera.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        return;
                    }
                }

                photoUtils.selectPicture(SelectPictureDialog.this);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created after the listeners are attached, but clicks only arrive after initViews
        // returns, so the handlers above see it set.
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                Intent intent = new Intent();
                intent.putExtra("selectedImage", uri);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onPhotoCancel() {
                finish();
            }
        }, mType);
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only the two photo request codes and 4 are forwarded, letting PhotoUtils finish capture
        // or selection; any other result is ignored here.
        switch (requestCode) {
            case PhotoUtils.REQUEST_TAKE_PHOTO:
            case PhotoUtils.REQUEST_PICK_PHOTO:
            case 4:
                photoUtils.onActivityResult(SelectPictureDialog.this, requestCode, resultCode, data);
                break;
        }

    }
    @Override
    public void onClick(View v) {

    }

    public interface OnSelectPictureListener{
        void onSelectPicture(Uri uri);
    }
}
