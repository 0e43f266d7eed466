/*
 * Shows a dialog-styled screen announcing a reward described by a ShareOrderModel, with the text
 * chosen by its type. Tapping the close button or the packet image returns RESULT_CANCELED to the
 * caller, which receives it under request code 100.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.model.ShareOrderModel;

public class RedpacketDialogActivity extends BaseDialogActivity {
    private ShareOrderModel redpacket;

    /**
     * A null model starts nothing, so the caller gets no result back.
     */
    public static void start(Activity activity, @NonNull ShareOrderModel redpacket) {
        if (redpacket == null) {
            return;
        }
        Intent intent = new Intent(activity, RedpacketDialogActivity.class);
        intent.putExtra("redpacket", redpacket);
        activity.startActivityForResult(intent, 100);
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
        redpacket = getIntent().getParcelableExtra("redpacket");
        TextView textView = findViewById(R.id.textView);
        // Type 1 shows the coupon count, type 0 the cash balance with two decimals, and type 2
        // both. Any other type leaves the layout's text unchanged. A balance of 5.5 prints as
        // 5.50.
        if (redpacket.getType() == 1) {
            textView.setText(String.format("恭喜您！获得\n优惠券%d张", redpacket.getCouponQuantity()));
        } else if (redpacket.getType() == 0) {
            textView.setText(String.format("恭喜您！获得\n现金红包\n%.2f元", redpacket.getBalance()));
        } else if (redpacket.getType() == 2) {
            textView.setText(String.format("恭喜您！获得\n现金%.2f元\n优惠券%d张", redpacket.getBalance(), redpacket.getCouponQuantity()));
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // Both views end the dialog the same way.
            case R.id.closeBtn: case R.id.packetImgView:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
        }
    }

    @Override protected int contentViewResource() {
        return R.layout.activity_redpacket_dialog;
    }
}
