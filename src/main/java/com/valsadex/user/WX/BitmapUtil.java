/*
 * Renders a view into a bitmap and stacks two bitmaps vertically, both on a white background.
 */
package com.valsadex.user.WX;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * 截图：把View画成图片，把两张图片上下拼接
 */
public class BitmapUtil {

    public static Bitmap createBitmap(View view) {
        // Each side is raised to at least 1, because a view that has not been laid out reports 0
        // and Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** 上下拼接，下图缩放到上图的宽度 */
    public static Bitmap pieceTogetherBitmaps(Bitmap top, Bitmap bottom) {
        int width = top.getWidth();
        // The bottom image keeps its aspect ratio at the top's width. Example: top width 1080,
        // bottom 540×300 gives 300 × 1080 / 540 = 600; integer division truncates.
        int bottomHeight = bottom.getHeight() * width / bottom.getWidth();
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bottom, width, bottomHeight, true), 0, top.getHeight(), null);
        return result;
    }
}
