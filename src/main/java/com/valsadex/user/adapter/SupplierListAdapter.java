/*
 * Shows suppliers in one list whose rows use one of three layouts chosen by the supplier's grade:
 * VIP, gold, or any other grade. setSuppliers walks the list, reading grades through
 * getItemViewType, to record the first row of each grade. getView inflates the layout for the
 * row's type, shows the section header only on those first rows, and hands the supplier to a
 * ViewHolder that fills text, badges, the phone button and the logo image. The three per-grade
 * setters only store their lists.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Supplier list in three grades, each with its own row layout, where the first row of a grade
 * shows that grade's section header.
 */
public class SupplierListAdapter extends BaseAdapter {

	/**
	 * View type values, which ListView requires to be below getViewTypeCount.
	 */
	private static final int GoldView = 1;
	private static final int VipView = 2;
	private static final int NormalView = 3;
	private Context context;
	private ArrayList<AppSuppliers> suppliers;
	private ArrayList<AppSuppliers> normalSuppliers;
	private ArrayList<AppSuppliers> goldSuppliers;
	private ArrayList<AppSuppliers> vipSuppliers;
	/**
	 * Index of the first row of each grade, or -1 when the current list has no row of that grade.
	 * setSuppliers computes these.
	 */
	private int vipHeaderPosition = -1;
	private int goldHeaderPosition = -1;
	private int normalHeaderPosition = -1;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public SupplierListAdapter(Context context) {
		this.context = context;
	}

	public void setSuppliers(ArrayList<AppSuppliers> suppliers) {
		this.suppliers = suppliers;
		// Resetting first means a grade absent from the new list reads -1 instead of a position
		// left over from the previous list.
		vipHeaderPosition = goldHeaderPosition = normalHeaderPosition = -1;
		// Walking from the end means each grade's variable is written last at its lowest index.
		// For grades VIP, VIP, gold, normal this gives VIP 0, gold 2 and normal 3. getItemViewType
		// reads the suppliers field, so the field is assigned before this loop, and a null list
		// would fail on size.
		for (int i = suppliers.size() - 1; i >= 0; i--) {
			int type = getItemViewType(i);
			if (type == VipView) vipHeaderPosition = i;
			else if (type == GoldView) goldHeaderPosition = i;
			else normalHeaderPosition = i;
		}
		notifyDataSetChanged();
	}

	public void setNormalSuppliers(ArrayList<AppSuppliers> normalSuppliers) {
		this.normalSuppliers = normalSuppliers;
	}

	public void setGoldSuppliers(ArrayList<AppSuppliers> goldSuppliers) {
		this.goldSuppliers = goldSuppliers;
	}

	public void setVipSuppliers(ArrayList<AppSuppliers> vipSuppliers) {
		this.vipSuppliers = vipSuppliers;
	}

	@Override
	public int getCount() {
		return suppliers != null ? suppliers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		AppSuppliers supplier = (AppSuppliers) getItem(position);
		// getGrade must not be null here. Any grade other than VIP or gold, including an unknown
		// one, maps to NormalView.
		if (supplier.getGrade().equals(AppSuppliers.GRADE_VIP)) {
			return VipView;
		}

		if (supplier.getGrade().equals(AppSuppliers.GRADE_GOLD)) {
			return GoldView;
		}
		return NormalView;
	}

