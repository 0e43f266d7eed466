/*
 * Shows repair-record parts as checkboxes and remembers the checked ones in checkedParts, compared
 * by the part objects themselves. setRecordParts replaces the list and clears all checks.
 * getCheckedParts derives its result from both lists.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valsadex.user.R;
import com.valsadex.user.model.RecordItemData;

import java.util.ArrayList;

/**
 * 维修记录询价：记录中的配件，每行一个勾选框，getCheckedParts()给出勾选的配件
 */
public class InquiryPartListAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<RecordItemData> recordParts = new ArrayList<>();
    /**
     * Kept in click order, with membership tested by RecordItemData equality through contains and
     * remove.
     */
    private final ArrayList<RecordItemData> checkedParts = new ArrayList<>();

    public InquiryPartListAdapter(Context context) {
        this.context = context;
    }

    public void setRecordParts(ArrayList<RecordItemData> recordParts) {
        this.recordParts = recordParts;
        // Checks are cleared so that parts from an earlier record are never returned.
        checkedParts.clear();
        notifyDataSetChanged();
    }

    /** 勾选的配件，按列表顺序 */
    public ArrayList<RecordItemData> getCheckedParts() {
        ArrayList<RecordItemData> parts = new ArrayList<>();
        // Walks recordParts rather than checkedParts, so the result follows list order whatever
        // the click order was.
        for (RecordItemData part : recordParts) {
            if (checkedParts.contains(part)) {
                parts.add(part);
            }
        }
        return parts;
    }

    @Override
    public int getCount() {
        return recordParts.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_inquiry_dialog_part_item, null);
        }
        final RecordItemData part = recordParts.get(position);
        // The item layout's root view must itself be the CheckBox, or this cast fails.
        CheckBox checkBox = (CheckBox) convertView;
        // 先去掉旧监听，复用的行设置勾选状态时不改动上一个配件
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(part.getGoodsName());
        checkBox.setChecked(checkedParts.contains(part));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing before adding keeps at most one entry per part, e.g. a repeated checked
                // event does not add the part twice.
                checkedParts.remove(part);
                if (isChecked) {
                    checkedParts.add(part);
                }
            }
        });
        return convertView;
    }
}
