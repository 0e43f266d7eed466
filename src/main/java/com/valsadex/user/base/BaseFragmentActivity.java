/*
 * Base for pages that host fragments: each setContentView(int) call runs initViews and then
 * initData. Unlike BaseActivity, it prepares no session id and no HttpUtil.
 */
package com.valsadex.user.base;

import androidx.fragment.app.FragmentActivity;

/**
 * 承载Fragment的页面基类：setContentView之后依次调用initViews、initData。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initData();
    }

    protected abstract void initViews();

    protected abstract void initData();
}
