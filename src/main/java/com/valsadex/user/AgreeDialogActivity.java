/*
 * Shows the privacy notice as a dialog-style activity and records the user's choice in
 * Preferences. Cancel stores false and confirm stores true, and both then close the dialog.
 * Tapping the notice text opens the full privacy agreement and leaves this dialog open.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseDialogActivity;

public class AgreeDialogActivity extends BaseDialogActivity {
    private TextView messageText1;

    public static void start (Activity context) {
        Intent intent = new Intent(context, AgreeDialogActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        messageText1 = findViewById(R.id.messageText1);
        // The notice string resource is HTML and is rendered through Html.fromHtml, so its markup
        // shows as styled text.
        messageText1.setText(Html.fromHtml(getResources().getString(R.string.privacy_notice)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                // Cancel explicitly stores false rather than leaving the preference unset, so a
                // decline is remembered the same way as an acceptance.
                Preferences.setAgreePrivacy(false);
                finish();
                break;

            case R.id.confirmBtn:
                Preferences.setAgreePrivacy(true);
                finish();
                break;

            case R.id.messageText1:
                PrivacyAgreementActivity.start(this);
                break;
        }

    }

    @Override
    protected int contentViewResource() {
        // BaseDialogActivity takes its layout from this method rather than from a setContentView
        // call in onCreate.
        return R.layout.activity_agree_dialog;
    }

    @Override
    protected void initData() {

    }
}
