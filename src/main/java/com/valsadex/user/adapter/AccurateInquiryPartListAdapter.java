/*
 * Shows the parts of an inquiry as numbered rows and lets the user change each part's quantity,
 * edit its remark, delete it, or open its pictures in a gallery. getView binds a model to a
 * recycled row through a ViewHolder, and that holder handles the row's clicks and quantity edits.
 * Removals change the list passed to setParts in place. Quantity changes, deletions and remark
 * taps are reported to a single OnPartItemChangedListener. The adapter does not write a changed
 * quantity back into the model.
 */
package com.valsadex.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.PicturesGalleryActivity;
import com.valsadex.user.R;
import com.valsadex.user.model.InquiryPartModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AccurateInquiryPartListAdapter extends BaseAdapter {

    /**
     * The list passed to setParts is kept as given, not copied, so deletions made here also remove
     * the item from the caller's list.
     */
    private ArrayList<InquiryPartModel> recordParts;
    private Context context;

    /**
     * This listener may be null, and every callback checks for that first.
     */
    private OnPartItemChangedListener partItemChangedListener;

    public AccurateInquiryPartListAdapter(Context context) {
        this.context = context;
    }

    public void setParts(ArrayList<InquiryPartModel> recordParts) {
        this.recordParts = recordParts;
        notifyDataSetChanged();
    }

    public void setPartItemChangedListener(OnPartItemChangedListener partItemChangedListener) {
        this.partItemChangedListener = partItemChangedListener;
    }

    @Override
    public int getCount() {
        // With no parts set yet, the count is 0, so the list never calls getItem while recordParts
        // is still null.
        if(recordParts != null) {
            return recordParts.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return recordParts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rootView;

        // A new row is inflated only when nothing can be recycled, and its holder is kept in the
        // view's tag for reuse.
        if(convertView == null) {
            rootView = View.inflate(context, R.layout.ly_inquiry_part_list_item, null);
            viewHolder = new ViewHolder(rootView);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }

        viewHolder.setItemData((InquiryPartModel)getItem(position));
        // The number is one-based, so the row at position 0 shows 1.
        viewHolder.numText.setText(position + 1 + "");

        return rootView;
    }

    /**
     * A holder lasts as long as its row view and is rebound to a different part each time the row
     * is recycled, so itemData always holds the part currently shown.
     */
    private class ViewHolder implements TextWatcher, View.OnClickListener {

        TextView numText;
        Button deleteBtn;
        TextView titleText, priceText;
        ImageView imgView;
        TextView markText;
        EditText editText;
        Button addBtn, reduceBtn;
        ImageView markImgView;

        private InquiryPartModel itemData;

        public ViewHolder(View rootView) {
            numText = rootView.findViewById(R.id.numText);
            deleteBtn = rootView.findViewById(R.id.deleteBtn);
            titleText = rootView.findViewById(R.id.titleText);
            priceText = rootView.findViewById(R.id.priceText);
            imgView = rootView.findViewById(R.id.imgView);
            markText = rootView.findViewById(R.id.markText);
            editText = rootView.findViewById(R.id.qualityEdit);
            // The watcher is added once per row view, so rebinding a recycled row never adds a
            // second watcher.
            editText.addTextChangedListener(this);
            addBtn = rootView.findViewById(R.id.addBtn);
            reduceBtn = rootView.findViewById(R.id.reduceBtn);
            markImgView = rootView.findViewById(R.id.markImgView);

            addBtn.setOnClickListener(this);
            reduceBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
            markText.setOnClickListener(this);
            imgView.setOnClickListener(this);
            markImgView.setOnClickListener(this);
        }

        /**
         * A part with no remark shows the layout's 添加备注 and one with no remark images no
         * picture, so a recycled row keeps nothing of the previous part.
         */
        public void setItemData(InquiryPartModel item) {
            // itemData has to be assigned before the quantity text is set, because that setText
            // triggers afterTextChanged. The watcher then compares against the new part. For a
            // part with quantity 3 it sees "3" equal to "3" and reports nothing.
            this.itemData = item;

            editText.setText(item.getQuantity() + "");
            titleText.setText(item.getStdPartName() + " " + item.getOe());
            priceText.setText("4S价：￥" + item.getPartPrice());

            if(!TextUtils.isEmpty(item.getPicUrl())) {
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(item.getRemark())) {
                markText.setText(item.getRemark());
            } else {
                markText.setText("添加备注");
            }

            // Hidden, the picture can be neither seen nor tapped while the part has no images.
            if(item.getImgs() != null && !item.getImgs().isEmpty()) {
                markImgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getImgs().get(0), markImgView);
            } else {
                markImgView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addBtn: {
                    changeQuantity(true);
                    break;
                }

                case R.id.reduceBtn: {
                    changeQuantity(false);
                    break;
                }

                case R.id.deleteBtn: {
                    // remove(Object) matches the part by equals, and only its first match is
                    // removed. The list is refreshed before the listener hears of the deletion.
                    recordParts.remove(itemData);
                    notifyDataSetChanged();

                    if(partItemChangedListener != null) {
                        partItemChangedListener.partDelete(itemData);
                    }

                    break;
                }

                case R.id.markText: {
                    if(partItemChangedListener != null) {
                        partItemChangedListener.partUpdateRemark(itemData);
                    }

                    break;
                }

                case R.id.imgView: {
                    // picUrl is a comma-separated list that is split into separate URLs, and the
                    // gallery opens at the first one. This icon is only visible when picUrl is
                    // non-empty.
                    PicturesGalleryActivity.start((Activity) context, itemData.getPicUrl().split(","), 0);
                    break;
                }

                case R.id.markImgView: {
                    PicturesGalleryActivity.start((Activity) context, itemData.getImgs(), 0);
                    break;
                }
            }
        }

        // Quantity never drops below 1; the text watcher reports the change.
        private void changeQuantity(boolean isIncrease) {
            String goodsNumStr = editText.getText().toString().trim();
            // An empty field counts as 0, so tapping plus on an empty field sets the quantity to
            // 1.
            int goodsNum = 0;

            if(goodsNumStr.isEmpty()){
                goodsNum = 0;
            } else {
                goodsNum = Integer.parseInt(goodsNumStr);
            }


            if (isIncrease) {
                goodsNum++;
            } else {
                if (goodsNum > 1) {
                    goodsNum--;
                } else {
                    // At 1 or below, minus leaves the text unchanged, so no change is reported.
                    return;
                }
            }

            // Setting the text fires afterTextChanged, and that is where the new value reaches the
            // listener.
            editText.setText(String.valueOf(goodsNum));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String quantity = s.toString();

            // A change is reported only when the text differs from the bound part's stored
            // quantity and is not blank, so clearing the field while typing is not reported.
            if(!quantity.equals(itemData.getQuantity() + "") && !quantity.trim().isEmpty()) {
                if(partItemChangedListener != null) {
                    partItemChangedListener.partQuantityChanged(itemData, Integer.parseInt(quantity));
                }
            }
        }
    }

    /**
     * Callbacks that a part's row sends to its host. The row only changes the list itself for a
     * deletion.
     */
    public interface OnPartItemChangedListener {
        void partUpdateRemark(InquiryPartModel part);
        void partQuantityChanged(InquiryPartModel part, int quantity);
        void partDelete(InquiryPartModel part);
    }
}
