/*
 * Starts the camera or the gallery picker and routes the result back to a listener. Call
 * takePicture or selectPicture, then forward the activity's onActivityResult to this object, which
 * calls onPhotoResult with the image Uri or onPhotoCancel. type only picks the camera file name,
 * so instances with different types keep separate files.
 */
package com.valsadex.user.rongcloudim.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 拍照（请求码2）或从相册选图（请求码3），结果交给OnPhotoResultListener
 */
public class PhotoUtils {

    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_PICK_PHOTO = 3;

    private final OnPhotoResultListener listener;
    private final int type;

    public PhotoUtils(OnPhotoResultListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    /** 拍照保存的文件 */
    public Uri buildUri(Activity activity) {
        // Gives the same path on each call for a given type, e.g. type 1 gives photo_1.jpg in the
        // external cache dir. That is how onActivityResult finds the camera output without storing
        // it.
        return Uri.fromFile(new File(activity.getExternalCacheDir(), "photo_" + type + ".jpg"));
    }

    public void clearCropFile(Uri uri) {
        new File(uri.getPath()).delete();
    }

    public void takePicture(Activity activity) {
        File file = new File(buildUri(activity).getPath());
        // The camera app is handed a content Uri from the FileProvider registered under the
        // package name plus .fileprovider, and the flag below grants it write access to that Uri.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The result intent is not used here; the file the camera was told to write is
            // returned instead.
            listener.onPhotoResult(buildUri(activity));
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            listener.onPhotoResult(data.getData());
        } else {
            // Any other request code, or a pick that returns no Uri, is reported as a cancel.
            listener.onPhotoCancel();
        }
    }

    public interface OnPhotoResultListener {
        void onPhotoResult(Uri uri);

        void onPhotoCancel();
    }
}
