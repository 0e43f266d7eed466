/*
 * Shows product categories in a grid with one extra tile that uses the icon_all image. getCount
 * adds one slot, getItem returns null for that slot, and getView draws a null item as the extra
 * tile. Every other item is drawn with its own icon and name. Where the extra slot sits depends on
 * the hosting context.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.ShopCentreActivity;
import com.valsadex.user.model.AppCategoires;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductCategoryGridAdapter extends BaseAdapter {
    private ArrayList<AppCategoires> categories;
    private Context context;

    public ProductCategoryGridAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(ArrayList<AppCategoires> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int size;
        if(categories == null) {
            size = 0;
        }else {
            // The extra slot: 8 categories give 9 tiles, and an empty list still gives 1.
            size = categories.size() + 1;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Inside ShopCentreActivity the extra tile comes last, so position 8 of 9 is null.
        // Anywhere else it comes first and every category shifts by one, so position 3 shows
        // categories.get(2).
        if(context instanceof ShopCentreActivity) {
            if(position == categories.size()){
                return null;
            }else {
                return categories.get(position);
            }
        } else {
            if(position == 0) {
                return null;
            }else {
                return categories.get(position - 1);
            }
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.ly_home_brand_grid_item, null);
            holder = new ViewHolder();
            holder.imgView = convertView.findViewById(R.id.brandLogo);
            holder.titleText = convertView.findViewById(R.id.nameText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(getItem(position) == null) {
            holder.imgView.setImageResource(R.mipmap.icon_all);
            // The label follows position, not host. A leading tile at 0 reads "全部". A trailing
            // tile reads "更多", unless the list is empty, in which case it sits at 0 and reads
            // "全部".
            holder.titleText.setText(position == 0 ? "全部" : "更多");
        } else {
            AppCategoires category = (AppCategoires) getItem(position);
            // The icon URL is preferred; the image URL is used only when the icon URL is null, not
            // when it is empty.
            ImageLoader.getInstance().displayImage(category.getIconUrl() == null ? category.getImageUrl() : category.getIconUrl(), holder.imgView);
            holder.titleText.setText(category.getName());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imgView;
        TextView titleText;
    }
}
