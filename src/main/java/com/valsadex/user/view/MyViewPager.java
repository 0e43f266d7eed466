/*
 * ViewPager subclass that adds no behaviour of its own; both constructors only pass their
 * arguments on to ViewPager.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 广告轮播用ViewPager
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
