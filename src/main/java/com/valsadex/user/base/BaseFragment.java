/*
 * Fragment base that, like BaseActivity, reads the session id and builds an HttpUtil whose
 * listener is the fragment itself when it implements HttpEventListener. mContext is set in
 * onAttach, which runs before onCreate, so HttpUtil receives a non-null context.
 */
package com.valsadex.user.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.ToastHelper;

/**
 * Fragment基类：onCreate中（onCreateView之前）调用initData。
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected HttpUtil httpUtil;
    protected String sessionId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = Preferences.getUserInfo().SessionId;
        httpUtil = new HttpUtil(mContext, this instanceof HttpUtil.HttpEventListener ? (HttpUtil.HttpEventListener) this : null);
        // initData runs before onCreateView, so it must not touch the fragment's views.
        initData();
    }

    public void showToast(String message) {
        ToastHelper.showToast(mContext, message);
    }

    public void showToast(int resId) {
        ToastHelper.showToast(mContext, resId);
    }

    protected abstract void initData();
}
