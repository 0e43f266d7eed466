/*
 * Combines pull-to-refresh and load-more on a ListView using a text header and footer, a
 * DataSetObserver on the caller's adapter, and a scroll callback it installs on itself. Touch
 * handling tracks a downward pull from the top and calls onRefresh when released past 60dp.
 * onScroll calls onLoadMore once the footer row comes into view. The flags loading, noMore,
 * refreshing and waiting gate onLoadMore; they are cleared by the adapter's change notification or
 * by the public complete and reset methods, which the owner must call after each request.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.utils.ViewUtil;

/**
 * 下拉刷新、上拉加载更多的ListView。第0行是刷新头，列表项位置从1开始。
 * 滚动到底部时回调onLoadMore，数据变化后可再次加载；onLoadMoreComplete表示没有更多数据，
 * resetLoadMore、下拉刷新或onRefreshComplete后恢复。在数据到达前调用resetLoadMore（第1页请求中）时，
 * 等到适配器报告数据变化后才会加载下一页。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private final TextView headerText;
    private final TextView footerText;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from onLoadMore until the adapter reports a change, or until onLoadMoreComplete or
     * resetLoadMore; while set, no further onLoadMore is made.
     */
    private boolean loading;
    /**
     * Set by onLoadMoreComplete. It blocks onLoadMore until resetLoadMore, a pull refresh or
     * onRefreshComplete clears it.
     */
    private boolean noMore;
    /**
     * True from a successful pull until onRefreshComplete; it blocks both pull tracking and
     * load-more.
     */
    private boolean refreshing;
    /** resetLoadMore while page 1 is on its way: no page is asked for until the adapter reports data. */
    private boolean waiting;
    /** The adapter reported data (or was set) that no layout has shown yet. */
    private boolean unshown;
    /**
     * -1 means no pull is being tracked, for example because the touch began with the list
     * scrolled away from the top.
     */
    private float downY = -1;

    /**
     * Any change to the adapter's data ends the current load and lifts a wait set by
     * resetLoadMore, so the next onScroll may ask for another page.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            loading = false;
            waiting = false;
            unshown = true;
            updateFooter();
        }
    };

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = ViewUtil.dpToPx(context, 12);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, padding, 0, padding);
        headerText.setVisibility(GONE);
        // Added in the constructor so the header exists before setAdapter wraps the adapter.
        // Passing false makes it unselectable, which is why item positions start at 1.
        addHeaderView(collapsing(headerText), null, false);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setVisibility(GONE);
        addFooterView(collapsing(footerText), null, false);
        // Calling setOnScrollListener from outside would replace this listener, and onLoadMore
        // would then never be called.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is registered on the caller's adapter, not on the header wrapper that
        // getAdapter returns. So the old adapter is found through getWrappedAdapter and
        // unregistered, which stops its changes from resetting this view.
        if (getAdapter() != null && getAdapter() instanceof android.widget.HeaderViewListAdapter) {
            ListAdapter old = ((android.widget.HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
            if (old != null) {
                old.unregisterDataSetObserver(observer);
            }
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter counts as new, unshown data, so any pending load or wait is dropped;
        // noMore and refreshing keep their values.
        loading = false;
        waiting = false;
        unshown = true;
    }

    /**
     * A list row keeps its height when hidden, so each text sits in a frame that a hidden text leaves
     * 1px high (a row of no height above the first item drops out of the list's layout).
     */
    private static View collapsing(TextView text) {
        FrameLayout row = new FrameLayout(text.getContext());
        row.setMinimumHeight(1);
        row.addView(text, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        noMore = false;
        showHeader(false);
        updateFooter();
    }

    private void showHeader(boolean show) {
        headerText.setVisibility(show ? VISIBLE : GONE);
    }

    /** 没有更多数据 */
    public void onLoadMoreComplete() {
        noMore = true;
        loading = false;
        updateFooter();
    }

    public void resetLoadMore() {
        noMore = false;
        loading = false;
        // Data that arrived but hasn't been laid out yet already belongs to the new request, so no
        // wait is needed. Otherwise the rows on screen predate the reset. For example, a pull
        // refresh on a list that has been scrolled finds unshown false, so waiting becomes true,
        // and reaching the bottom of the old rows asks for nothing until page 1 arrives.
        waiting = !unshown;
        updateFooter();
    }

    private void updateFooter() {
        if (loading) {
            footerText.setText(R.string.list_loading);
        } else if (noMore) {
            footerText.setText(R.string.list_no_more);
        }
        // The text is left as it was when neither flag is set, because the footer is hidden then.
        // "No more" shows only when there is at least one real row; with one header and one
        // footer, getCount() must be above 2.
        footerText.setVisibility(loading || (noMore && getCount() > getHeaderViewsCount() + getFooterViewsCount()) ? VISIBLE : GONE);
    }

    /** A pull can start on a header's clickable view, which keeps the down event from onTouchEvent. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && refreshListener != null && !refreshing) {
            // A pull is tracked only when the header row is on screen at the down event; otherwise
            // -1 turns tracking off for this gesture.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        }
        // Never intercepts by itself; the gesture is still dispatched as ListView decides.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any downward movement from the start point shows the header. Moving back
                    // above it leaves the header as it was until the finger lifts.
                    if (downY >= 0 && ev.getY() - downY > 0) {
                        showHeader(true);
                        headerText.setText(pulledEnough(ev) ? R.string.list_release_to_refresh : R.string.list_pull_to_refresh);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCEL counts as a release, so a pull past the threshold still
                    // refreshes when a parent takes over the gesture.
                    if (downY >= 0 && pulledEnough(ev)) {
                        refreshing = true;
                        headerText.setText(R.string.list_refreshing);
                        // resetLoadMore clears noMore and may make load-more wait for page 1.
                        // refreshing stays true, keeping the header up, until onRefreshComplete.
                        resetLoadMore();
                        refreshListener.onRefresh();
                    } else {
                        showHeader(false);
                    }
                    downY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean pulledEnough(MotionEvent ev) {
        // The threshold is 60dp, for example 180px at density 3, measured from the down position.
        return ev.getY() - downY > ViewUtil.dpToPx(getContext(), 60);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, one header, 20 items and the footer give totalItemCount 22. items is then
        // 20, and the bottom is reached when firstVisibleItem + visibleItemCount reaches 22, which
        // means the footer row is on screen.
        int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // onScroll also runs after each layout, not only during user scrolls, so data reported by
        // the adapter counts as shown from here on. A page too short to fill the screen leaves the
        // footer visible, so the next page is requested straight away.
        unshown = false;
        // items > 0 stops an empty list, such as one still waiting for page 1, from asking for
        // another page.
        if (loadMoreListener != null && !loading && !noMore && !refreshing && !waiting && items > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the callback, so that if onLoadMore updates the adapter synchronously,
            // the onChanged that clears this flag is not overwritten.
            loading = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
