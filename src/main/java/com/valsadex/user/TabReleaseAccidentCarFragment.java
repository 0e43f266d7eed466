/*
 * Accident-car publishing tab: it reuses the second-hand car form with its own layout, type "2"
 * and name, and adds a damage description. putFields checks the parent's fields first, and &&
 * stops at the first empty one, so only one hint toast appears at a time.
 */
package com.valsadex.user;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

/** 发布事故车（如二手车另填行驶里程、上牌日期，再填损伤描述） */
public class TabReleaseAccidentCarFragment extends TabReleaseSecondHandCarFragment {
    private EditText damageEdit;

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

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        damageEdit = view.findViewById(R.id.damageEdit);
    }

    @Override
    protected boolean putFields(Map<String, Object> paramMap) {
        return super.putFields(paramMap) && putField(paramMap, "damage", damageEdit, "请输入损伤描述");
    }
}
