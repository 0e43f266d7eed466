/*
 * A compound view that inflates a layout with three CheckedTextViews, one for the title, one for
 * the subtitle and one whose check-mark drawable marks the item as selected. One flag keeps the
 * checked state of all three children in step. The constructor reads the custom XML attributes
 * into fields, then initView finds the children and applies only the attributes that were actually
 * set. After that, setChecked pushes each change in state to all three children.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.valsadex.user.R;

/**
 * 两行带可选的TV view
 */

public class TwoLineCheckedTextView extends RelativeLayout {

    private String subtitle; // 副标题
    private ColorStateList subtitleColor; // 副标题颜色
    private String title;   // 主标题
    private ColorStateList titleColor;    // 主标题颜色
    /**
     * Zero means no drawable was given, and initView then leaves the check mark unchanged.
     */
    private int checkBackground = 0; // 选中背景
    private boolean isChecked; // 是否选中

    private CheckedTextView titleCheckText;
    private CheckedTextView subtitleCheckText;
    private CheckedTextView backgroundCheckText;

    public TwoLineCheckedTextView(Context context) {
        this(context, null);
    }

    public TwoLineCheckedTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoLineCheckedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwoLineCheckedTextView);
        int indexCount = typedArray.getIndexCount();
        int index;
        // getIndex visits only the attributes present in the array. Fields for absent attributes
        // keep their defaults: null, 0 or false.
        for (int i = 0; i < indexCount; i++) {
            index = typedArray.getIndex(i);
            switch (index) {
                case R.styleable.TwoLineCheckedTextView_line1Subtitle:
                    subtitle = typedArray.getString(index);
                    break;
                case R.styleable.TwoLineCheckedTextView_line2SubtitleColor:
                    subtitleColor = typedArray.getColorStateList(index);
                    break;
                case R.styleable.TwoLineCheckedTextView_line3Title:
                    title = typedArray.getString(index);
                    break;
                case R.styleable.TwoLineCheckedTextView_line4TitleColor:
                    titleColor = typedArray.getColorStateList(index);
                    break;
                case R.styleable.TwoLineCheckedTextView_line5CheckBackground:
                    // The fallback drawable is used only when the attribute is present but does
                    // not resolve to a resource id.
                    checkBackground = typedArray.getResourceId(index, R.drawable.background_tab);
                    break;
                case R.styleable.TwoLineCheckedTextView_line6IsChecked:
                    isChecked = typedArray.getBoolean(index, false);

                    break;
            }

        }
        // Recycled before inflation, since every value has already been copied into fields.
        typedArray.recycle();

        // With this view as root, inflate attaches the layout to this RelativeLayout and returns
        // it, so initView searches among its new children.
        initView(inflate(context, R.layout.ly_two_line_checked_text, this));
    }

    private void initView(View rootView) {

        titleCheckText = rootView.findViewById(R.id.titleText);
        subtitleCheckText = rootView.findViewById(R.id.subtitleText);
        backgroundCheckText = rootView.findViewById(R.id.backgroundTV);

        if (title != null)
            titleCheckText.setText(title);
        if (subtitle != null)
            subtitleCheckText.setText(subtitle);
        if (checkBackground != 0) {
            backgroundCheckText.setCheckMarkDrawable(checkBackground);
        }
        if (titleColor != null)
            titleCheckText.setTextColor(titleColor);
        if (subtitleColor != null)
            subtitleCheckText.setTextColor(subtitleColor);

        // Applied even when false, so all three children start out matching the flag.
        backgroundCheckText.setChecked(isChecked);
        titleCheckText.setChecked(isChecked);
        subtitleCheckText.setChecked(isChecked);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        // Children are updated only when the value changes. For example, calling setChecked(true)
        // twice updates them once.
        if(checked!=this.isChecked){
            this.isChecked = checked;
            backgroundCheckText.setChecked(this.isChecked);
            titleCheckText.setChecked(this.isChecked);
            subtitleCheckText.setChecked(this.isChecked);
        }

    }
}
