/*
 * Lists VIN name and value pairs, with copy and share buttons shown only on the first row. getView
 * inflates a fresh vin_value_item row on every call and builds its ViewHolder. Copying is handled
 * inside the holder, while a share tap is passed on to the VinListOnClickListener set by the
 * caller.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.R;
import com.valsadex.user.model.VinValueModel;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.view.ToastHelper;

import java.util.ArrayList;

public class VinListAdapter extends BaseAdapter {
    private ArrayList<VinValueModel> vinList;
    private Context context;
    /**
     * Optional; while it is null the share button does nothing.
     */
    private VinListOnClickListener onClickListener;

    public VinListAdapter(Context context) {
        this.context = context;
    }

    public void setVinList(ArrayList<VinValueModel> vinList) {
        this.vinList = vinList;
        notifyDataSetChanged();
    }

    public void setOnClickListener(VinListOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    public int getCount() {
        if (vinList != null) {
            return vinList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return vinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView passed in is not reused: each call inflates a new row, so the holder and
        // the button visibility are set from scratch for every position.
        convertView = View.inflate(context, R.layout.vin_value_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        // Only the row at position 0 shows the copy and share buttons; other rows hide them with
        // GONE so they take up no space.
        holder.shareLy.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.setVinValueModel((VinValueModel) getItem(position));
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        private TextView keyText;
        private TextView valueText;
        /**
         * Both buttons sit inside this container, so hiding it hides both of them.
         */
        private View shareLy;

        public ViewHolder(@NonNull View itemView) {
            keyText = itemView.findViewById(R.id.keyText);
            valueText = itemView.findViewById(R.id.valueText);
            shareLy = itemView.findViewById(R.id.shareLy);
            // Listeners are registered on every row, but only position 0 keeps shareLy visible, so
            // only its buttons can be tapped.
            shareLy.findViewById(R.id.copyBtn).setOnClickListener(this);
            shareLy.findViewById(R.id.shareBtn).setOnClickListener(this);
        }

        public void setVinValueModel(VinValueModel vinValueModel) {
            keyText.setText(vinValueModel.getName());
            valueText.setText(vinValueModel.getValue());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 点击复制
                case R.id.copyBtn:
                    // Copies the text of this row's valueText, which on the row at position 0 is
                    // the first entry's value, then confirms with a toast.
                    ClipboardHelper.copyText(context, valueText);
                    ToastHelper.showToast(context, "复制成功");
                    break;
                // 点击分享
                case R.id.shareBtn:
                    if (onClickListener != null) {
                        onClickListener.shareButtonOnclick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback for the share button; no row data is passed, so the receiver decides what to share.
     */
    public interface VinListOnClickListener {
        void shareButtonOnclick();

    }


}
