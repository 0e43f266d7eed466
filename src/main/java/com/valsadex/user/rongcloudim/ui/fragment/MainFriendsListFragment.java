/*
 * Supplies the main friends-list screen as a fragment: onCreateView inflates the
 * fragment_main_friends layout, and initData, which the base fragment declares, does nothing here.
 */
package com.valsadex.user.rongcloudim.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsadex.user.R;

public class MainFriendsListFragment extends com.valsadex.user.base.BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_friends, null);
    }

    @Override
    protected void initData() {

    }
}
