/*
 * Shows a single shared progress dialog and confirmation dialogs. The progress dialog lives in a
 * static field, so only one is tracked at a time: showing a new one dismisses the previous one,
 * and closeProgressDlg dismisses whatever is current, whichever screen opened it. Confirmation
 * dialogs are not tracked, and each call builds a new one.
 */
package com.valsadex.user.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsadex.user.R;
import com.valsadex.user.WebViewActivity;

/**
 * 加载框与确认框
 */
public class DialogUtil {

    /**
     * Static, so it keeps a reference to the Context of the screen that showed it until
     * closeProgressDlg clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDlg(Context context) {
        showProgressDlg(context, context.getString(R.string.loading));
    }

    public static void showProgressDlg(Context context, String message) {
        // Closing first keeps the field pointing at the only visible dialog; otherwise the old one
        // would stay on screen with nothing left to dismiss it.
        closeProgressDlg();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Taps outside don't dismiss it, but the back button still can, because cancelable is left
        // on.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void closeProgressDlg() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在页面已关闭
            }
            // Cleared even when dismiss failed, so a dialog from a closed screen is never
            // dismissed twice.
            progressDialog = null;
        }
    }

    public static void showConfirmAlertDialog(Context context, int message, DialogInterface.OnClickListener okListener) {
        showConfirmAlertDialog(context, context.getString(message), okListener);
    }

    public static void showConfirmAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        showConfirmAlertDialog(context, message, okListener, null);
    }

    /** 确定调用okListener，取消调用cancelListener（可为null） */
    public static void showConfirmAlertDialog(Context context, String message, DialogInterface.OnClickListener okListener,
                                              DialogInterface.OnClickListener cancelListener) {
        // A null cancelListener still shows the cancel button, which then just dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.button_title_ok, okListener)
                .setNegativeButton(R.string.button_title_cancel, cancelListener)
                .show();
    }

    /** 提示完善个人信息，确定打开个人信息页 */
    public static void showEditUserInfoDialog(final Context context) {
        showConfirmAlertDialog(context, context.getString(R.string.toast_perfect_user_info), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the profile page in edit mode; cancelling does nothing further.
                WebViewActivity.start(context, "https://www.shop.example/appshop/UserInfo.aspx?edit=true");
            }
        });
    }
}
