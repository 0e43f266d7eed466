/*
 * Takes a supplier search keyword from the navigation search bar and opens SuppliersListActivity
 * with it; empty input only shows a toast. The search field gets focus each time the screen
 * resumes. The soft keyboard is hidden whenever the screen finishes, including through the bar's
 * back button.
 */
package com.valsadex.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.NavigationSearchBar;

/** 搜索供应商 */
public class SearchSupplierActivity extends BaseActivity {

    private NavigationSearchBar navigationSearchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_supplier);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the results list focuses the field again.
        navigationSearchBar.searchRequestFocus();
    }

    @Override
    public void finish() {
        // Kept inside finish(), so both the back button path and any other finish call hide the
        // keyboard.
        ViewUtil.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void initViews() {
        navigationSearchBar = findViewById(R.id.navigationBar);
        navigationSearchBar.setOnTitleClickListener(new NavigationSearchBar.TitleOnClickListener() {
            @Override
            public void onBackClick() {
                SearchSupplierActivity.this.finish();
            }
        });
        navigationSearchBar.setSearchKeyOnClickListener(new NavigationSearchBar.SearchKeyOnClickListener() {
            @Override
            public void onSearchClick(String keyword) {
                if (!keyword.isEmpty()) {
                    // This screen stays open, so back from the results returns here.
                    Intent intent = new Intent(SearchSupplierActivity.this, SuppliersListActivity.class);
                    intent.putExtra(SuppliersListActivity.INTENT_PARAM_KEYWORD, keyword);
                    startActivity(intent);
                } else {
                    showToast("请输入关键字");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

}
