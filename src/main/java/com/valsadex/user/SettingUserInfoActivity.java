/*
 * An empty settings screen that only inflates the user-info layout; its view setup, data setup and
 * click handling do nothing.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseActivity;

public class SettingUserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_info);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
