/*
 * A full-screen pager over a list of image URLs. It opens at an index given by the caller and
 * shows a current/total counter. start puts the URL array and index into the intent. initData
 * reads them back, attaches the adapter and updates the counter as pages change. Every page's
 * image view uses the activity as its click listener, so tapping a picture closes the screen.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsadex.user.base.BaseActivity;

import java.util.ArrayList;

/** 全屏查看图片，左右滑动翻页，点击关闭 */
public class PicturesGalleryActivity extends BaseActivity {

    private static final String INTENT_PARAMS_PICTURES = "pictures";
    private static final String INTENT_PARAMS_INDEX = "index";

    private String[] pictures;
    private TextView indexText;

    public static void start(Activity activity, String[] pictures, int index) {
        Intent intent = new Intent(activity, PicturesGalleryActivity.class);
        intent.putExtra(INTENT_PARAMS_PICTURES, pictures);
        intent.putExtra(INTENT_PARAMS_INDEX, index);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, ArrayList<String> pictures, int index) {
        // The list form converts the list to an array and delegates, so both entry points build
        // the same intent.
        start(activity, pictures.toArray(new String[0]), index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_gallery);
    }

    @Override
    protected void initViews() {
        indexText = findViewById(R.id.indexText);
    }

    @Override
    protected void initData() {
        pictures = getIntent().getStringArrayExtra(INTENT_PARAMS_PICTURES);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PicturesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // A missing index extra opens the first picture.
        int index = getIntent().getIntExtra(INTENT_PARAMS_INDEX, 0);
        viewPager.setCurrentItem(index, false);
        // The counter is set directly, so it is right for the starting page whether or not a
        // page-change event fires.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so position 2 of 5 pictures shows 3/5.
        indexText.setText((position + 1) + "/" + pictures.length);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the screen, including taps on the pictures.
        finish();
    }

    private class PicturesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView itself, so the match is by identity.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is created for each page and removed again in destroyItem.
            ImageView imageView = new ImageView(PicturesGalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(PicturesGalleryActivity.this);
            imageLoader.displayImage(pictures[position], imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
