/*
 * Keeps an editable list of part-name rows in which parts holds each row's typed text and hints
 * holds each row's hint, and the two lists stay the same length so both can be read by position.
 * Without fromDetail it starts with one empty row; with fromDetail the rows come from
 * setRecordParts, the action button is hidden, and a row can be edited only after setEdit(true)
 * and only if its record is not readonly. The last row's button adds a row and every other row's
 * button deletes that row. Typing writes the row's text back into parts at the holder's position.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.valsadex.user.R;
import com.valsadex.user.model.RecordItemData;

import java.util.ArrayList;

public class RepairsPartListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> parts;
	/**
	 * Records behind detail mode. getView reads each record's readonly flag by position, so in
	 * that mode setRecordParts must run before any row is drawn.
	 */
	private ArrayList<RecordItemData> recordParts;
	private ArrayList<String> hints;
	private boolean fromDetail;
	private boolean isEdit;

	public RepairsPartListAdapter(Context context, boolean fromDetail) {
		this.context = context;
		this.fromDetail = fromDetail;
		if (!fromDetail) {
			initHints();
		}
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public ArrayList<String> getParts() {
		return parts;
	}

	public void setRecordParts(ArrayList<RecordItemData> recordParts) {
		this.recordParts = recordParts;
		// Both lists are filled from each record's goods name, so in detail mode a row's hint and
		// its starting text are the same.
		parts = new ArrayList<>();
		hints = new ArrayList<>();
		for (RecordItemData itemData : recordParts) {
			parts.add(itemData.getGoodsName());
			hints.add(itemData.getGoodsName());
		}
		notifyDataSetChanged();
	}

	private void initHints() {
		hints = new ArrayList<>();
		hints.add("配件1");
		parts = new ArrayList<>();
		parts.add("");
	}

	@Override
	public int getCount() {
		return parts != null ? parts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed. Callers read the entered names through getParts.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ly_repairs_car_parts, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (fromDetail) {
			holder.editText.setEnabled(!recordParts.get(position).isReadonly() && isEdit);
			holder.actionBtn.setVisibility(View.GONE);
		}
		// The position must be set before setText, because setText fires afterTextChanged, which
		// writes the text into parts at the holder's position. With a stale position, a recycled
		// row would overwrite another row's entry.
		holder.setPosition(position);
		holder.editText.setText(parts.get(position));
		holder.editText.setHint(hints.get(position));
		return convertView;
	}

	private class ViewHolder implements TextWatcher, View.OnClickListener {
		EditText editText;
		ImageView actionBtn;
		private int position;

		public ViewHolder(View itemView) {
			editText = itemView.findViewById(R.id.partsEdit);
			editText.addTextChangedListener(this);
			actionBtn = itemView.findViewById(R.id.actionBtn);
			actionBtn.setOnClickListener(this);
		}

		public void setPosition(int position) {
			this.position = position;
			// Only the last row gets the add icon. With three rows, row 2 shows add and rows 0 and
			// 1 show the trash icon.
			actionBtn.setImageResource(position == getCount() - 1 ? R.mipmap.icon_add : R.mipmap.icon_trash);
		}

		@Override
		public void onClick(View v) {
			if (position == getCount() - 1) {
				// The new hint's number is one past the current hint count, so with two hints the
				// new row's label ends in 3.
				hints.add("配件" + (hints.size() + 1));
				parts.add("");
				notifyDataSetChanged();
			} else {
				// The last hint is dropped, not the one at position, so the remaining labels stay
				// numbered in order from 1. Removing row 0 of [a, b, c] leaves parts [b, c] with
				// the first two hints.
				hints.remove(getCount() - 1);
				parts.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removing and then inserting at the same index replaces the entry and keeps the list
			// size unchanged.
			parts.remove(position);
			parts.add(position, s.toString());
		}
	}
}
