/*
 * Second-hand car publishing tab built on TabReleaseSecondPartFragment. It supplies its own
 * layout, type "3" and name, and adds mileage and listing-date fields that putFields validates and
 * copies into the request map.
 */
package com.valsadex.user;

import android.view.View;
import android.widget.EditText;

import java.util.Map;

/** 发布二手车（另填行驶里程、上牌日期） */
public class TabReleaseSecondHandCarFragment extends TabReleaseSecondPartFragment {
    private EditText mileageEdit, listingDateEdit;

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

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mileageEdit = view.findViewById(R.id.mileageEdit);
        listingDateEdit = view.findViewById(R.id.listingDateEdit);
    }

    @Override
    protected boolean putFields(Map<String, Object> paramMap) {
        // Stops at the first empty field. When it returns false, any earlier field may already be
        // in the map.
        return putField(paramMap, "mileage", mileageEdit, "请输入行驶里程")
                && putField(paramMap, "listingDate", listingDateEdit, "请输入上牌日期");
    }

    /**
     * Trims the text. An empty result shows the hint, returns false and leaves the map untouched;
     * otherwise the trimmed value is stored under key. Subclasses use it for their extra fields.
     */
    protected boolean putField(Map<String, Object> paramMap, String key, EditText edit, String hint) {
        String value = edit.getText().toString().trim();
        if (value.isEmpty()) {
            showToast(hint);
            return false;
        }
        paramMap.put(key, value);
        return true;
    }
}
