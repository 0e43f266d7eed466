/*
 * Lists trade records in a ListView, one row per record showing its type, its date and a signed
 * amount. setRecords swaps in the list and refreshes the view. getView inflates a row only when no
 * recycled view is passed in. It keeps the row's text views in a ViewHolder stored as the view's
 * tag, and rebinds that holder for every position.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.TradeRecordModel;

import java.util.ArrayList;

public class TradeRecordListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setRecords is called; getCount then reports no rows.
     */
    private ArrayList<TradeRecordModel> records;

    public TradeRecordListAdapter(Context context) {
        this.context = context;
    }


    public void setRecords(ArrayList<TradeRecordModel> records) {
        this.records = records;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (records != null) {
            return records.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeRecordModel record = (TradeRecordModel) getItem(position);
        ViewHolder holder;
        // A null convertView means the list has no row to recycle, so the row is inflated and its
        // holder built once; recycled rows reuse the holder kept in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.points_record_list_item, null);
            holder.titleText = convertView.findViewById(R.id.titleText);
            holder.pointsText = convertView.findViewById(R.id.pointsText);
            holder.timeText = convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRecord(record);
        return convertView;
    }

    private class ViewHolder {
        TextView titleText;
        TextView pointsText;
        TextView timeText;

        public void setRecord(TradeRecordModel record) {
            titleText.setText(record.getTradeType());
            timeText.setText(record.getTradeDate());
            // The amount is cleared first because a recycled row still holds the previous record's
            // amount text.
            pointsText.setText("");
            if (!TextUtils.isEmpty(record.getIncome())) {
                pointsText.setText("￥" + record.getIncome());
                pointsText.setTextColor(context.getResources().getColor(R.color.redText));
            }
            // When neither amount is set, the amount stays empty.
            if (!TextUtils.isEmpty( record.getExpenses())) {
                // Expenses are applied after income, so when a record has both, the expense text
                // and its color are what the row shows.
                pointsText.setText("-￥" + record.getExpenses());
                pointsText.setTextColor(context.getResources().getColor(R.color.green_7cb342));
            }
        }
    }
}
