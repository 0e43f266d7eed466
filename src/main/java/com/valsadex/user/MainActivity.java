/*
 * Hosts the bottom tab bar and switches between the home, inquiry and circle fragments. On each
 * resume it first checks that the privacy policy was accepted and then that a session exists;
 * otherwise it opens the agreement dialog or the login screen. selectTab only checks a radio
 * button, and the checked-change listener then calls showTab. showTab hides the current fragment
 * and shows or creates the chosen one under the tag "tab" plus its index. currentTab holds the
 * index of the fragment shown, and activity results are routed to that fragment.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseFragmentActivity;

/**
 * 主界面：首次启动先确认隐私政策，未登录转到登录页；底部标签切换首页、询价、圈子。
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Intent extra holding the index of the tab to open. Values outside the tab range leave the
     * current tab unchanged.
     */
    public static final String INTENT_PARAM_TAB = "tab";

    /**
     * A tab's index in this array is its number in selectTab, showTab, newTab and the fragment
     * tags. The array order must stay in line with the cases in newTab.
     */
    private static final int[] TAB_IDS = {R.id.tabHome, R.id.tabInquiry, R.id.tabCircle};

    private RadioGroup tabBar;
    /**
     * -1 means no tab has been shown yet. No fragment is tagged "tab-1", so the first showTab
     * hides nothing.
     */
    private int currentTab = -1;
    /**
     * Set once the agreement dialog has been opened. A later resume that still finds no agreement
     * then finishes instead of asking again.
     */
    private boolean privacyAsked;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        tabBar = findViewById(R.id.tabBar);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id back to its tab index. Ids not in TAB_IDS do nothing.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 未登录时不加载标签页，onResume转到登录页
        if (!TextUtils.isEmpty(Preferences.getUserInfo().SessionId)) {
            // Falls back to the first tab when the launching intent has no tab extra.
            selectTab(getIntent().getIntExtra(INTENT_PARAM_TAB, 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here the fallback is -1, so a new intent without the extra keeps the current tab.
        selectTab(intent.getIntExtra(INTENT_PARAM_TAB, -1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Preferences.isAgreePrivacy()) {
            // 不同意隐私政策则退出
            if (privacyAsked) {
                finish();
            } else {
                privacyAsked = true;
                AgreeDialogActivity.start(this);
            }
            return;
        }
        // Reached only once the privacy policy is accepted. finish keeps the main screen out of
        // the back stack behind the login screen.
        if (TextUtils.isEmpty(Preferences.getUserInfo().SessionId)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /** @param tab 标签序号，-1保持当前标签 */
    private void selectTab(int tab) {
        if (tab >= 0 && tab < TAB_IDS.length) {
            tabBar.check(TAB_IDS[tab]);
        }
    }

    private void showTab(int tab) {
        // Reselecting the shown tab would otherwise hide and then show the same fragment.
        if (tab == currentTab) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag("tab" + currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment fragment = manager.findFragmentByTag("tab" + tab);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = newTab(tab);
            if (fragment != null) {
                transaction.add(R.id.fragments, fragment, "tab" + tab);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved. In that case the switch may be missing if that state is later restored.
        transaction.commitAllowingStateLoss();
        // The index is recorded even when newTab returned null and nothing was added.
        currentTab = tab;
    }

    private Fragment newTab(int tab) {
        switch (tab) {
            case 0:
                return new TabHomeFragment();
            case 1:
                return new TabInquiryFragment();
            case 2:
                return new TabCircleFragment();
            default:
                // Unknown indexes give no fragment.
                return null;
        }
    }

    /** 标签页以本页面发起的选图、扫码等请求，结果交给当前标签页 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + currentTab);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
