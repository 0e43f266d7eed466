/*
 * Empty customer enquiry screen: it only sets its layout, while its view setup, data loading and
 * click handling are all left empty.
 */
package com.valsadex.user;

import android.os.Bundle;
import android.view.View;

import com.valsadex.user.base.BaseActivity;

/**
 * 客户询价
 */
public class EnquiryActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enquriy);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {

	}
}
