/*
 * Contact fragment that adds nothing of its own; its onInitView override only calls the
 * BaseContactFragment implementation.
 */
package com.valsadex.user.rongcloudim.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

public class SearchSearchCenter extends BaseContactFragment {

    @Override
    protected void onInitView(Bundle savedInstanceState, Intent intent) {
        super.onInitView(savedInstanceState, intent);
    }
}
