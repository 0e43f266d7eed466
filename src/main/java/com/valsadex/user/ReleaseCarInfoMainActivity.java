/*
 * Lets the user switch among three release fragments through a radio-button tab bar. Each tab's
 * fragment is created the first time it is chosen and added under its tag; after that it is only
 * shown or hidden, so it keeps its state while the user switches. currentTabIndex and
 * currentFragment track the visible tab, and activity results go to currentFragment.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valsadex.user.base.BaseFragmentActivity;
import com.valsadex.user.view.NavigationBarView;

/** 添加车源选择页 */
public class ReleaseCarInfoMainActivity extends BaseFragmentActivity {

    private RadioGroup topTabBar;
    /**
     * The tag at position i names the fragment for tab i, and radio buttons carry that index as a
     * string tag.
     */
    private String[] tabTags = {"tab1", "tab2", "tab3"};
    /**
     * Starts at -1, so the first changeTabs call, including changeTabs(0) from onCreate, never
     * returns early.
     */
    private int currentTabIndex = -1;
    private Fragment currentFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReleaseCarInfoMainActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_car_info_main);
        changeTabs(0);
    }

    @Override
    protected void initViews() {
        topTabBar = findViewById(R.id.topTapBar);
        topTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton == null) return;
                // The button tag must be a numeric string from 0 to 2; for example, "1" opens the
                // accident car tab. Any other text throws.
                changeTabs(Integer.parseInt((String) radioButton.getTag()));
            }
        });
        NavigationBarView navigationBarView = findViewById(R.id.navigationBar);
        navigationBarView.setOnTitleClickListener(new NavigationBarView.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * index must be 0 to 2, or the tabTags lookup throws. An existing fragment, such as one
     * restored after recreation while currentTabIndex is back at -1, is shown and the others
     * hidden. Otherwise a new fragment is created, the others are hidden and the new one is added.
     */
    private void changeTabs(int index) {
        Fragment fragment;
        String tag = tabTags[index];
        fragment = getSupportFragmentManager().findFragmentByTag(tag);
        currentFragment = fragment;
        if (index == currentTabIndex)
            return;
        FragmentTransaction transaction;
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = new TabReleaseSecondPartFragment();
                    break;
                case 1:
                    fragment = new TabReleaseAccidentCarFragment();
                    break;
                case 2:
                    fragment = new TabReleaseSecondHandCarFragment();
                    break;
            }
            currentFragment =fragment;
            currentTabIndex = index;
            if (fragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                for (int i = 0; i < tabTags.length; i++) {
                    if (i == index) continue;
                    Fragment otherTab = fragmentManager.findFragmentByTag(tabTags[i]);
                    if (otherTab != null) {
                        transaction.hide(otherTab);
                    }
                }
                transaction.add(R.id.fragments, fragment, tabTags[index]);
                // commitNow applies the add at once, so a later findFragmentByTag for this tag
                // finds it.
                transaction.commitNow();
            }
            return;
        }
        transaction = getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < tabTags.length; i++) {
            if (i == index) continue;
            Fragment otherTab = getSupportFragmentManager().findFragmentByTag(tabTags[i]);
            if (otherTab != null) {
                transaction.hide(otherTab);
            }
        }
        transaction.show(fragment);
        currentTabIndex = index;
        // Lets the show and hide commit even after the activity state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the visible tab's fragment receives the result.
        currentFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
