/*
 * A text view styled in code as a count badge: red rounded background, white 11sp centred text, at
 * least 18dp in each direction, with 4dp of side padding.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.valsadex.user.utils.ViewUtil;

/**
 * 角标：红色圆底白字的数字（如购物车中的配件数）。
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E53935"));
        // A 10dp radius is more than half of the 18dp minimum height, so the ends are fully
        // rounded. One digit therefore shows as a circle and a longer count as a pill.
        background.setCornerRadius(ViewUtil.dpToPx(context, 10));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setMinWidth(ViewUtil.dpToPx(context, 18));
        setMinHeight(ViewUtil.dpToPx(context, 18));
        int padding = ViewUtil.dpToPx(context, 4);
        setPadding(padding, 0, padding, 0);
    }
}
