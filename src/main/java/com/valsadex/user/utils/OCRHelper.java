/*
 * Starts the VIN recognition screen in camera or album mode, and the manual-entry result screen,
 * each through startActivityForResult so the result reaches the caller's onActivityResult. Camera
 * and album mode share REQUEST_OCR and differ only by the EXTRA_ALBUM flag.
 */
package com.valsadex.user.utils;

import android.app.Activity;
import android.content.Intent;

import com.valsadex.user.OCRResultActivity;

import ocr.VinOcrActivity;

/**
 * VIN码识别：请求码107，结果RESULT_OK带"RecogResult"（识别出的VIN）和"uploadPicPath"（照片路径），
 * 结果码1表示改从相册选择（goSmartOCRAlbum）；识别不出时用showOCRResultActivity手动输入（请求码865）。
 */
public class OCRHelper {

    public static final int REQUEST_OCR = 107;

    public static void goOCRCamera(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VinOcrActivity.class), REQUEST_OCR);
    }

    public static void goSmartOCRAlbum(Activity activity) {
        Intent intent = new Intent(activity, VinOcrActivity.class);
        intent.putExtra(VinOcrActivity.EXTRA_ALBUM, true);
        activity.startActivityForResult(intent, REQUEST_OCR);
    }

    public static void showOCRResultActivity(Activity activity, String imgPath) {
        Intent intent = new Intent(activity, OCRResultActivity.class);
        intent.putExtra(OCRResultActivity.INTENT_PARAMS_IMG_PATH, imgPath);
        // This screen replies under OCRResultActivity.REQUEST_VIN_CODE rather than REQUEST_OCR, so
        // callers tell the two apart by request code.
        activity.startActivityForResult(intent, OCRResultActivity.REQUEST_VIN_CODE);
    }
}
