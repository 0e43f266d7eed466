/*
 * Hosts one inquiry fragment built from a submit model passed in by the caller. start puts the
 * model into the intent, initData reads it back and gives it to a new TabInquiryFragment through
 * its arguments under the same key. The fragment is found again by the tag "page", both when the
 * screen is recreated and when activity results arrive. Results of requests started from this
 * activity are forwarded to that fragment.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsadex.user.base.BaseFragmentActivity;
import com.valsadex.user.model.SubmitInquiryModel;
import com.valsadex.user.view.NavigationBarView;

public class QuickInquiryActivity extends BaseFragmentActivity {

    /**
     * Key used for the intent extra and again for the fragment's argument bundle, so the fragment
     * reads the model under this same name.
     */
    public static final String INTENT_PARAMS_SUBMIT_MODEL = "submitModel";
    private SubmitInquiryModel submitInquiryModel;

    /**
     * Package-private entry point; the model travels as a Parcelable extra and is read back in
     * initData.
     */
    static void start(Context context, SubmitInquiryModel model) {
        Intent intent = new Intent(context, QuickInquiryActivity.class);
        intent.putExtra(INTENT_PARAMS_SUBMIT_MODEL, model);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_inquiry);

    }

    @Override
    protected void initViews() {
        NavigationBarView navigationBarView = findViewById(R.id.navigationBar);
        navigationBarView.setOnTitleClickListener(new NavigationBarView.TitleOnClickListener() {
            @Override public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Read before the early return below, so the field is set even when the fragment already
        // exists.
        submitInquiryModel = getIntent().getParcelableExtra(INTENT_PARAMS_SUBMIT_MODEL);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding another fragment here would put a second inquiry page into the same container.
        if (fragmentManager.findFragmentByTag("page") != null) {
            return; // restored with the recreated screen
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TabInquiryFragment tabInquiryFragment = new TabInquiryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_PARAMS_SUBMIT_MODEL, submitInquiryModel);
        tabInquiryFragment.setArguments(bundle);
        transaction.add(R.id.fragments, tabInquiryFragment, "page");
        transaction.commit();
    }

    /** 询价页以本页面发起的选图、扫码、选车型等请求，结果交给它 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no fragment has been added under "page", the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("page");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
