/*
 * Public-service list whose onLoad does nothing; search(filter) passes the filter to the inherited
 * view model.
 */
package com.valsadex.user.rongcloudim.ui.fragment;

public class PublicServiceSearchFragment extends PublicServiceFragment {

    @Override
    protected void onLoad() {

    }

    public void search(String filter) {
        viewModel.searchPublicServices(filter);
    }
}
