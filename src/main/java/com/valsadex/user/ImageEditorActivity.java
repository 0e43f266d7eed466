/*
 * Shows a remote image, loaded through Universal Image Loader, in an editable view and lets the
 * user undo, save or share the result. start puts the image address in the "url" extra, initData
 * reads it back, initViews finds the view, and onResume then loads the image. The loaded bitmap is
 * kept in imgBitmap, which the undo, save and share handlers and onDestroy all use.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.view.imageEditor.EditImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;

public class ImageEditorActivity extends BaseActivity{

    private EditImageView imgView;
    private String url;
    /**
     * Null until onLoadingComplete runs, which is why the save and send cases return early;
     * onDestroy recycles it if it is still live.
     */
    private Bitmap imgBitmap;

    public static void start(Activity activity, @NonNull String url){
        Intent intent = new Intent(activity,ImageEditorActivity.class);
        // The "url" key must match the one initData reads.
        intent.putExtra("url",url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to the screen reloads the image and replaces
        // imgBitmap; url and imgView must already be set by initData and initViews.
        ImageLoader.getInstance().displayImage(url, imgView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imgBitmap = loadedImage;
                imgView.setImage(imgBitmap);
                imgView.drawLine();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        if(imgBitmap!=null && !imgBitmap.isRecycled()){
            imgBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        imgView = findViewById(R.id.imgView);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void onClick(View v) {
        // Takes the last path segment and keeps the part just before its final dot, so
        // "a/b/photo.jpg" gives "photo"; a segment with no dot is kept whole.
        final String[] parts = url.split("/")[url.split("/").length-1].split("\\.");
        // With several dots the earlier parts are dropped: "my.photo.jpg" splits into three parts
        // and index 1 gives "photo"; a dotless "photo" gives one part and Math.max keeps index 0.
        final String name = parts[Math.max(parts.length-2, 0)];
        // Appending the current time in milliseconds keeps repeated saves of the same image from
        // sharing a name.
        final String picName = name + new Date().getTime();
        switch (v.getId()){
            case R.id.cancelBtn:
                imgView.withDraw();
                imgView.drawLine();
                break;
            case R.id.saveBtn:
                if(imgBitmap == null)
                    return;
                imgView.saveImage(BigPictureActivity.imagePath, picName, imgBitmap);
                showToast("保存成功");
                break;
            case R.id.sendBtn:
                if(imgBitmap == null)
                    return;
                // Sharing writes the file first, and the path saveImage returns is what
                // ShareDialogActivity receives.
                String path = imgView.saveImage(BigPictureActivity.imagePath, picName, imgBitmap);
                ShareDialogActivity.start(this,path);
                break;
        }
    }
}
