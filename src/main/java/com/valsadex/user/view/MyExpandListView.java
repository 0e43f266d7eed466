/*
 * A ListView that measures itself tall enough for all of its rows instead of scrolling, by
 * replacing the height spec with a very large AT_MOST limit.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按内容撑开高度的ListView（用于ScrollView内，或整表截图）。
 */
public class MyExpandListView extends ListView {

    public MyExpandListView(Context context) {
        super(context);
    }

    public MyExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size clear of the two top bits that a MeasureSpec uses for
        // its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
