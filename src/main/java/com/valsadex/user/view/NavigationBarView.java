/*
 * Title bar that inflates its own layout, takes its first title from the XML title attribute and
 * handles the back button. A registered TitleOnClickListener replaces the default back action,
 * which finishes the hosting Activity; setting the listener back to null restores that default.
 */
package com.valsadex.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsadex.user.R;

/**
 * 标题栏：返回按钮和标题（布局属性app:title）。未设置监听时返回按钮关闭所在页面。
 */
public class NavigationBarView extends FrameLayout {

    private final TextView titleText;
    private final View backBtn;
    private TitleOnClickListener listener;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ly_navigation_bar, this, true);
        titleText = findViewById(R.id.navTitleText);
        backBtn = findViewById(R.id.navBackBtn);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarView);
        // When the attribute is absent, getString returns null and the title shows empty; the
        // TypedArray is recycled only after this read.
        titleText.setText(attributes.getString(R.styleable.NavigationBarView_title));
        attributes.recycle();
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or changed after
                // construction; with no listener and a context that is not an Activity, the click
                // does nothing.
                if (listener != null) {
                    listener.onBackClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setBackEnable(boolean enable) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
        backBtn.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setOnTitleClickListener(TitleOnClickListener listener) {
        this.listener = listener;
    }

    public interface TitleOnClickListener {
        void onBackClick();
    }
}
