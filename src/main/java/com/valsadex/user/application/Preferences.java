/*
 * Static wrapper over the private SharedPreferences file named config. init must run before any
 * other method, because every getter and setter uses the stored instance. The logged-in user is
 * kept as a JSON string: setUserInfo stores the Result object of a login or register response, and
 * getUserInfo rebuilds a UserModel from it.
 */
package com.valsadex.user.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.valsadex.user.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地配置：登录用户信息、隐私协议、未读消息数
 */
public class Preferences {

    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_AGREE_PRIVACY = "agreePrivacy";
    private static final String KEY_UNREAD_COUNT = "unreadCount";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * 登录用户；未登录时各字段为空
     */
    public static UserModel getUserInfo() {
        String json = preferences.getString(KEY_USER_INFO, null);
        if (json == null) {
            // This method does not return null. When nothing is stored, or the stored text fails
            // to parse, callers get an empty UserModel, so reading its SessionId yields null
            // instead of throwing.
            return new UserModel();
        }
        try {
            return new UserModel(new JSONObject(json));
        } catch (JSONException e) {
            return new UserModel();
        }
    }

    /**
     * 保存登录/注册接口返回的用户信息（Result对象）；null清除登录状态
     *
     * @param response 接口返回的原始数据
     */
    public static void setUserInfo(String response) {
        String json = null;
        if (response != null) {
            try {
                JSONObject result = new JSONObject(response).getJSONObject("Result");
                // Status and Msg describe the response rather than the user, so they are dropped
                // before saving. E.g. {"Result":{"Status":1,"Msg":"ok","SessionId":"s1"}} is
                // stored as {"SessionId":"s1"}.
                result.remove("Status");
                result.remove("Msg");
                json = result.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When parsing fails, json is still null, so a malformed response clears the saved user
        // just as passing null does; putString with null removes the key.
        preferences.edit().putString(KEY_USER_INFO, json).apply();
    }

    public static boolean isAgreePrivacy() {
        return preferences.getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public static void setAgreePrivacy(boolean agree) {
        preferences.edit().putBoolean(KEY_AGREE_PRIVACY, agree).apply();
    }

    public static void clearUnreadCount(Context context) {
        preferences.edit().putInt(KEY_UNREAD_COUNT, 0).apply();
    }
}
