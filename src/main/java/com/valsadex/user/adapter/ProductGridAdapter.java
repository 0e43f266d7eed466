/*
 * Binds products to grid cells showing picture, name, price with unit, and sales count. Cells are
 * reused through a holder kept in each view's tag, and setProducts replaces the list and refreshes
 * the grid.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.AppProducts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter {
    private ArrayList<AppProducts> products;
    private Context context;

    public ProductGridAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(ArrayList<AppProducts> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is null until setProducts is called; there are zero cells then.
        if(products != null)
            return products.size();
        else
            return 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated cell and cached on the holder.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.ly_product_item, null);
            holder = new ViewHolder();
            holder.imgView = convertView.findViewById(R.id.imgView);
            holder.titleText = convertView.findViewById(R.id.titleText);
            holder.priceText = convertView.findViewById(R.id.priceText);
            holder.unitText = convertView.findViewById(R.id.unitText);
            holder.saleCountText = convertView.findViewById(R.id.countText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppProducts product = products.get(position);
        ImageLoader.getInstance().displayImage(product.getPic(), holder.imgView);
        holder.titleText.setText(product.getName());
        // The unit gets " /" in front, so "box" shows " /box". A price of 12.5 becomes "￥12.5",
        // and 30 sales read "已购30件". Every field, including the image, is set on each bind, so
        // nothing from a recycled cell's earlier product remains.
        holder.unitText.setText(" /" + product.getUnit());
        holder.priceText.setText("￥" + product.getPrice());
        holder.saleCountText.setText("已购" + product.getSaleCounts() + "件");

        return convertView;
    }

    class ViewHolder {
        ImageView imgView;
        TextView titleText;
        TextView priceText;
        TextView unitText;
        TextView saleCountText;
    }
}
