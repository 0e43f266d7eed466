/*
 * Shows gifts two per row. getCount halves the gift list, rounding up, and getView binds gift 2p
 * on the left and gift 2p+1 on the right of row p. When the count is odd, the right cell of the
 * last row is hidden. Tapping either cell opens GiftDetailActivity with the id of the gift that
 * cell last bound. Image loading goes through the shared ImageLoader instance held in a field.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.GiftDetailActivity;
import com.valsadex.user.R;
import com.valsadex.user.model.GiftModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PointsStoreGiftAdapter extends BaseAdapter {
    private ArrayList<GiftModel> gifts;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PointsStoreGiftAdapter(Context context) {
        this.context = context;
    }

    public void setGifts(ArrayList<GiftModel> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (gifts != null) {
            // Rows, not gifts, are counted: 6 gifts give 3 rows, 7 gifts give 7/2 + 1 = 4 rows,
            // and an empty list gives 0.
            if(gifts.size() % 2 == 0) {
                return gifts.size() / 2;
            } else {
                return gifts.size() / 2 + 1;
            }
        } else return 0;
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.ly_points_store_gift_item, null);
            holder =new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row p starts at gift 2p, which always exists because getCount rounds up; for 7 gifts,
        // row 3 reads gift 6.
        holder.setLeftGift(gifts.get(position * 2));
        // Row 3 of 7 gifts would need gift 7, which is past the end, so the right cell is cleared
        // instead.
        if(position * 2 + 1 < gifts.size()) {
            holder.setRightGift(gifts.get(position * 2 + 1));
        } else {
            holder.setRightGift(null);
        }
        return convertView;
    }


    private class ViewHolder implements View.OnClickListener {
        ImageView leftImgView;
        TextView leftPriceText;
        TextView leftPointsText;
        TextView leftNameText;

        ImageView rightImgView;
        TextView rightPriceText;
        TextView rightPointsText;
        TextView rightNameText;

        /**
         * Remembered so onClick opens whichever gift the recycled row now shows.
         */
        private GiftModel leftGift;
        private GiftModel rightGift;

        public ViewHolder(View view) {
            leftImgView = view.findViewById(R.id.leftGiftImg);
            leftPriceText = view.findViewById(R.id.leftPriceText);
            leftPointsText = view.findViewById(R.id.leftPointsText);
            leftNameText = view.findViewById(R.id.leftNameText);

            rightImgView = view.findViewById(R.id.rightGiftImg);
            rightPriceText = view.findViewById(R.id.rightPriceText);
            rightPointsText = view.findViewById(R.id.rightPointsText);
            rightNameText = view.findViewById(R.id.rightNameText);

            // The whole left and right cells take the tap, and both route to this holder.
            view.findViewById(R.id.leftItem).setOnClickListener(this);
            view.findViewById(R.id.rightItem).setOnClickListener(this);
        }

        public void setLeftGift(GiftModel gift) {
            leftGift = gift;
            imageLoader.displayImage(gift.getThumbnailUrl160(), leftImgView);
            leftNameText.setText(gift.getName());
            leftPointsText.setText(gift.getNeedPoint());
            leftPriceText.setText(gift.getCostPrice());
            // The cost price is drawn with a strike-through; setPaintFlags replaces all paint
            // flags on that view with this one flag.
            leftPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        public void setRightGift(GiftModel gift) {
            rightGift = gift;
            // Visibility is toggled on the right image's parent view, not on each field
            // separately.
            View view = (View) rightImgView.getParent();
            if(gift == null) {
                // INVISIBLE keeps the empty cell's space, so a lone left gift stays in the left
                // column.
                view.setVisibility(View.INVISIBLE);
            }else {
                // Set back to visible because a recycled row may have been hidden while it showed
                // an odd last row.
                view.setVisibility(View.VISIBLE);
                imageLoader.displayImage(gift.getThumbnailUrl160(), rightImgView);
                rightNameText.setText(gift.getName());
                rightPointsText.setText(gift.getNeedPoint());
                rightPriceText.setText(gift.getCostPrice());
                rightPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        @Override
        public void onClick(View v) {
            // Ids other than the two cells are ignored.
            switch (v.getId()) {
                case R.id.leftItem:
                    gotoGiftDetail(leftGift);
                    break;
                case R.id.rightItem:
                    gotoGiftDetail(rightGift);
                    break;
            }
        }

        /**
         * Only the gift id goes into the intent, under the key defined by the detail screen.
         */
        private void gotoGiftDetail(GiftModel gift) {
            Intent intent = new Intent(context, GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.INTENT_PARAMS_GIFT_ID, gift.getId());
            context.startActivity(intent);
        }
    }
}
