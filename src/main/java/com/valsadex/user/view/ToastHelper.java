/*
 * Shows short or long toast messages through one lazily created Toast that every call reuses. Each
 * public overload turns a string resource id into text with the context, picks a duration and a
 * gravity, then hands off to showToastInner. That method makes sure the toast exists, then sets
 * its text, position and duration before showing it.
 */
package com.valsadex.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valsadex.user.utils.ViewUtil;

/**
 * 封装Toast
 */

public class ToastHelper {

    /**
     * Shared by all calls and created once in ensureToast from the application context, so it does
     * not keep an activity alive.
     */
    private static Toast sToast;
    /**
     * Default position for the overloads that take no gravity argument.
     */
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    private ToastHelper() {

    }

    /**
     * 显示一个Toast短消息
     * @param context context
     * @param message 显示的消息
     * @param gravity toast gravity
     */
    public static void showToast(Context context, String message, int gravity) {
        showToastInner(context, message, Toast.LENGTH_SHORT, gravity);
    }

    /**
     * 显示一个Toast短消息
     * @param context context
     * @param message 显示的消息
     */
    public static void showToast(Context context, String message) {
        showToastInner(context, message, Toast.LENGTH_SHORT, gravity);
    }

    /**
     * 显示一个Toast短消息
     * @param context context
     * @param message 显示的消息(id)
     */
    public static void showToast(Context context, int message) {
        showToastInner(context, context.getString(message), Toast.LENGTH_SHORT, gravity);
    }

    /**
     * 显示一个Toast长消息
     * @param context context
     * @param message 显示的消息
     */
    public static void showToastLong(Context context, String message) {
        showToastInner(context, message, Toast.LENGTH_LONG, gravity);
    }

    /**
     * 显示一个Toast长消息
     * @param context context
     * @param message 显示的消息(id)
     */
    public static void showToastLong(Context context, int message) {
        showToastInner(context, context.getString(message), Toast.LENGTH_LONG, gravity);
    }

    /**
     * 真正用来显示Toast的函数
     */
    private static void showToastInner(Context context, String message, int time, int gravity) {
        ensureToast(context);
        sToast.setText(message);
        // Only Gravity.CENTER skips setGravity, so the toast keeps whatever position it had from
        // the previous call. Any other value is applied with a 40dp vertical offset.
        switch(gravity){
            case Gravity.CENTER:
                break;
            default:
                sToast.setGravity(gravity, 0, ViewUtil.dpToPx(context,40.0F));
        }
        sToast.setDuration(time);
        sToast.show();
    }

    /**
     * 创建了再显示
     */
    @SuppressLint("ShowToast")
    private static void ensureToast(Context context) {
        if (sToast != null) {
            return;
        }
        // Checks again inside the lock so that two threads which both saw null create only one
        // toast.
        synchronized (ToastHelper.class) {
            if (sToast != null) {
                return;
            }
            // The single-space text is a placeholder; showToastInner replaces it before every
            // show.
            sToast = Toast.makeText(context.getApplicationContext(), " ", Toast.LENGTH_SHORT);
        }
    }
}
