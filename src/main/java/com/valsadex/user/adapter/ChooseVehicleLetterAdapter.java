/*
 * Lists the letter of each brand group, one row per GroupByLetterBrandsModel. The list passed to
 * setLetters is kept as given, and the count is 0 until a list is set.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.GroupByLetterBrandsModel;

import java.util.ArrayList;

public class ChooseVehicleLetterAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupByLetterBrandsModel> letters;

    public ChooseVehicleLetterAdapter(Context context) {
        this.context = context;
    }

    public void setLetters(ArrayList<GroupByLetterBrandsModel> letters) {
        this.letters = letters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(letters != null) {
            return letters.size();
        }
        return 0;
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
        // convertView is ignored and a new row is inflated on every call, so rows are never
        // recycled.
        View rootView = View.inflate(context, R.layout.ly_choose_vehicle_letters_item, null);

        GroupByLetterBrandsModel letterBrandsModel = (GroupByLetterBrandsModel) getItem(position);

        ((TextView)rootView.findViewById(R.id.letterText)).setText(letterBrandsModel.getLetters());

        return rootView;
    }
}
