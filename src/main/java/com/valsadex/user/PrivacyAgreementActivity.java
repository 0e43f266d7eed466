/*
 * Shows the privacy-policy screen: start() launches it and onCreate only sets its layout, while
 * the initViews, initData and onClick hooks that BaseActivity requires are left empty, so the page
 * holds no logic of its own.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseActivity;

/** 隐私政策 */
public class PrivacyAgreementActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacyAgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_agreement);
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
