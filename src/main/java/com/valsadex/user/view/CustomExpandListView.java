/*
 * Extends ExpandableListView so that, when its height is wrap_content, it measures tall enough to
 * lay out every row. When built from XML it also makes its selector and cache colour hint
 * transparent.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.valsadex.user.R;

public class CustomExpandListView extends ExpandableListView {
    public CustomExpandListView(Context context) {
        super(context);
    }

    public CustomExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructor sets these, so a list created in code keeps the defaults.
        this.setSelector(R.color.transparent);
        this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // 展开全部内容的高度
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
