/*
 * Copies text to the system clipboard as a plain-text clip and shows a success toast; the TextView
 * overload passes on the view's current text.
 */
package com.valsadex.user.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.valsadex.user.view.ToastHelper;

public class ClipboardHelper {

    public static void copyText(Context context, TextView view) {
        copyText(context, view.getText().toString());
    }

    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text or a missing clipboard service leaves the clipboard unchanged.
        if (manager != null && text != null) {
            manager.setPrimaryClip(ClipData.newPlainText("copy", text));
        }
        ToastHelper.showToast(context, "复制成功");
    }

}
