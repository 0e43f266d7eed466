/*
 * Shows users as centered single-line rows, one per UserModel name, using the platform's one-line
 * list item layout. setFriends replaces the whole list and refreshes the view.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.model.UserModel;

import java.util.ArrayList;

public class SearchFriendsListAdapter extends BaseAdapter {
	private ArrayList<UserModel> friends;
	private Context context;

	public SearchFriendsListAdapter(Context context) {
		this.context = context;
	}

	public void setFriends(ArrayList<UserModel> friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested, and getItem is not reached, before
		// setFriends supplies data.
		return friends != null ? friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		UserModel user = (UserModel) getItem(position);
		TextView textView = convertView.findViewById(android.R.id.text1);
		// The platform row layout is used as it is, so the text is centered in code on every bind.
		textView.setGravity(Gravity.CENTER);
		textView.setText(user.getName());
		return convertView;
	}
}
