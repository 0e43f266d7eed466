/*
 * Fills rows from a replaceable part list, and each setter refreshes the view. getCount treats a
 * null list as empty.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.InquiryPartModel;

import java.util.ArrayList;

/**
 * 询价配件名称列表（已选配件、常用配件、搜索结果共用，行布局由构造参数给出，含titleText）。
 * 行视图的tag是该行的InquiryPartModel，供点击时取用；setRedFirst(true)时第一行以红色显示。
 */
public class InquiryPartsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Any layout can be used as long as it contains a TextView with id titleText, because getView
     * looks it up by that id.
     */
    private final int layoutRes;
    private ArrayList<InquiryPartModel> parts;
    private boolean redFirst;

    public InquiryPartsAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setRedFirst(boolean redFirst) {
        this.redFirst = redFirst;
        notifyDataSetChanged();
    }

    public void setParts(ArrayList<InquiryPartModel> parts) {
        this.parts = parts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return parts != null ? parts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return parts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, layoutRes, null);
        }
        InquiryPartModel part = parts.get(position);
        TextView titleText = convertView.findViewById(R.id.titleText);
        titleText.setText(part.getStdPartName());
        // The color is set on every bind, not just for row 0, so a recycled row that was red turns
        // black again; with redFirst on, position 0 is red and position 1 is black.
        titleText.setTextColor(context.getResources().getColor(redFirst && position == 0 ? R.color.redText : R.color.blackText));
        // The tag is rewritten on each bind, so a recycled view reports the part it currently
        // shows.
        convertView.setTag(part);
        return convertView;
    }
}
