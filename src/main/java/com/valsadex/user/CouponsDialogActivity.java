/*
 * Shows a dialog listing the coupons the caller passes in, with a claim-deadline line and an
 * optional background image. Each row's receive button carries its coupon as a tag. A click sends
 * a ReceiveCoupons GET request with the coupon id and session; on success the coupon leaves the
 * list and the dialog closes once none remain. Errors reported in the reply go to
 * DataParser.resolveDataException.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.CouponModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponsDialogActivity extends BaseDialogActivity {
    /**
     * Request code passed to HttpUtil for the receive call.
     */
    private static final int REQUEST_RECEIVE_COUPON = 172;
    private ArrayList<CouponModel> coupons;
    private CouponsAdapter couponsAdapter;
    private ListView listView;
    private static final String INTENT_PARAMS_COUPONS = "coupons";
    private static final String INTENT_PARAMS_DEADLINE = "deadline";
    private static final String INTENT_PARAMS_BG_IMG = "bgImg";
    private String deadline, bgImg;
    private TextView deadlineText;
    private ImageView bgImgView;
    /**
     * The coupon-box image is shown while loading, on failure and for an empty URL; loaded images
     * are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.coupon_box)
            .showImageOnFail(R.mipmap.coupon_box).showImageOnLoading(R.mipmap.coupon_box).cacheInMemory(true)
            .cacheOnDisk(true).build();

    /**
     * The background extra is put only when bgImg is non-null; initData then reads null and shows
     * no remote image.
     */
    public static void start(Context context, ArrayList<CouponModel> coupons, String deadline, String bgImg) {
        Intent intent = new Intent(context, CouponsDialogActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAMS_COUPONS, coupons);
        intent.putExtra(INTENT_PARAMS_DEADLINE, deadline);
        if (bgImg != null) {
            intent.putExtra(INTENT_PARAMS_BG_IMG, bgImg);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The deadline text goes into the layout's messageText view.
        deadlineText = findViewById(R.id.messageText);
        bgImgView = findViewById(R.id.bgImgView);
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        // This list is the adapter's data, so removals in receiveCoupon appear after
        // notifyDataSetChanged.
        coupons = getIntent().getParcelableArrayListExtra(INTENT_PARAMS_COUPONS);
        deadline = getIntent().getStringExtra(INTENT_PARAMS_DEADLINE);
        bgImg = getIntent().getStringExtra(INTENT_PARAMS_BG_IMG);
        deadlineText.setText("数量有限，领完为止，领取截止日期" + deadline);
        // Load the remote background only when a URL was given; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(bgImg)) {
            ImageLoader.getInstance().displayImage(bgImg, bgImgView, options);
        }
        couponsAdapter = new CouponsAdapter();
        listView.setAdapter(couponsAdapter);
    }

    /**
     * 领取优惠券
     */
    private void receiveCoupon(final CouponModel coupon) {
        // A new HttpUtil replaces the shared field on each call; the listener keeps the coupon it
        // was made for, so the success path removes that coupon even if more rows were tapped
        // since.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "ReceiveCoupons");
        params.put("couponId", coupon.getId());
        params.put("SessionId", sessionId);
        httpUtil = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int requestCode) {
                showToast("请求超时");
            }

            @Override
            public void OnError(int requestCode, int errorCode, String errorString) {
                showToast(errorString);
            }

            @Override
            public void OnSuccess(int requestCode, String jsondata) {
                try {
                    // Parsing serves as the success check: a HiDataException means the server
                    // refused, and the coupon stays listed.
                    DataParser.parseData(jsondata);
                    showToast("领取成功");
                    coupons.remove(coupon);
                    couponsAdapter.notifyDataSetChanged();
                    // Close the dialog once the last coupon has been claimed.
                    if (coupons.isEmpty()) {
                        finish();
                    }
                } catch (HiDataException e) {
                    DataParser.resolveDataException(CouponsDialogActivity.this, e);
                }
            }

            @Override
            public void OnComplete(int requestCode) {

            }
        });
        httpUtil.get("https://www.partsmall.example/API/MembersHandler.ashx", params, REQUEST_RECEIVE_COUPON, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.receiveBtn:
                // The tag was set in getView to the coupon of that row.
                receiveCoupon((CouponModel) v.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    protected int contentViewResource() {
        // Layout for the dialog's content, read by the base dialog class.
        return R.layout.activity_my_coupons;
    }

    /**
     * Reads the activity's coupons list directly, so it always shows the current state after
     * notifyDataSetChanged; item ids are the row positions.
     */
    class CouponsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is none to reuse; its views are cached in a
            // ViewHolder and its button gets the activity as click listener just once.
            if (convertView == null) {
                convertView = View.inflate(CouponsDialogActivity.this, R.layout.ly_coupon_list_item, null);
                holder = new ViewHolder();
                holder.priceText = convertView.findViewById(R.id.priceText);
                holder.discountText = convertView.findViewById(R.id.discountText);
                holder.nameText = convertView.findViewById(R.id.nameText);
                holder.receiveBtn = convertView.findViewById(R.id.receiveBtn);
                holder.receiveBtn.setOnClickListener(CouponsDialogActivity.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponModel coupon = coupons.get(position);
            // The price line shows the discount value, and the second line shows the order amount
            // needed to use it.
            holder.priceText.setText("￥" + coupon.getDiscountValue());
            holder.nameText.setText(coupon.getName());
            holder.discountText.setText("满" + coupon.getAmount() + "元可用");
            // Re-tagged on every bind, so a reused row's button always points at the coupon it now
            // shows.
            holder.receiveBtn.setTag(coupon);
            return convertView;
        }

        class ViewHolder {
            TextView receiveBtn, priceText, discountText, nameText;
        }
    }
}
