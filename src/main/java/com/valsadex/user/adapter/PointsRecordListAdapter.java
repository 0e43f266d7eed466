/*
 * Lists points records. setRecords swaps in the data, and getView binds each record's type name,
 * points and trade date into a reused row, colouring the points by their sign.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.PointsRecordModel;

import java.util.ArrayList;

public class PointsRecordListAdapter extends BaseAdapter {
    /**
     * Null until setRecords is called; getCount gives zero then.
     */
    private ArrayList<PointsRecordModel> records;
    private Context context;

    public PointsRecordListAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(ArrayList<PointsRecordModel> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (records != null) {
            return records.size();
        } else {
            return 0;
        }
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
        PointsRecordModel record = (PointsRecordModel) getItem(position);
        ViewHolder holder;
        // Views are looked up once when the row is inflated and kept on the holder in the tag, so
        // reused rows skip findViewById.
        if(convertView == null) {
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

        public void setRecord(PointsRecordModel record) {
            titleText.setText(record.getPointTypeName());
            // Points arrive as a string and are shown exactly as given.
            pointsText.setText(record.getPoints());
            timeText.setText(record.getTradeDate());
            // The points string is parsed as an int: "20" is above zero and gets redText, while
            // "-20" or "0" get the green colour. A value that is not an integer makes parseInt
            // throw NumberFormatException. The colour is reset on each bind because rows are
            // reused.
            int textColor = Integer.parseInt(record.getPoints()) > 0 ? R.color.redText : R.color.green_7cb342;
            pointsText.setTextColor(context.getResources().getColor(textColor));
        }
    }
}
