/*
 * Shows suppliers in a single-layout list. Each row has a name, intro, star rating, grade name,
 * certification badge, fright text, guarantee grade, a phone button and a logo image loaded
 * through ImageLoader. getView inflates a row once and caches its views in a ViewHolder.
 * setSupplier rewrites each cached view on every bind, so a recycled row keeps nothing from an
 * earlier supplier.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.SupplierTelephoneDialogActivity;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.view.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SupplyListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AppSuppliers> suppliers;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows default_pic while loading, on failure and for an empty URL, and caches loaded logos in
	 * memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic)
			.cacheOnDisk(true)
			.cacheInMemory(true)
			.build();

	public SupplyListViewAdapter(Context context) {
		this.context = context;
	}

	public void setSuppliers(ArrayList<AppSuppliers> suppliers) {
		this.suppliers = suppliers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return suppliers != null ? suppliers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives a count of zero, so no position is requested before setSuppliers
		// supplies data.
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppSuppliers supplier = (AppSuppliers) getItem(position);
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.ly_home_supply_list_item, null);
			// The holder is stored as the row's tag so a recycled row gets its views back without
			// another lookup.
			holder = new ViewHolder();
			holder.verifyLogo = convertView
					.findViewById(R.id.verifyLogo);
			holder.telBtn = convertView
					.findViewById(R.id.telBtn);
			holder.frightText = convertView
					.findViewById(R.id.frightText);
			holder.infoText = convertView
					.findViewById(R.id.infoText);
			holder.titleText = convertView
					.findViewById(R.id.titleText);
			holder.gradeText = convertView
					.findViewById(R.id.gradeText);
			holder.supplyImg = convertView
					.findViewById(R.id.supplyImg);
			holder.ratingBar = convertView
					.findViewById(R.id.starImg);
			holder.otherGrade = convertView
					.findViewById(R.id.otherGrade);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setSupplier(supplier);
		return convertView;
	}

	private class ViewHolder {
		TextView verifyLogo;
		ImageView telBtn;
		TextView frightText;
		TextView infoText;
		TextView titleText;
		TextView gradeText;
		RoundedImageView supplyImg;
		RatingBar ratingBar;
		TextView otherGrade;

		public void setSupplier(final AppSuppliers supplier) {
			ratingBar.setRating(supplier.getStar());
			gradeText.setText(supplier.getGradeName());
			verifyLogo.setVisibility(supplier.getIsCertified() ? View.VISIBLE
					: View.GONE);
			titleText.setText(supplier.getName());
			infoText.setText(supplier.getIntro());
			frightText.setText(supplier.getFright());
			frightText.setVisibility(TextUtils.isEmpty(supplier.getFright())?View.GONE:View.VISIBLE);
			// The phone button appears only when getHavedCellPhone400 is true.
			telBtn.setVisibility(supplier.getHavedCellPhone400()?View.VISIBLE:View.GONE);
			verifyLogo.setVisibility(supplier.getIsCertified()?View.VISIBLE:View.GONE);
			// otherGrade is hidden for a null or empty guarantee grade name. Its text falls back
			// to an empty string when the name is null.
			otherGrade.setVisibility(TextUtils.isEmpty(supplier.getGuaranteeGradeName()) ? View.GONE : View.VISIBLE);
			otherGrade.setText(supplier.getGuaranteeGradeName()!=null?supplier.getGuaranteeGradeName():"");
			// The tag holds getCellPhone400's value, while the click opens the telephone dialog by
			// supplier id. A fresh listener on each bind keeps the click tied to the current
			// supplier.
			telBtn.setTag(supplier.getCellPhone400());
			telBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SupplierTelephoneDialogActivity.start(context, supplier.getId());
				}
			});
			// The listener's callbacks are empty, so the placeholder and failure images come only
			// from the options above.
			imageLoader.displayImage(supplier.getLogoImageUrl(),
					supplyImg, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}
}
