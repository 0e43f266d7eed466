/*
 * Dialog-style screen that shows a fixed layout, supplied to the base class through
 * contentViewResource, and finishes when its close button is clicked. start launches it from any
 * Context.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valsadex.user.base.BaseDialogActivity;

/**
 * 功能说明
 */
public class ExplainSubusersDialogActivity extends BaseDialogActivity {

	public static void start(Context context){
		Intent intent = new Intent(context, ExplainSubusersDialogActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected int contentViewResource() {
		return R.layout.activity_explain_subusers_dialog;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeBtn:
			finish();
			break;
		}
	}
}
