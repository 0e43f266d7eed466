/*
 * Lists category names, one text row per category. Item ids are taken from each category's own id,
 * not from its position.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.AppCategoires;

import java.util.ArrayList;

public class ProductCategoryListAdapter extends BaseAdapter {
    private ArrayList<AppCategoires> categories;
    private Context context;

    public ProductCategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(ArrayList<AppCategoires> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if(categories != null)
            return categories.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        AppCategoires category = (AppCategoires) getItem(position);
        // The id comes from the category itself, so it follows the category rather than its row;
        // this is only valid for positions below getCount.
        return category.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no holder here, so a reused row still finds its text view with findViewById on
        // each bind.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.ly_product_category_list_item, null);
        }
        TextView textView = convertView.findViewById(R.id.titleText);
        textView.setText(categories.get(position).getName());
        return convertView;
    }


}
