/*
 * Lists repair records with their creation time and status text. setRecords swaps the list and
 * refreshes, and getView reuses rows through a holder stored in each row's tag.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.R;
import com.valsadex.user.model.RecordData;

import java.util.ArrayList;

public class RepairsListAdapter extends BaseAdapter {

    /**
     * Null until setRecords is called; getCount returns zero then, so getItem is not reached.
     */
    private ArrayList<RecordData> records;
    private Context context;
    public RepairsListAdapter(Context context) {
         this.context = context;
    }

    public void setRecords(ArrayList<RecordData> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(records != null)
            return records.size();
        else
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
        ViewHolder holder;
        // A new row gets its holder built once from its views; a reused row reads back the holder
        // stored here.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.repairs_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRecord((RecordData) getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private TextView timeText;
        private TextView statusText;


        public ViewHolder(@NonNull View itemView) {
            timeText = itemView.findViewById(R.id.timeText);
            statusText = itemView.findViewById(R.id.statusText);
        }

        /**
         * Both texts are overwritten on every bind, so a recycled row shows only the current
         * record.
         */
        public void setRecord(RecordData record) {
            timeText.setText(record.getCreateTime());
            statusText.setText(record.getStatus());
        }
    }


}