	@Override
	public int getViewTypeCount() {
		int vipCount = vipSuppliers != null ? vipSuppliers.size() : 0;
		int goldCount = goldSuppliers != null ? goldSuppliers.size() : 0;
		int normalCount = normalSuppliers != null ? normalSuppliers.size() : 0;
		// Four covers the type values 1 to 3, because ListView expects types from 0 up to the
		// count minus one.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		AppSuppliers supplier = (AppSuppliers) getItem(position);
		int itemViewType = getItemViewType(position);
		// A new row inflates the layout for its type. The header is made visible only at its
		// grade's first position; otherwise it keeps the layout's own setting.
		if (convertView == null) {
			switch (itemViewType) {
				case VipView:
					convertView = View.inflate(context,
							R.layout.ly_supply_list_vip_item, null);
					View vipHeader = convertView.findViewById(R.id.sectionHeader);
					if (vipHeaderPosition == position) {
						vipHeader.setVisibility(View.VISIBLE);
					}
					break;
				case GoldView:
					convertView = View.inflate(context,
							R.layout.ly_supply_list_gold_item, null);
					View goldHeader = convertView.findViewById(R.id.sectionHeader);
					if (goldHeaderPosition == position) {
						goldHeader.setVisibility(View.VISIBLE);
					}
					break;
				case NormalView:
					convertView = View.inflate(context,
							R.layout.ly_supply_list_normal_item, null);
					View normalHeader = convertView.findViewById(R.id.sectionHeader);
					if (normalHeaderPosition == position) {
						normalHeader.setVisibility(View.VISIBLE);
					}
					break;
			}

			// All lookups run on every layout. findViewById returns null for an id that a layout
			// lacks, and setSupplier checks several of these views for null.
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
			holder.yearText = convertView.findViewById(R.id.yearText);
			holder.guaranteeImg = convertView.findViewById(R.id.guaranteeImgView);
			holder.vipImg = convertView.findViewById(R.id.vipImg);
			holder.licenceLogo = convertView.findViewById(R.id.licenceLogo);
			holder.guarantorImg = convertView.findViewById(R.id.guarantorImg);
			holder.businessCircleText = convertView.findViewById(R.id.businessCircleText);
			convertView.setTag(holder);
		} else {
			// ListView only passes back a row of the same view type, so the holder matches the
			// layout. The header is shown if this position is the first of any grade and hidden
			// otherwise, because the recycled row may have shown one.
			holder = (ViewHolder) convertView.getTag();
			View head = convertView.findViewById(R.id.sectionHeader);
			if (position != goldHeaderPosition && position != vipHeaderPosition
					&& position != normalHeaderPosition) {
				head.setVisibility(View.GONE);
			} else {
				head.setVisibility(View.VISIBLE);
			}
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
		TextView yearText;
		ImageView vipImg;
		ImageView guaranteeImg;
		ImageView guarantorImg;
		TextView licenceLogo;
		TextView businessCircleText;

		/**
		 * Called on every bind, so each field reflects the supplier now shown rather than the one
		 * the row was first built for.
		 */
		public void setSupplier(final AppSuppliers supplier) {

			ratingBar.setRating(supplier.getStar());
			titleText.setText(supplier.getName());
			infoText.setText(supplier.getIntro());
			infoText.setVisibility(TextUtils.isEmpty(supplier.getIntro()) ? View.GONE : View.VISIBLE);

			// A fixed label is put in front of the business circle, and the line is hidden when
			// the circle is empty.
			businessCircleText.setText("所属商圈：" + supplier.getBusinessCircle());
			businessCircleText.setVisibility(TextUtils.isEmpty(supplier.getBusinessCircle()) ? View.GONE : View.VISIBLE);

			// For non-normal grades the grade badge follows certification. Normal rows leave
			// gradeText as it is.
			if (!supplier.getGrade().equals(AppSuppliers.GRADE_NORMAL)) {
				gradeText.setVisibility(supplier.getIsCertified() ? View.VISIBLE
						: View.GONE);
			}

			// licenceLogo is shown only when getIsLicense returns 1; any other value hides it.
			if (licenceLogo != null && supplier.getIsLicense() == 1) {
				// 有营业执照
				licenceLogo.setVisibility(View.VISIBLE);
			} else {
				if (licenceLogo != null) {
					licenceLogo.setVisibility(View.GONE);
				}
			}

			// vipImg shows for a star rating of 4.0 or above, so 4.0 shows it and 3.9 hides it.
			if (vipImg != null && supplier.getStar() >= 4.0f) {
				// 显示为vip店铺
				vipImg.setVisibility(View.VISIBLE);
			} else if(vipImg != null){
				vipImg.setVisibility(View.GONE);
			}

			if(frightText != null) {
				frightText.setText(supplier.getFright());
				frightText.setVisibility(TextUtils.isEmpty(supplier.getFright()) ? View.GONE : View.VISIBLE);
			}

			// Both guarantee images are shown together only when guaranteeImg exists and the
			// guarantee grade name is not empty.
			if (!TextUtils.isEmpty(supplier.getGuaranteeGradeName()) && guaranteeImg != null) {
				guaranteeImg.setVisibility(View.VISIBLE);
				guarantorImg.setVisibility(View.VISIBLE);
			}else if(guaranteeImg != null){
				guaranteeImg.setVisibility(View.GONE);
				guarantorImg.setVisibility(View.GONE);
			}

			// yearText shows the year only when it is above zero, and is emptied otherwise, so a
			// recycled row drops an earlier supplier's year.
			if(supplier.getYear() > 0){
				if(yearText != null){
					yearText.setText("第" + supplier.getYear() + "年");
				}
			} else if(yearText != null){
				yearText.setText("");
			}

			// The tag carries getCellPhone400's value, while the click opens the telephone dialog
			// by supplier id.
			telBtn.setTag(supplier.getCellPhone400());
			// A new listener is set on each bind so the click uses the supplier now shown, not one
			// captured on an earlier bind.
			telBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SupplierTelephoneDialogActivity.start(context, supplier.getId());
				}
			});

			// No DisplayImageOptions are passed, so the loader's default options apply, and every
			// listener callback does nothing.
			imageLoader.displayImage(supplier.getLogoImageUrl(),
					supplyImg, new ImageLoadingListener() {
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
