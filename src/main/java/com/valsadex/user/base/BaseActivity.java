/*
 * Gives every page the same startup state. onCreate reads the current session from Preferences and
 * creates the page's HttpUtil. Subclasses must call super.onCreate before setContentView, because
 * setContentView triggers initViews and initData, which may use that state.
 */
package com.valsadex.user.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.ToastHelper;

/**
 * 页面基类：setContentView之后依次调用initViews、initData；布局中的点击（android:onClick="onClick"）交给onClick。
 * 实现HttpEventListener的子类，httpUtil的回调即为自身。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected HttpUtil httpUtil;
    protected String sessionId;
    protected Context mContext;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read once, when the page is created; a login or logout that happens later does not
        // change this field.
        sessionId = Preferences.getUserInfo().SessionId;
        imageLoader = ImageLoader.getInstance();
        // Pages that do not implement HttpEventListener get an HttpUtil with a null listener.
        httpUtil = new HttpUtil(this, this instanceof HttpUtil.HttpEventListener ? (HttpUtil.HttpEventListener) this : null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initData();
    }

    public void showToast(String message) {
        ToastHelper.showToast(this, message);
    }

    public void showToast(int resId) {
        ToastHelper.showToast(this, resId);
    }

    protected abstract void initViews();

    protected abstract void initData();
}
