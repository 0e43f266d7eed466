package com.valsadex.user;

/** 发布二手车（另填行驶里程、上牌日期） */
public class TabReleaseSecondHandCarFragment extends TabReleaseBaseFragment {

    @Override
    protected int layoutResource() {
        return R.layout.tab_release_second_hand_car_fragment;
    }

    @Override
    protected String type() {
        return "3";
    }

    @Override
    protected String typeName() {
        return "二手车";
    }
}
