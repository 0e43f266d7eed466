/*
 * Search title bar: the back button either calls a registered listener or finishes the hosting
 * Activity, and both the search button and the keyboard's search action lead into one private
 * search method. That method trims the typed text and hands it to the search listener, so each
 * entry point delivers the same key. Listeners are read at event time, so they may be set after
 * construction.
 */
package com.valsadex.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsadex.user.R;

/**
 * 带搜索框的标题栏：返回按钮、搜索框、搜索按钮（或键盘搜索键）
 */
public class NavigationSearchBar extends FrameLayout {

    private final EditText searchEdit;
    private TitleOnClickListener titleOnClickListener;
    private SearchKeyOnClickListener searchKeyOnClickListener;

    public NavigationSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ly_navigation_search_bar, this, true);
        searchEdit = findViewById(R.id.navSearchEdit);
        findViewById(R.id.navBackBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleOnClickListener != null) {
                    titleOnClickListener.onBackClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        findViewById(R.id.navSearchBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for any other action
                // leaves it to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing without a listener; an empty or all-blank entry still reaches the listener, as
     * an empty string, so the listener has to handle that case.
     */
    private void search() {
        if (searchKeyOnClickListener != null) {
            searchKeyOnClickListener.onSearchClick(searchEdit.getText().toString().trim());
        }
    }

    public void searchRequestFocus() {
        searchEdit.requestFocus();
    }

    /**
     * Only fills the box; no search runs until the button or the keyboard action is used.
     */
    public void setSearchText(String text) {
        searchEdit.setText(text);
    }

    public void setOnTitleClickListener(TitleOnClickListener listener) {
        this.titleOnClickListener = listener;
    }

    public void setSearchKeyOnClickListener(SearchKeyOnClickListener listener) {
        this.searchKeyOnClickListener = listener;
    }

    public interface TitleOnClickListener {
        void onBackClick();
    }

    public interface SearchKeyOnClickListener {
        void onSearchClick(String key);
    }
}
