package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.AppCategoires;

import java.util.ArrayList;

/**
 * Lists category names only, so no holder is kept.
 */
public class ProductCategoryListAdapter extends BaseAdapter {
    private ArrayList<AppCategoires> categoires;
    private Context context;

    public ProductCategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setCategoires(ArrayList<AppCategoires> categoires) {
        this.categoires = categoires;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if(categoires != null)
            return categoires.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return categoires.get(position);
    }

    /**
     * Uses the category's own id rather than the position, so ids follow the data when the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        AppCategoires categoires = (AppCategoires) getItem(position);
        return categoires.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; only its title is replaced.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.ly_product_category_list_item, null);
        }
        TextView textView = convertView.findViewById(R.id.titleText);
        textView.setText(categoires.get(position).getName());
        return convertView;
    }


}
