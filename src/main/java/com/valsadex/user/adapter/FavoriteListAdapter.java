/*
 * Lists favourites of one kind, fixed by the type passed to the constructor: type 1 shows shops
 * from suppliers, and any other value shows products from products. Callers fill the matching list
 * with setSuppliers or setProducts, and each setter refreshes the view. getCount returns zero
 * until the selected list is set. Rows share one layout that hides price and trash button for
 * shops, and a trash tap on a product row is passed to the listener set with
 * setTrashButtonClickListener.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.R;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.model.FavoriteProductModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 收藏列表：type 1 收藏的商铺，type 2 收藏的商品（带删除按钮）
 */
public class FavoriteListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the value 1 is tested, so 2 or any other number selects the product branch in every
     * method.
     */
    private int type;
    private ArrayList<AppSuppliers> suppliers;
    private ArrayList<FavoriteProductModel> products;
    private OnTrashButtonClickListener trashButtonClickListener;

    public FavoriteListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setTrashButtonClickListener(OnTrashButtonClickListener trashButtonClickListener) {
        this.trashButtonClickListener = trashButtonClickListener;
    }

    public void setSuppliers(ArrayList<AppSuppliers> suppliers) {
        this.suppliers = suppliers;
        notifyDataSetChanged();
    }

    public void setProducts(ArrayList<FavoriteProductModel> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts only the list that the type selects; the other list is ignored even if it has
        // been set.
        ArrayList<?> list = type == 1 ? suppliers : products;
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return type == 1 ? suppliers.get(position) : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_favorite_list_item, null);
        }
        ImageView logoImg = convertView.findViewById(R.id.logoImg);
        TextView titleText = convertView.findViewById(R.id.titleText);
        TextView infoText = convertView.findViewById(R.id.infoText);
        TextView priceText = convertView.findViewById(R.id.priceText);
        View trashBtn = convertView.findViewById(R.id.trashBtn);
        // Set on each bind from type; because type never changes after construction, all rows of
        // one adapter have the same layout.
        priceText.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        trashBtn.setVisibility(type == 1 ? View.GONE : View.VISIBLE);

        if (type == 1) {
            AppSuppliers supplier = suppliers.get(position);
            ImageLoader.getInstance().displayImage(supplier.getLogoImageUrl(), logoImg);
            titleText.setText(supplier.getName());
            infoText.setText(supplier.getIntro());
        } else {
            final FavoriteProductModel product = products.get(position);
            ImageLoader.getInstance().displayImage(product.getImageUrl(), logoImg);
            titleText.setText(product.getName());
            infoText.setText(product.getIntro());
            // Two decimals behind a yuan sign, e.g. a price of 12.5 becomes ￥12.50; Locale.CHINA
            // fixes the decimal separator as a point.
            priceText.setText(String.format(Locale.CHINA, "￥%.2f", product.getPrice()));
            // A new listener is set on every bind, so a recycled row reports the product now at
            // its position; a tap made before any listener is set is dropped.
            trashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (trashButtonClickListener != null) {
                        trashButtonClickListener.onTrashButtonClick(product);
                    }
                }
            });
        }
        return convertView;
    }

    public interface OnTrashButtonClickListener {
        void onTrashButtonClick(FavoriteProductModel product);
    }
}
