/*
 * Lists car types by name, one simple text row per CarTypeModel. The list passed to setTypeModels
 * is kept as given, and the count is 0 until a list is set.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.CarTypeModel;

import java.util.ArrayList;

public class CarModelListAdapter extends BaseAdapter {

    private ArrayList<CarTypeModel> typeModels;
    private Context context;

    public CarModelListAdapter(Context context) {
        this.context = context;
    }

    public void setTypeModels(ArrayList<CarTypeModel> typeModels) {
        this.typeModels = typeModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(typeModels != null) {
            return typeModels.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return typeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;

        // Rows are recycled without a holder, so the title view is looked up again on each bind.
        if(convertView == null) {
            rootView = View.inflate(context, R.layout.ly_simple_list_item1, null);
        } else {
            rootView = convertView;
        }

        CarTypeModel carTypeModel = (CarTypeModel) getItem(position);

        ((TextView) rootView.findViewById(R.id.titleText)).setText(carTypeModel.getName());

        return rootView;
    }

}
