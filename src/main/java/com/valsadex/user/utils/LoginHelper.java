/*
 * Connects the IM client with the Token from the saved user info. On success it calls the
 * listener; on failure it only shows a toast, and the listener is never called.
 */
package com.valsadex.user.utils;

import android.content.Context;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.view.ToastHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 用登录返回的Token连接IM，成功后回调
 */
public class LoginHelper {

    public static void loginRongCloud(final Context context, final OnLoginSuccessListener listener) {
        // The token is read when this is called, so login must already have stored it.
        RongIM.connect(Preferences.getUserInfo().Token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                listener.onLoginSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                ToastHelper.showToast(context, "聊天服务连接失败");
            }
        });
    }

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }
}
