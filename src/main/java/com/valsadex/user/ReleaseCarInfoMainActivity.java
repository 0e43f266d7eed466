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
    private String[] ACTIVITYS = {"tab1", "tab2", "tab3"};
    private int currentTabIndex = -1;
    private Fragment mFragment;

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

    private void changeTabs(int index) {
        Fragment activity;
        String tag = ACTIVITYS[index];
        activity = getSupportFragmentManager().findFragmentByTag(tag);
        mFragment = activity;
        if (index == currentTabIndex)
            return;
        FragmentTransaction transaction;
        if (activity == null) {
            switch (index) {
                case 0:
                    activity = new TabReleaseSecondPartFragment();
                    break;
                case 1:
                    activity = new TabReleaseAccidentCarFragment();
                    break;
                case 2:
                    activity = new TabReleaseSecondHandCarFragment();
                    break;
            }
            mFragment =activity;
            currentTabIndex = index;
            if (activity != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                for (int i = 0; i < ACTIVITYS.length; i++) {
                    if (i == index) continue;
                    Fragment activity1 = fragmentManager.findFragmentByTag(ACTIVITYS[i]);
                    if (activity1 != null) {
                        transaction.hide(activity1);
                    }
                }
                transaction.add(R.id.fragments, activity, ACTIVITYS[index]);
                transaction.commitNow();
            }
            return;
        }
        transaction = getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < ACTIVITYS.length; i++) {
            if (i == index) continue;
            Fragment activity1 = getSupportFragmentManager().findFragmentByTag(ACTIVITYS[i]);
            if (activity1 != null) {
                transaction.hide(activity1);
            }
        }
        transaction.show(activity);
        currentTabIndex = index;
        transaction.commitAllowingStateLoss();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode,resultCode,data);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
