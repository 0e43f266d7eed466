/*
 * Shows one gift's details, its points cost and the user's own points, and starts redemption.
 * initData reads the gift id from a string extra and requests the detail. OnSuccess wraps the
 * response in a GiftModel, and refreshView fills the views, enables or disables the submit button
 * and renders the long description. Pressing submit checks the user's permission first and only
 * then opens the order page for this gift.
 */
package com.valsadex.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.GiftModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.HashMap;

public class GiftDetailActivity extends BaseActivity implements HttpUtil.HttpEventListener {
	private static final int REQUEST_GIFT_DETAIL = 412;
	
	/**
	 * Callers put the gift id under this key as a string.
	 */
	public static final String INTENT_PARAMS_GIFT_ID = "INTENT_PARAMS_GIFT_ID";
	private String id;
	
	private ImageView bannerImg;
	private TextView titleText, infoText, pointsText, priceText, myPointsText, usedPointsText;
	private WebView webView;
	private Button submitBtn;
	
	private GiftModel giftModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
	}

	@Override
	protected void initViews() {
		bannerImg = findViewById(R.id.bannerImg);
		titleText = findViewById(R.id.titleText);
		infoText = findViewById(R.id.infoText);
		pointsText = findViewById(R.id.pointsText);
		priceText = findViewById(R.id.priceText);
		myPointsText = findViewById(R.id.myPointsText);
		usedPointsText = findViewById(R.id.usedPointsText);
		
		webView = findViewById(R.id.detailWebview);
		submitBtn = findViewById(R.id.submitBtn);
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra(INTENT_PARAMS_GIFT_ID);
		
		httpUtil = new HttpUtil(this, this);
		getDetailData();
	}
	
	private void getDetailData(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "GetGiftDetail");
		params.put("Id", id);
		params.put("SessionId", sessionId);

		DialogUtil.showProgressDlg(this);

		httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", params, REQUEST_GIFT_DETAIL, -1);
	}
	
	private void refreshView(){
		imageLoader.displayImage(giftModel.getThumbnailUrl160(), bannerImg);
		titleText.setText(giftModel.getName());
		infoText.setText(giftModel.getShortDescription());
		pointsText.setText(giftModel.getNeedPoint());
		priceText.setText(giftModel.getCostPrice());
		// setPaintFlags replaces the text's paint flags with strike-through alone, showing the
		// cost price crossed out.
		priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		myPointsText.setText(giftModel.getMyPoint());
		usedPointsText.setText(giftModel.getMyUsedPoint());
		
		// Both point values are parsed as integers, and the button is enabled only when the user
		// has enough points: 300 owned against 500 needed leaves it disabled. A value that is not
		// numeric makes parseInt throw NumberFormatException.
		submitBtn.setEnabled(Integer.parseInt(giftModel.getMyPoint()) >= Integer.parseInt(giftModel.getNeedPoint()));
		// The click listener is set here, once the gift data it relies on is present.
		submitBtn.setOnClickListener(this);
		
		// The web view's container is made visible only when there is a long description to show.
		if(!TextUtils.isEmpty(giftModel.getLongDescription())){
			((View)webView.getParent()).setVisibility(View.VISIBLE);
			// Every img tag gets an inline style that caps its width at the view's width and keeps
			// its aspect ratio.
			String html = giftModel.getLongDescription().replace("<img", "<img style='max-width:100%;height:auto'");
			// The description is loaded as UTF-8 HTML text rather than from a URL.
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submitBtn:
			// Redemption needs complete user info and an audited account; the callback checks them
			// in that order, sending the user to fill in their info, to the auditing screen, or to
			// the order page.
			CommonRequest.checkUserPermission(this, new CommonRequest.OnCheckPermissionCompletedListener() {
				@Override
				public void onCompleted(boolean isInfoComplete, boolean isAudited) {
					if(!isInfoComplete){
						DialogUtil.showEditUserInfoDialog(GiftDetailActivity.this);
					}else if(!isAudited){
						AuditingActivity.start(GiftDetailActivity.this);
					}else{
						WebViewActivity.start(GiftDetailActivity.this, "https://www.autoparts.example/appshop/SubmmitOrder.aspx?giftId=" + id);
					}
				}

				@Override
				public void onError(String msg) {
					showToast(msg);
				}
			});
			break;
		}
	}

	@Override
	public void OnError(int requestCode, int httpCode, String message) {
		showToast(message);
	}

	@Override
	public void OnSuccess(int requestCode, String json) {
		switch (requestCode) {
		case REQUEST_GIFT_DETAIL:
			try {
				giftModel = new GiftModel(DataParser.getJsonData(json));
				refreshView();
			} catch (HiDataException ex) {
				DataParser.resolveDataException(this, ex);
			}
			break;
		}
	}

	@Override
	public void OnComplete(int requestCode) {
		// Closes the progress dialog opened in getDetailData.
		DialogUtil.closeProgressDlg();
	}

	@Override
	public void OnTimeOut(int requestCode) {

	}

}
