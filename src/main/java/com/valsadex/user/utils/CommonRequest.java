/*
 * Sends member requests to one handler endpoint through HttpUtil, each carrying the session id
 * from Preferences: image upload, call-record logging before dialing, a permission check and a
 * status query. Multi-image upload runs as a chain. A public uploadImage builds a GLImage list,
 * then uploadSingleImage posts one file and calls itself with the next index from that upload's
 * success callback. Returned urls collect in the static imagesUrl list until the index passes the
 * end. The progress dialog opens with the first file and closes after the last, or on an error.
 * Results reach callers through the nested listener interfaces.
 */
package com.valsadex.user.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.ToastHelper;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 通用请求：上传图片、拨打电话记录、用户权限验证等
 */
public class CommonRequest {

    /**
     * Request codes handed to HttpUtil and echoed back in its callbacks; the upload code is also
     * what the multi-image listener receives.
     */
    private static final int REQUEST_UPLOAD_IMAGES = 328;
    private static final int REQUEST_ADD_CALL_RECORD = 650;
    private static final int REQUEST_CHECK_USER_PERMISSION = 300;
    private static final int REQUEST_HAS_OPEN_YUNXIN = 275;
    /**
     * Shared by every upload chain: cleared when a chain starts at index 0, and again after its
     * urls are handed to the listener.
     */
    private static final ArrayList<String> imagesUrl = new ArrayList<>();

    /**
     * Posts one file under the imgFileName key. isStartUpload opens the progress dialog before
     * sending, and isEndUpload lets OnComplete close it, so in a three-file chain the dialog shows
     * at index 0 and closes after index 2.
     */
    private static void uploadImage(Context context, File file, boolean isStartUpload, boolean isEndUpload, OnImageUploadCompletedListener imageUploadCompletedListener) {
        HttpUtil httpUtil = new HttpUtil(context, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
                // Timeouts and errors close the dialog at once, since the chain stops here and no
                // later upload will close it.
                DialogUtil.closeProgressDlg();
                ToastHelper.showToast(context, "请求超时");
            }

            @Override
            public void OnError(int requestCode, int errorCode, String msg) {
                DialogUtil.closeProgressDlg();
                ToastHelper.showToast(context, msg);
            }

            @Override
            public void OnSuccess(int requestCode, String response) {
                if (imageUploadCompletedListener != null) {
                    try {
                        // The parsed message is passed on as the image url and drives the next
                        // step of the chain; getMessage throws when the server reports failure.
                        imageUploadCompletedListener.onSuccess(requestCode, DataParser.getMessage(response));
                    } catch (HiDataException e) {
                        // A parse failure ends the chain, so the dialog is closed here before
                        // DataParser shows the error.
                        DialogUtil.closeProgressDlg();
                        DataParser.resolveDataException(context, e);
                    }
                }
            }

            @Override
            public void OnComplete(int requestCode) {
                // Only the last file's request closes the dialog; earlier ones leave it open for
                // the next upload.
                if (isEndUpload) {
                    DialogUtil.closeProgressDlg();
                }
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "UploadImg");
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        HashMap<String, File> files = new HashMap<>();
        files.put("imgFileName", file);
        if (isStartUpload) {
            DialogUtil.showProgressDlg(context);
        }
        httpUtil.post("https://www.api-host.example/API/MembersHandler.ashx", REQUEST_UPLOAD_IMAGES, params, files);
    }

    public static void uploadImage(Context context, String path, OnMultiImageUploadCompletedListener imageUploadCompletedListener) {
        // A single path becomes a one-element list and runs through the same chain as a
        // multi-select.
        if (path == null) {
            return;
        }
        ArrayList<GLImage> images = new ArrayList<>();
        images.add(new GLImage(path));
        if (images.isEmpty()) {
            return;
        }
        uploadSingleImage(context, images, 0, imageUploadCompletedListener);
    }

    public static void uploadImage(Context context, Intent data, OnMultiImageUploadCompletedListener imageUploadCompletedListener) {
        if (data == null) {
            return;
        }
        ArrayList<GLImage> images = null;
        List<String> paths = Matisse.obtainPathResult(data);
        if (paths != null) {
            images = new ArrayList<>();
            for (String path : paths) {
                images.add(new GLImage(Uri.parse(path).getPath()));
            }
        }
        // No picker result or an empty selection sends nothing and never calls the listener.
        if (images == null || images.isEmpty()) {
            return;
        }
        uploadSingleImage(context, images, 0, imageUploadCompletedListener);
    }

    /**
     * 依次上传图片，全部上传完成后回调所有图片地址
     */
    private static void uploadSingleImage(Context context, ArrayList<GLImage> images, int currentIndex, OnMultiImageUploadCompletedListener multiImageUploadCompletedListener) {
        // Index 0 marks a new chain, so urls left over from an earlier chain are dropped.
        if (currentIndex == 0) {
            imagesUrl.clear();
        }
        // Reaching this point means every file succeeded: with two images, index 2 hands over two
        // urls in upload order.
        if (currentIndex >= images.size()) {
            if (multiImageUploadCompletedListener != null) {
                // The listener receives the shared list itself, which is cleared as soon as
                // onSuccess returns, so any urls needed later must be copied inside the callback.
                multiImageUploadCompletedListener.onSuccess(REQUEST_UPLOAD_IMAGES, imagesUrl);
            }
            imagesUrl.clear();
            return;
        }
        String path = images.get(currentIndex).getPath();
        // An empty path ends the chain here with no listener call.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The next call is made only from the success callback, so files upload strictly one after
        // another and each url is appended in list order.
        uploadImage(context, new File(path), currentIndex == 0, images.size() == currentIndex + 1, new OnImageUploadCompletedListener() {
            @Override
            public void onSuccess(int requestCode, String url) {
                imagesUrl.add(url);
                CommonRequest.uploadSingleImage(context, images, currentIndex + 1, multiImageUploadCompletedListener);
            }
        });
    }


