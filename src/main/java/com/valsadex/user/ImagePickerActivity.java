/*
 * Shows a two-entry action sheet that gets images either from a gallery picker or from the camera
 * and returns them through setResult. Tapping position 1 sets isCamera and starts a capture
 * through PhotoUtils, while position 0 opens Matisse capped at maxCount. Both paths come back
 * through onActivityResult: a successful picker result is handed to the caller unchanged, and
 * camera request codes are passed to photoUtils, whose listener wraps the single uri in a list and
 * finishes. Permission callbacks go first to PermissionHelper, and a denial makes it request them
 * again.
 */
package com.valsadex.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.rongcloudim.utils.PhotoUtils;
import com.valsadex.user.utils.PermissionHelper;
import com.valsadex.user.utils.PermissionInterface;
import com.valsadex.user.view.MyGridView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;

public class ImagePickerActivity extends BaseDialogActivity implements PermissionInterface {

    /**
     * Entry order matters: onItemClick treats position 1 as the camera, so the camera label must
     * stay second.
     */
    private String[] list = new String[]{"相册", "拍照"};
    private PermissionHelper mPermissionHelper;
    public static final String INTENT_RESULT_IMAGES = "android.intent.extra.RETURN_RESULT";
    private static final String INTENT_PARAMS_MAX_COUNT = "maxCount";
    /**
     * Request code for the Matisse picker; onActivityResult forwards a picker result to the caller
     * only when it carries this code and RESULT_OK.
     */
    private static final int REQUEST_IMAGE = 732;
    private MyGridView gridView;
    private int maxCount;

    private boolean isCamera;
    private PhotoUtils photoUtils;

    /**
     * 打开选择图片页，支持选择多张图片
     * @param activity activity
     * @param requestCode {@link Activity#startActivityForResult(Intent, int)}
     * @param maxCount 最多支持选择图片数量
     */
    public static void start(Activity activity, int requestCode, int maxCount){
        Intent intent = new Intent(activity,ImagePickerActivity.class);
        // A count of zero or less becomes 1, so 0 or -3 both allow one image and 9 stays 9.
        intent.putExtra(INTENT_PARAMS_MAX_COUNT , maxCount <= 0 ? 1 : maxCount);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_action_sheet_dialog;
    }

    @Override
    protected void initViews() {
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set on every tap, so choicePhotoWrapper always sees the latest choice.
                isCamera = position == 1;
                choicePhotoWrapper();
            }
        });
    }

    @Override
    protected void initData() {
        gridView.setAdapter(new Adapter());
        mPermissionHelper = new PermissionHelper(this, this);
        // Falls back to 1 when the extra is missing, matching the floor that start applies.
        maxCount = getIntent().getIntExtra(INTENT_PARAMS_MAX_COUNT,1);
        // The helper is built with the sheet and reused, so the result listener and its request
        // code 6002 stay the same across taps, and a sheet recreated while the camera is open has it.
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                Intent intent = new Intent();
                ArrayList<String> photoUris = new ArrayList<>();
                // A single-element list, so a camera result has the same list shape as a
                // multi-image selection; onPhotoCancel does nothing and the sheet stays open.
                photoUris.add(uri.toString());
                intent.putStringArrayListExtra("extra_result_selection_path", photoUris);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onPhotoCancel() {

            }
        }, 6002);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
        }
    }

    private void choicePhotoWrapper() {
        if(isCamera) {
            // Before each capture the helper clears the crop file at the uri it builds for this
            // activity, then starts the camera.
            photoUtils.clearCropFile(photoUtils.buildUri(this));
            photoUtils.takePicture(this);
        }else{
            // Accepts all MIME types, numbers the selections, stops at maxCount, skips the preview
            // and reports back to onActivityResult under REQUEST_IMAGE.
            Matisse.from(this)
                    .choose(MimeType.ofAll())
                    .countable(true)
                    .maxSelectable(maxCount)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .showPreview(false)
                    .forResult(REQUEST_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper sees the result first; only results it does not consume reach the
        // inherited callback, or super when that callback is null.
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        if(onRequestPermissionsResultCallback != null){
            onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA

        };
    }
    @Override
    public void requestPermissionsSuccess() {
    }
    @Override
    public void requestPermissionsFail() {
        // Each denial shows the list of needed permissions and then asks again, so a denial leads
        // straight to another prompt.
        showToast("图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照");
        mPermissionHelper.requestPermissions();
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list!=null?list.length:0;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; the alignment and text are set on every call
            // because a recycled row may still hold another entry.
            if (convertView == null) {
                convertView = View.inflate(ImagePickerActivity.this, R.layout.ly_simple_list_item1, null);
            }
            TextView titleText = convertView.findViewById(R.id.titleText);
            titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            titleText.setText(list[position]);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result with null data does nothing and leaves the sheet open; a non-OK picker
        // result falls into the else branch, where REQUEST_IMAGE matches no case, so it does
        // nothing either.
        if(resultCode == RESULT_OK && requestCode == REQUEST_IMAGE){
            if(data!=null){
                setResult(RESULT_OK,data);
                finish();
            }
        }else{
            switch (requestCode){
                // Codes 2 to 4 go to the camera helper, which initData builds.
                case 2:
                case 3:
                case 4:
                    // Camera results are forwarded whatever their resultCode, leaving a cancelled
                    // capture for the helper to handle.
                    photoUtils.onActivityResult(this,requestCode,resultCode, data);
                    break;
            }
        }
    }
}
