/*
 * Shows a carousel of rounded image pages, one per AppNavigates entry; tapping a page opens its
 * location URL in WebViewActivity. An AdvertisementHolder bundles the pager, an optional dot row
 * and a ViewPagerHandle, which advances the pager every 2000 ms once start() posts the first
 * message. setAds goes through notifyDataSetChanged, which rebuilds the dots and removes pending
 * advance messages, so start() has to be called again to resume. Pages are cached by position and
 * re-instantiated after a data change, and a page change listener moves the highlighted dot.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsadex.user.R;
import com.valsadex.user.WebViewActivity;
import com.valsadex.user.model.AppNavigates;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.MyViewPager;
import com.valsadex.user.view.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The entries shown, one page each; getCount, initDots and the auto-advance handler all read
     * its size.
     */
    public ArrayList<AppNavigates> ads;
    private Context context;
    /**
     * Page count captured in notifyDataSetChanged and counted down by getItemPosition.
     */
    private int mCount = 0;

    /**
     * Groups the pager, an optional dot row and the handler that advances the pager; both
     * constructors point that handler at the pager.
     */
    public static class AdvertisementHolder {
        public ViewPagerHandle handle = new ViewPagerHandle();
        public MyViewPager vpAds;
        public LinearLayout dots_llView;

        public AdvertisementHolder(MyViewPager vpAds) {
            this.vpAds = vpAds;
            this.handle.setVpAds(vpAds);
        }

        public AdvertisementHolder(MyViewPager vpAds, LinearLayout dots_llView) {
            this.vpAds = vpAds;
            this.dots_llView = dots_llView;
            this.handle.setVpAds(vpAds);
        }

    }

    /**
     * Advances the pager given in setVpAds by one page each time message 1 arrives, and posts the
     * next message 2000 ms later, so once started it keeps running until message 1 is removed.
     */
    public static class ViewPagerHandle extends Handler {
        private ViewPagerAdapter vpAdapter;
        private MyViewPager vpAds;

        public void setVpAds(MyViewPager vpAds) {
            this.vpAds = vpAds;
        }

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The adapter is read from the pager on each tick, so it follows whatever adapter
                // the pager holds at that moment.
                vpAdapter = (ViewPagerAdapter) vpAds.getAdapter();
                if (vpAds != null) {
                    int count = vpAdapter.ads.size();
                    int currentItem = vpAds.getCurrentItem();
                    currentItem = currentItem + 1;
                    // Wraps after the last page: with 3 ads and page 2 showing, 2 + 1 = 3 equals
                    // the count, so it goes back to page 0.
                    if (currentItem == count) {
                        currentItem = 0;
                    }
                    if (count > 0) {
                        vpAds.setCurrentItem(currentItem, true);// 切换到下一个
                    }
                }
                // 发送空消息，使消息循环不停滚动
                sendEmptyMessageDelayed(1, 2000);
            }
        }
    }

    /**
     * Pages built by instantiateItem, cached by position and reused; destroyItem only detaches
     * them from the container.
     */
    public List<View> mListViews;

    public AdvertisementHolder advertisementHolder;

    public ViewPagerAdapter(Context context, AdvertisementHolder advertisementHolder) {
        this.context = context;
        this.mListViews = new ArrayList<>();
        this.advertisementHolder = advertisementHolder;
    }

    private View.OnClickListener imageClickedListener;

    public void setAds(ArrayList<AppNavigates> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    /*开始循环*/

    public void start() {
        /*组件监听*/
        advertisementHolder.vpAds.setOnPageChangeListener(new ViewPagerOnPageChangeListener(
                advertisementHolder.dots_llView, advertisementHolder.vpAds.getAdapter()));
        // 2秒后发送第一个消息
        advertisementHolder.handle.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the new count before super.notifyDataSetChanged makes the pager call
        // getItemPosition.
        mCount = getCount();
        super.notifyDataSetChanged();
        // Rebuilds the dots for the new list and drops any pending advance message, so the
        // carousel stays still until start() runs again.
        if (advertisementHolder != null) {
            initDots(advertisementHolder.dots_llView, this);
            advertisementHolder.handle.removeMessages(1);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Each of the next mCount calls answers POSITION_NONE, so the pager destroys and
        // re-instantiates its current pages and they pick up the new ads; once the count runs out,
        // the default answer, POSITION_UNCHANGED, is given.
        if (mCount > 0) {
            mCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page stays in mListViews, so the same view is added back when that position is
        // instantiated again.
        container.removeView(mListViews.get(position));
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state, in line with the empty
        // restoreState.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RoundedImageView imageView;
        // A view is created only for a position past the end of the cache; otherwise the cached
        // view for that position is added back.
        if (position >= mListViews.size()) {
            imageView = new RoundedImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setCornerRadius(ViewUtil.dpToPx(context, 5));
            container.addView(imageView);
            mListViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() == null) {
                        return;
                    }
                    WebViewActivity.start(context, (String) view.getTag());
                }
            });
        } else {
            imageView = (RoundedImageView) mListViews.get(position);
            container.addView(imageView);
        }
        // Image and tag are set on every instantiation, so pages re-instantiated after setAds show
        // the current entry for their position.
        AppNavigates ad = this.ads.get(position);
        ImageLoader.getInstance().displayImage(ad.getImageUrl(), imageView);
        // The tag is only replaced when the entry has a location URL; a page whose tag stays null
        // ignores taps.
        if (ad.getLoctionUrl() != null) {
            imageView.setTag(ad.getLoctionUrl());
        }
        return imageView;
    }

    private void initDots(LinearLayout dots_llView, ViewPagerAdapter vpAdapter) {
        if (dots_llView == null) {
            return;
        }
        // The dot row must already hold a view with id dotImgView: its layout params are copied to
        // every new dot, and the first new dot takes that id, so the next call finds it again.
        if (dots_llView.findViewById(R.id.dotImgView) == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dots_llView
                .findViewById(R.id.dotImgView).getLayoutParams();
        dots_llView.removeAllViews();
        ImageView imageView;
        /*初始化点*/
        for (int i = 0; i < vpAdapter.ads.size(); i++) {
            imageView = new ImageView(context);
            if (i == 0) {
                /*第一个点标记*/
                imageView.setId(R.id.dotImgView);
                // With a single ad, the only dot is hidden.
                if (vpAdapter.ads.size() == 1) {
                    imageView.setVisibility(View.GONE);
                }
            }
            imageView.setLayoutParams(lp);
            imageView.setEnabled(true);
            imageView.setTag(i);
            imageView.setImageResource(R.mipmap.dot_s);
            imageView.setPadding(5, 0, 5, 0);
            dots_llView.addView(imageView);
        }
        // The first dot gets the dot_l image, which setCurDot moves to the selected page; all
        // others start with dot_s.
        if (dots_llView.getChildCount() > 0) {
            imageView = (ImageView) dots_llView.getChildAt(0);
            imageView.setImageResource(R.mipmap.dot_l);
        }

    }

    /**
     * start() installs a new instance on each call, so currentIndex starts at 0 again, matching
     * initDots, which marks dot 0.
     */
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        LinearLayout dots_llView;
        ViewPagerAdapter vpAdapter;
        private int currentIndex;

        ViewPagerOnPageChangeListener(LinearLayout dots_llView, PagerAdapter adapter) {
            this.dots_llView = dots_llView;
            this.vpAdapter = (ViewPagerAdapter) adapter;
        }

        @Override
        public void onPageSelected(int position) {
            setCurDot(position);
        }

        private void setCurDot(int position) {
            if (this.dots_llView == null || vpAdapter == null) {
                return;
            }
            if (this.vpAdapter.ads == null) {
                return;
            }
            // Out-of-range positions and reselecting the current page leave the dots unchanged.
            if (position < 0 || position >= vpAdapter.ads.size() || currentIndex == position) {
                return;
            }
            // Example: moving from page 0 to page 2 gives dot 2 the dot_l image, turns dot 0 back
            // to dot_s and stores 2 as currentIndex; the child-count checks skip any dot the row
            // does not have.
            if ((dots_llView.getChildCount() > position)) {
                ImageView dotView = (ImageView) dots_llView.getChildAt(position);
                dotView.setImageResource(R.mipmap.dot_l);
            }
            if ((dots_llView.getChildCount() > currentIndex)) {
                ImageView dotView = (ImageView) dots_llView.getChildAt(currentIndex);
                dotView.setImageResource(R.mipmap.dot_s);
            }
            currentIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

}
