/*
 * Lists call records, each showing a supplier name, a region and a time, and reports a tap on a
 * row's call icon along with that row's record. The adapter itself is the single click listener
 * for every icon. Each time a row is bound it stores that row's record in the icon's tag, and
 * onClick reads it from there.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.CalledRecord;

import java.util.ArrayList;

public class CalledRecordListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * The list is kept as given. Until setRecords is called it is null and the count is 0.
     */
    private ArrayList<CalledRecord> records;
    private OnCallButtonClickListener onCallButtonClickListener;

    public CalledRecordListAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(ArrayList<CalledRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setOnCallButtonClickListener(OnCallButtonClickListener onCallButtonClickListener) {
        this.onCallButtonClickListener = onCallButtonClickListener;
    }

    @Override
    public int getCount() {
        if(records != null) {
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
        ViewHolder viewHolder;
        View rootView;
        CalledRecord calledRecord = (CalledRecord) getItem(position);

        if(convertView == null) {
            viewHolder = new ViewHolder();
            rootView = View.inflate(context, R.layout.phone_record_list_item, null);
            viewHolder.titleText = rootView.findViewById(R.id.titleText);
            viewHolder.addressText = rootView.findViewById(R.id.addressText);
            viewHolder.timeText = rootView.findViewById(R.id.timeText);
            viewHolder.callImg = rootView.findViewById(R.id.iconImg);
            // Every row's icon shares the one listener, which is the adapter. The record it
            // reports therefore has to come from the tag, not from a captured position.
            viewHolder.callImg.setOnClickListener(this);
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }

        // Binding updates the icon's tag too, so a recycled row reports its new record and not the
        // one it showed before.
        viewHolder.setRecord(calledRecord);

        return rootView;
    }

    // The call icon carries its record as tag.
    @Override
    public void onClick(View v) {
        if(onCallButtonClickListener != null) {
            onCallButtonClickListener.onCallButtonClicked((CalledRecord) v.getTag());
        }
    }

    /**
     * Holds the views of one row, found once when the row is inflated.
     */
    private class ViewHolder {

        TextView titleText, addressText, timeText;
        ImageView callImg;

        public void setRecord(CalledRecord record) {
            titleText.setText(record.getSupplierName());
            addressText.setText(record.getFullRegionName());
            timeText.setText(record.getCreateTime());
            // The tag is rewritten on every bind. This keeps the icon's tag in step with whatever
            // record the row shows at the moment.
            callImg.setTag(record);
        }
    }

    public interface OnCallButtonClickListener {
        void onCallButtonClicked(CalledRecord record);
    }

}
