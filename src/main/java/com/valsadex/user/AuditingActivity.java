/*
 * Shows a dialog-style notice for accounts under review, with a close button and a button to call
 * customer service. The layout comes from contentViewResource, and the activity loads no data.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.utils.AppUtils;

public class AuditingActivity extends BaseDialogActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, AuditingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.closeBtn) {
            finish();
        } else if (id == R.id.onlineBtn) {
            // Dials the customer-service number from the string resource through AppUtils instead
            // of a hard-coded value.
            AppUtils.dialWithPhone(this, getString(R.string.customer_service_cellphone));
        }
    }
    @Override
    protected int contentViewResource() {
        return R.layout.activity_auditing;
    }
}
