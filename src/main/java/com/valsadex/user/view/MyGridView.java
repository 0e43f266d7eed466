/*
 * A GridView that grows to the height of all its rows by using the same very large AT_MOST height
 * spec, so it can sit inside a scrolling parent.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按内容撑开高度的GridView（用于ScrollView内）
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** 数据变化后重新计算高度 */
    public void reLayout() {
        // Only asks for a new layout; onMeasure then recomputes the full height from the adapter's
        // current data.
        requestLayout();
    }
}
