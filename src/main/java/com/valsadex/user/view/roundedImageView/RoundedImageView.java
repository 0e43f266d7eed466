/*
 * Clips the image to a rounded rectangle covering the whole view, through an outline provider that
 * reads cornerRadius each time the outline is rebuilt.
 */
package com.valsadex.user.view.roundedImageView;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆角图片，圆角半径由setCornerRadius设置（像素）
 */
public class RoundedImageView extends ImageView {

    /**
     * Radius in pixels; the default 0 gives square corners.
     */
    private int cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        // Makes the provider run again with the new radius; without it the old outline stays in
        // use.
        invalidateOutline();
    }
}
