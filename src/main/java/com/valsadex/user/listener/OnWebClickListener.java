package com.valsadex.user.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.valsadex.user.R;
import com.valsadex.user.application.HiApplication;

public class OnWebClickListener implements View.OnClickListener {

	/**
	 * Private so that every instance is built with an activity.
	 */
	private OnWebClickListener() {
	}

	public OnWebClickListener(Activity activity) {
		this.activity = activity;
		this.app = (HiApplication)activity.getApplication();
	}

	private Activity activity;
	/**
	 * Created with the instance, so posted work runs on the looper of the thread that built the
	 * listener.
	 */
	private Handler mHandler = new Handler();
	private HiApplication app;
	
	@Override
	public void onClick(View v) {

		// Views without a tag are ignored.
		if (v.getTag() == null){
			return;
		}
		
		String url = v.getTag().toString();
		
		if (url== null || url.isEmpty()){
			return;
		}
		
		if (url.startsWith("tel://")) {
			final String phoneString=url.replace("tel://", "");
			Dialog dialog = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.dialog_title_dial))
					.setMessage(phoneString)
					.setPositiveButton(R.string.button_title_dial,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											// ACTION_CALL dials at once rather than opening the
											// dialer, and Android requires the CALL_PHONE
											// permission for it; "12345" becomes the URI
											// "tel:12345".
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ phoneString));
											activity.startActivity(intent);
										}
									});
								}
							})
					.setNegativeButton(R.string.button_title_cancel, null).create();
			// Not cancelable, so the dialog closes only through one of its two buttons.
			dialog.setCancelable(false);
			dialog.show();
			
		} else if (url.contains("/Appshop/StoreList") || url.startsWith("http")) {

		} else if (url.startsWith("/")) {

		}
	}

}
