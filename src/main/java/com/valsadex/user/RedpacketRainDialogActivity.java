/*
 * Shows a dialog-styled prompt for one red packet rain event, identified by an activity id from
 * the intent. Tapping the packet image opens the event's page in WebViewActivity with that id in
 * the query string and closes this prompt. The close button only closes it.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseDialogActivity;

public class RedpacketRainDialogActivity extends BaseDialogActivity {

    public static final String INTENT_PARAMS_ACTIVITY_ID = "activityId";

    private String activityId;

    public static void start(Context context, String activityId) {
        Intent intent = new Intent(context, RedpacketRainDialogActivity.class);
        intent.putExtra(INTENT_PARAMS_ACTIVITY_ID, activityId);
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
        // Used only when the packet image is tapped. A missing extra leaves it null, and string
        // concatenation then puts the text "null" in the query.
        activityId = getIntent().getStringExtra(INTENT_PARAMS_ACTIVITY_ID);
    }

    @Override protected int contentViewResource() {
        return R.layout.activity_redpacket_rain_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.packetImgView:
                WebViewActivity.start(this,
                        "https://www.parts.example/appshop/redpacketrain.aspx?activityid=" + activityId, "红包雨", false);
                // Finishing after the launch means back from the web page skips this prompt.
                finish();
                break;
        }
    }
}
