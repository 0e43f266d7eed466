/*
 * Lists enquiry parts as numbered rows, each showing a one-based index and the part's goods name.
 * The holder caches the row's two TextViews so a recycled row skips the lookups, and setParts
 * replaces the list and refreshes the view.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.EnquiryPartModel;

import java.util.ArrayList;

public class SimplePartAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EnquiryPartModel> parts;

	public SimplePartAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the list given to setParts, or null before setParts is called.
	 */
	public ArrayList<EnquiryPartModel> getParts() {
		return parts;
	}

	public void setParts(ArrayList<EnquiryPartModel> parts) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ly_enquiry_part_list_item, null);
			holder = new ViewHolder();
			holder.indexText = convertView.findViewById(R.id.indexText);
			holder.partNameText = convertView.findViewById(R.id.partNameText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending an empty string turns the number into text; an int passed alone would make
		// setText treat it as a string resource id. Position 0 shows 1.
		holder.indexText.setText((position + 1) + "");
		holder.partNameText.setText(parts.get(position).getGoodsName());
		return convertView;
	}

	class ViewHolder {
		TextView indexText;
		TextView partNameText;
	}
}
