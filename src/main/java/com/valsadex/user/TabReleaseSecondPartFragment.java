package com.valsadex.user;

/** 发布拆车件 */
public class TabReleaseSecondPartFragment extends TabReleaseBaseFragment {

    @Override
    protected int layoutResource() {
        return R.layout.tab_release_second_part_fragment;
    }

    @Override
    protected String type() {
        return "1";
    }

    @Override
    protected String typeName() {
        return "拆车件";
    }
}
