/*
 * Thin entry point that passes the caller's request code and image limit on to
 * ImagePickerActivity.start.
 */
package com.valsadex.user.utils;

import android.app.Activity;

import com.valsadex.user.ImagePickerActivity;

/**
 * 选择图片（相册或拍照），结果由CommonRequest.uploadImage(Context, Intent, ...)上传
 */
public class ImagePickerLauncher {

    public static void selectImage(Activity activity, int requestCode, int maxCount) {
        ImagePickerActivity.start(activity, requestCode, maxCount);
    }
}
