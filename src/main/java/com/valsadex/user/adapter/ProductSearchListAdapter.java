/*
 * Shows search results in one of two layouts chosen by style: 0 uses the grid item, and any other
 * value uses the list item. Each holder records the style it was built with. getView throws away a
 * recycled view whose style no longer matches and inflates the current layout instead. Both
 * layouts are read through the same holder fields.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.AppProducts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductSearchListAdapter extends BaseAdapter {
    private ArrayList<AppProducts> products;
    private Context context;
    /**
     * Starts at 0, the grid layout.
     */
    private int style = 0;

    public ProductSearchListAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(ArrayList<AppProducts> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * 列表显示要求
     * 0：图标显示
     * 1：列表显示
     * @param style 0:图标显示，1：列表显示
     */
    public void setStyle(int style) {
        // Only a real change refreshes the list, so repeated calls with the same style do nothing.
        if(style != this.style) {
            this.style = style;
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        if(products != null) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the layout resource id itself, which getView passes straight to inflate.
        if (style == 0) {
            return R.layout.ly_product_search_grid_item;
        } else {
            return R.layout.ly_product_search_list_item;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The tag is read first so the style check below can compare it; a null convertView leaves
        // holder null.
        if(convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = null;
        }

        // Short-circuit evaluation keeps holder.style from being read when holder is null. A view
        // built for style 0 and shown after a switch to 1 is replaced, not reused.
        if(convertView == null || holder.style != style) {
            convertView = View.inflate(context, getItemViewType(position), null);
            holder = new ViewHolder(convertView, style);
            convertView.setTag(holder);
        }
        holder.setProduct(products.get(position));
        return convertView;
    }


    class ViewHolder {
        ImageView imgView;
        TextView titleText;
        TextView partNumText;
        TextView vehicleText;
        TextView supplierText;
        TextView priceText;
        TextView unitText;

        /**
         * The style this row's layout was inflated for, compared against the adapter's current
         * style.
         */
        int style;

        public ViewHolder(View view, int style) {
            imgView = view.findViewById(R.id.imgView);
            titleText = view.findViewById(R.id.titleText);
            partNumText = view.findViewById(R.id.partNumText);
            vehicleText = view.findViewById(R.id.modelText);
            supplierText = view.findViewById(R.id.supplierText);
            priceText = view.findViewById(R.id.priceText);
            unitText = view.findViewById(R.id.unitText);

            this.style = style;
        }

        public void setProduct(AppProducts product) {
            ImageLoader.getInstance().displayImage(product.getPic(), imgView);
            titleText.setText(product.getName());
            partNumText.setText(product.getPartNum());
            vehicleText.setText(product.getVehicle());
            supplierText.setText(product.getSupplierName());
            priceText.setText(product.getPrice());
            // A null or empty unit shows nothing, while "box" shows "/box". The price is shown
            // exactly as given.
            unitText.setText(TextUtils.isEmpty(product.getUnit()) ? "" : "/" + product.getUnit());
        }
    }
}
