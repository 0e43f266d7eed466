/*
 * Shows one grid cell per Letter, labelled with its pricing initials; setLetters replaces the list
 * and refreshes, and a null list counts as zero cells.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.Letter;

import java.util.ArrayList;

/**
 * 品牌首字母网格
 */
public class LetterGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Letter> letters;

    public LetterGridAdapter(Context context) {
        this.context = context;
    }

    public void setLetters(ArrayList<Letter> letters) {
        this.letters = letters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return letters != null ? letters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so the label is set on every bind, not only when a cell is inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_letter_grid_item, null);
        }
        ((TextView) convertView.findViewById(R.id.letterText)).setText(letters.get(position).getPricingInitials());
        return convertView;
    }
}