    /**
     * 添加拨打电话记录
     */
    public static void addCallRecord(Context context, final String phoneNum, int id) {
        // Records the call on the server first; dialing happens only after a successful parse, so
        // a failed or timed-out request places no call.
        HttpUtil httpUtil = new HttpUtil(context, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
            }

            @Override
            public void OnError(int requestCode, int errorCode, String msg) {
                ToastHelper.showToast(context, msg);
            }

            @Override
            public void OnSuccess(int requestCode, String response) {
                try {
                    // parseData throws HiDataException when the response reports failure, which
                    // skips the dial.
                    DataParser.parseData(response);
                    AppUtils.dialWithPhone(context, phoneNum);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(context, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "AddSupplierCallRecord");
        params.put("Id", id);
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        httpUtil.get("https://www.api-host.example/API/MembersHandler.ashx", params, REQUEST_ADD_CALL_RECORD, -1);
    }

    /**
     * 验证用户权限
     */
    public static void checkUserPermission(Context context, OnCheckPermissionCompletedListener checkPermissionCompletedListener) {
        // Reports the server's IsPerfectInfo and IsAudit flags.
        HttpUtil httpUtil = new HttpUtil(context, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
            }

            @Override
            public void OnError(int requestCode, int errorCode, String msg) {
                // Only HttpUtil errors reach the listener; timeouts are dropped and
                // server-reported failures are shown by DataParser, so the listener may get no
                // call at all.
                if (checkPermissionCompletedListener != null) {
                    checkPermissionCompletedListener.onError(msg);
                }
            }

            @Override
            public void OnSuccess(int requestCode, String response) {
                try {
                    JSONObject jsonObject = DataParser.parseData(response);
                    if (checkPermissionCompletedListener != null) {
                        // optBoolean yields false for a missing key, so an incomplete response
                        // reads as neither profile complete nor audited.
                        checkPermissionCompletedListener.onCompleted(jsonObject.optBoolean("IsPerfectInfo"), jsonObject.optBoolean("IsAudit"));
                    }
                } catch (HiDataException e) {
                    DataParser.resolveDataException(context, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "CheckUserPermission");
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        httpUtil.get("https://www.api-host.example/API/MembersHandler.ashx", params, REQUEST_CHECK_USER_PERMISSION, -1);
    }

    public static void getHasOpenYunXin(Context context, OnRequestCompletedListener onRequestCompletedListener) {
        // A normal response maps to onHasTrueStatus and the specific not-opened message to
        // onHasFalseStatus; any other server failure is shown by DataParser without a listener
        // call.
        HttpUtil httpUtil = new HttpUtil(context, new HttpUtil.HttpEventListener() {

            @Override
            public void OnTimeOut(int requestCode) {
            }

            @Override
            public void OnError(int requestCode, int errorCode, String msg) {
                if (onRequestCompletedListener != null) {
                    onRequestCompletedListener.onError(errorCode, msg);
                }
            }

            @Override
            public void OnSuccess(int requestCode, String response) {
                try {
                    DataParser.parseData(response);
                    if (onRequestCompletedListener != null) {
                        onRequestCompletedListener.onHasTrueStatus(requestCode);
                    }
                } catch (HiDataException e) {
                    // Only an exact match of this message counts as the false status; any other
                    // wording falls through to the generic error handling.
                    if (e.Message.equals("未开启")) {
                        if (onRequestCompletedListener != null) {
                            onRequestCompletedListener.onHasFalseStatus(requestCode, e.Message);
                        }
                        return;
                    }
                    DataParser.resolveDataException(context, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "HasOpenYunXin");
        params.put("SessionId", Preferences.getUserInfo().SessionId);
        httpUtil.get("https://www.api-host.example/API/MembersHandler.ashx", params, REQUEST_HAS_OPEN_YUNXIN, -1);
    }

    /**
     * Per-file callback used only inside the upload chain; callers get the whole url list through
     * OnMultiImageUploadCompletedListener.
     */
    private interface OnImageUploadCompletedListener {
        void onSuccess(int requestCode, String url);
    }

    public interface OnMultiImageUploadCompletedListener {
        void onSuccess(int requestCode, ArrayList<String> urls);
    }

    public interface OnCheckPermissionCompletedListener {
        void onCompleted(boolean isPerfectInfo, boolean isAudit);

        void onError(String msg);
    }

    /**
     * getHasOpenYunXin passes HttpUtil's error code into onError's requestCode slot.
     */
    public interface OnRequestCompletedListener {
        void onHasTrueStatus(int requestCode);

        void onHasFalseStatus(int requestCode, String msg);

        void onError(int requestCode, String msg);
    }
}
