package com.valsadex.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsadex.user.WebViewActivity;
import com.valsadex.user.model.AppNavigates;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Pager adapter that groups navigation entries into pages of columnCount images each and
 * auto-advances through them with a handler.
 */
public class SwiperPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private int duration = 3000;
    private int currentItem = 0;
    private Context context;
    private ArrayList<AppNavigates> navigates;
    private int columnCount;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private WeakReference<ViewPager> viewPagerWeakReference;

    /**
     * Binds itself to the pager and listens for scrolling so the auto-advance resumes from the
     * page the user last dragged to.
     */
    public SwiperPagerAdapter(Context context, ViewPager viewPager, int columnCount) {
        super();
        this.columnCount = columnCount;
        this.context = context;
        this.views = new ArrayList<View>();
        viewPagerWeakReference = new WeakReference<>(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the left-hand page during scrolling, so a partial swipe can leave
                // currentItem one behind the page that finally settles.
                currentItem = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The auto-advance ends when the pager leaves its window, as its screen is destroyed.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                handler.removeMessages(1);
            }
        });
        viewPager.setAdapter(this);
    }

    public void setNavigates(ArrayList<AppNavigates> navigates) {
        this.navigates = navigates;
        rebuildPages();
        notifyDataSetChanged();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        rebuildPages();
        notifyDataSetChanged();
    }

    /**
     * Drops the cached pages: the pager lets go of its pages while they are still cached, and
     * builds them again from the first page when the adapter is set back.
     */
    private void rebuildPages() {
        ViewPager viewPager = viewPagerWeakReference.get();
        viewPager.setAdapter(null);
        views.clear();
        viewPager.setAdapter(this);
    }

    /**
     * Restarts the cycle; removing pending messages first keeps repeated calls from running
     * several timers at once.
     */
    public void start() {
        currentItem = 0;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public int getCount() {
        if (navigates != null) {
            // Ceiling division: 7 entries with 3 columns gives 2 full pages plus 1 partial, so 3
            // pages. A columnCount of zero throws here.
            int count = navigates.size() / columnCount;
            if (navigates.size() % columnCount != 0) {
                count += 1;
            }
            return count;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Wraps to the first page after the last; with zero or one page currentItem stays at
            // 0.
            if (currentItem < getCount() - 1) {
                currentItem++;

            } else {
                currentItem = 0;
            }
            // The pager is held weakly, so get() returns null once the pager has been collected;
            // the loop ends then.
            ViewPager viewPager = viewPagerWeakReference.get();
            if (viewPager == null) {
                return false;
            }
            viewPager.setCurrentItem(currentItem, true);
            // Reschedules itself, so the loop runs until message 1 is removed.
            handler.sendEmptyMessageDelayed(1, duration);
            return false;
        }
    });

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout;
        // Pages are built once and cached by position; later calls reuse the cached layout until
        // setNavigates or setColumnCount drop the cache.
        if (position >= views.size()) {
            layout = new LinearLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(columnCount);
            for (int i = 0; i < columnCount; i++) {
                RoundedImageView imageView = new RoundedImageView(context);
                int dividerSize = ViewUtil.dpToPx(context, 10);
                // Each column takes an equal share (weight 1 of columnCount) of the page width after
                // the gaps, worked out when the page is laid out: 1000 px wide, 3 columns, 30 px
                // divider gives (1000 - 60) / 3 = 313 px each, on a partial last page too.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                if (i < columnCount - 1) {
                    lp.rightMargin = dividerSize;
                }
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setCornerRadius(ViewUtil.dpToPx(context, 5));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the blank cells of a partial last page have no link
                        if (view.getTag() != null)
                            WebViewActivity.start(context, (String) view.getTag());
                    }
                });
                layout.addView(imageView);
                int index = position * columnCount + i;
                // On the last partial page the remaining image view stops here, left with no image
                // or tag, so a tap on it opens nothing; the loop breaks, so later columns are never
                // added.
                if (index + 1 > navigates.size()) {
                    break;//终止循环
                }
                AppNavigates navigate = navigates.get(index);
                imageLoader.displayImage(navigate.getImageUrl(), imageView);
                imageView.setTag(navigate.getLoctionUrl());
            }
            views.add(layout);
        } else {
            layout = (LinearLayout) views.get(position);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view but keeps it in the list for reuse.
        container.removeView(views.get(position));
    }
}
