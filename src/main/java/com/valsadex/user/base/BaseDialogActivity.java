/*
 * Dialog-style pages only supply a layout id. The base onCreate sets that layout right after
 * BaseActivity has prepared sessionId and httpUtil, so initViews and initData can already use
 * them.
 */
package com.valsadex.user.base;

import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * 对话框样式页面基类：布局由contentViewResource给出，之后（经BaseActivity.setContentView）调用initViews、initData。
 */
public abstract class BaseDialogActivity extends BaseActivity {

    protected ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentViewResource());
    }

    protected abstract int contentViewResource();
}
