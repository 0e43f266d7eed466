/*
 * Singleton that opens the login page or the main screen from anywhere in the app. init must run
 * first (HiApplication calls it at startup), because goHome and goMain start activities from the
 * stored application context. goLogin instead uses the context passed to it.
 */
package com.valsadex.user.application;

import android.content.Context;
import android.content.Intent;

import com.valsadex.user.LoginActivity;
import com.valsadex.user.MainActivity;

/**
 * 页面跳转：回到首页、主界面某个标签、登录页
 */
public class ExitApplication {

    private static final ExitApplication instance = new ExitApplication();

    private Context context;

    public static ExitApplication getInstance() {
        return instance;
    }

    void init(Context context) {
        // Only the application context is kept, so the singleton holds no activity after that
        // activity closes; starting activities from this context needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
    }

    /**
     * 清除登录状态，打开登录页
     */
    public void goLogin(Context context) {
        Preferences.setUserInfo(null);
        Intent intent = new Intent(context, LoginActivity.class);
        // Clearing the task removes every screen behind the login page, so pressing back cannot
        // return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void goHome() {
        goMain(0);
    }

    /**
     * @param tab 主界面标签，-1保持当前标签
     */
    public void goMain(int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and closes the screens
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.INTENT_PARAM_TAB, tab);
        context.startActivity(intent);
    }
}
