/*
 * Shows the photo a VIN was read from, plus a row of single-character boxes where the user can
 * correct it, then returns the assembled VIN to the caller. The image path arrives as an intent
 * extra. Each EditText in inputLayout is tagged with its index so its key and text listeners can
 * move focus forward after typing and back on delete. Confirm joins the boxes in order, checks the
 * result with StringUtil.isVIN, and puts it in the result intent under VIN_RESULT before
 * finishing.
 */
package com.valsadex.user;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.utils.StringUtil;
import com.valsadex.user.utils.ViewUtil;

/**
 * 
 * ClassName: OCRResultActivity
 * Description : 照片识别到VIN码后的页面，可修改填写。
 */
public class OCRResultActivity extends BaseActivity {
	
	private ImageView imageView;

	public static final String INTENT_PARAMS_IMG_PATH = "INTENT_PARAMS_IMG_PATH";	
	public static final String VIN_RESULT = "VIN_RESULT";
	private LinearLayout inputLayout;

	public static final int REQUEST_VIN_CODE = 865;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocrresult);
	}

	@Override
	protected void initViews() {
		imageView = findViewById(R.id.imageView);
		inputLayout = findViewById(R.id.inputLayout);
		// Every child of inputLayout is cast to EditText, so the layout must hold only
		// single-letter boxes.
		for (int i = 0; i < inputLayout.getChildCount(); i++) {
			final EditText letter = (EditText) inputLayout.getChildAt(i);
			letter.setTag(String.valueOf(i));
			//删除键绑定事件
			letter.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On delete, a box with text is cleared; an empty box instead moves focus back
					// one and clears that box, e.g. delete in empty box 4 clears box 3. Returning
					// false lets the default key handling continue.
					if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP){
						int index = Integer.parseInt((String) v.getTag());
						if(letter.getText().length() > 0){
							letter.setText("");
						}else if(index > 0){
							EditText lastLetter = (EditText) inputLayout.getChildAt(index-1);
							lastLetter.requestFocus();
							lastLetter.setText("");
						}
					}
					return false;
				}
			});
			
			letter.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Log.e("", "onTextChanged: ");
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
									
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Clearing a box also lands here with empty text; returning early keeps a
					// delete from moving focus forward.
					if(s.length() == 0){
						return;
					}
					int index = Integer.parseInt((String) letter.getTag());
					// The last box keeps focus once it is filled.
					if (index < inputLayout.getChildCount() - 1) {
						inputLayout.getChildAt(index + 1).requestFocus();
					}
				}
			});
		}
	}

	@Override
	protected void initData() {
		String imgPath = getIntent().getStringExtra(INTENT_PARAMS_IMG_PATH);
		// decodeFile returns null for a missing or unreadable file, leaving the image view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.confirmBtn){
			// Validates and returns the VIN first, then hides the keyboard.
			commitVin();
			ViewUtil.hideSoftInput(this);
		}
	}
	
	
	
	@Override
	public void finish() {
		// Hides the keyboard whichever way the screen is closed.
		ViewUtil.hideSoftInput(this);
		super.finish();
	}

	private void commitVin(){
		String vin = "";
		// Concatenates the boxes left to right; empty boxes add nothing, so a short result fails
		// the VIN check.
		for (int i = 0; i < inputLayout.getChildCount(); i++) {
			vin += ((EditText)inputLayout.getChildAt(i)).getText().toString();
		}
		// An invalid VIN keeps the screen open so the user can correct it.
		if (!StringUtil.isVIN(vin)) {
			showToast("请输入有效VIN码");
			return;
		}
		Intent data = new Intent();
		data.putExtra(VIN_RESULT, vin);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	
}
