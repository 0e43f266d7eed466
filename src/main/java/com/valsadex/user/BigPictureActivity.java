/*
 * Shows one image from a URL under a title given by the caller, and lets the user open it in the
 * image editor. start puts the URL and title into the intent as extras, and initData reads them
 * back. The URL is then kept for the edit button.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.view.NavigationBarView;

/** 查看大图，可进入编辑（标注、保存、分享） */
public class BigPictureActivity extends BaseActivity {

    /** 保存图片的文件夹 */
    public static String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getAbsolutePath() + "/YunPei";

    private static final String INTENT_PARAMS_URL = "url";
    private static final String INTENT_PARAMS_TITLE = "title";

    private String url;

    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, BigPictureActivity.class);
        intent.putExtra(INTENT_PARAMS_URL, url);
        intent.putExtra(INTENT_PARAMS_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The URL is kept in a field because onClick needs it after initData has returned.
        url = getIntent().getStringExtra(INTENT_PARAMS_URL);
        ((NavigationBarView) findViewById(R.id.navigationBar)).setTitle(getIntent().getStringExtra(INTENT_PARAMS_TITLE));
        imageLoader.displayImage(url, (ImageView) findViewById(R.id.imgView));
    }

    @Override
    public void onClick(View v) {
        // Only the edit button reacts here, and other clicks are ignored.
        if (v.getId() == R.id.editBtn) {
            ImageEditorActivity.start(this, url);
        }
    }
}
