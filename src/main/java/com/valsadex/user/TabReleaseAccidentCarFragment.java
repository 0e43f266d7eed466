package com.valsadex.user;

/** 发布事故车（另填行驶里程、上牌日期、损伤描述） */
public class TabReleaseAccidentCarFragment extends TabReleaseBaseFragment {

    @Override
    protected int layoutResource() {
        return R.layout.tab_release_accident_car_fragment;
    }

    @Override
    protected String type() {
        return "2";
    }

    @Override
    protected String typeName() {
        return "事故车";
    }
}
