/*
 * Lets the user draw red strokes over a bitmap and produce a copy with those strokes painted in.
 * Touches are mapped into bitmap coordinates and stored as paths; each redraw copies the source
 * bitmap, paints every stored path onto the copy and shows the copy, so the source is never drawn
 * on. Touches are ignored until setImage has been called, and setImage does not display the bitmap
 * itself.
 */
package com.valsadex.user.view.imageEditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 在图片上手绘标注：手指画线，withDraw撤销最后一笔，drawLine重画，saveImage保存带标注的图片
 */
public class EditImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 笔画，坐标为图片坐标 */
    private final ArrayList<Path> paths = new ArrayList<>();
    private Bitmap image;
    private Path current;

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // Strokes are cleared because they were recorded in the old bitmap's coordinates; nothing
        // is redrawn here, so the view keeps its old content until drawLine runs.
        paths.clear();
    }

    /** 撤销最后一笔 */
    public void withDraw() {
        // Only removes the path; the view changes at the next drawLine call.
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
        }
    }

    /** 把图片和所有笔画重画到视图上 */
    public void drawLine() {
        if (image != null) {
            setImageBitmap(render(image));
        }
    }

    private Bitmap render(Bitmap source) {
        // Each call allocates a full ARGB_8888 copy, and drawLine runs on every move event, so a
        // single stroke creates many copies.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // The inverse image matrix, together with the padding offset, turns view coordinates into
        // bitmap coordinates, so strokes stay on the same spot of the picture however FIT_CENTER
        // scales or shifts it.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.postTranslate(-getPaddingLeft(), -getPaddingTop());
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                paths.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                    drawLine();
                }
                break;
        }
        // Consuming ACTION_DOWN is what lets the view receive the MOVE and UP events of the same
        // gesture.
        return true;
    }

    /** 保存带标注的图片，返回文件路径 */
    public String saveImage(String dir, String name, Bitmap bitmap) {
        // Strokes are in the coordinates of the bitmap given to setImage, so the bitmap passed
        // here needs the same size for them to line up.
        return saveImage(getContext(), dir, name, render(bitmap));
    }

    /** 把图片保存为dir/name.jpg并通知相册，返回文件路径（失败为null） */
    public static String saveImage(Context context, String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        // The mkdirs result is not checked; if the folder cannot be created, opening the stream
        // fails and null is returned.
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // Reached only after a successful write; the scan broadcast lets the media store index the
        // new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
