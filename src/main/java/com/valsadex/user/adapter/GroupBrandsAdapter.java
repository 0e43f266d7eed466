/*
 * Shows brands in one of two shapes. By default there is one row per group with a title and a
 * nested brand grid. In home mode there is one flat cell per brand, taken from every group.
 * setAllBrands stores the groups and flattens their child brands, in group order, into a second
 * list, so both modes read from one data set. Brand taps open the supplier list for that brand's
 * id. Group title taps open the single-type page, except when fromSingle is set or the group id is
 * not positive. BrandGridAdapter.bind draws brand cells for both modes.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.R;
import com.valsadex.user.SingleBrandActivity;
import com.valsadex.user.SuppliersListActivity;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.view.MyGridView;

import java.util.ArrayList;

/**
 * 分组的品牌：每组（品牌类别）一行，标题加品牌网格；点品牌看经营它的商家，点类别标题看该类别的全部品牌。
 * setFromHome(true)时不分组，每个品牌一格（用于GridView）。
 */
public class GroupBrandsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Both lists start empty, so getCount returns 0 before setAllBrands is called.
     */
    private ArrayList<AppBrands> groups = new ArrayList<>();
    private ArrayList<AppBrands> brands = new ArrayList<>();
    private boolean fromHome;
    private boolean fromSingle;

    public GroupBrandsAdapter(Context context) {
        this.context = context;
    }

    public void setFromHome(boolean fromHome) {
        // Read in getCount, getItem and getView, but the setter does not refresh, so set it before
        // the data arrives.
        this.fromHome = fromHome;
    }

    /** 单个类别的页面：类别标题不再链接 */
    public void setFromSingle(boolean fromSingle) {
        this.fromSingle = fromSingle;
    }

    public void setAllBrands(ArrayList<AppBrands> allBrands) {
        // A null argument becomes an empty list, and brands is rebuilt from scratch on each call
        // so repeated calls do not duplicate cells, e.g. groups holding 3 and 2 brands give 5 home
        // cells, and a group with a null brand list adds none.
        groups = allBrands != null ? allBrands : new ArrayList<AppBrands>();
        brands = new ArrayList<>();
        for (AppBrands group : groups) {
            if (group.getAppBrands() != null) {
                brands.addAll(group.getAppBrands());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fromHome ? brands.size() : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return fromHome ? brands.get(position) : groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (fromHome) {
            final AppBrands brand = brands.get(position);
            // Home mode reuses the static cell binder, and the click listener is put on the cell
            // itself and replaced on every bind.
            View cell = BrandGridAdapter.bind(context, convertView, brand);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSuppliers(context, brand);
                }
            });
            return cell;
        }

        // A new group row gets its own nested grid adapter and item click listener once; the
        // adapter is kept as the row tag, so recycled rows just swap its brand list.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_group_brands_list_item, null);
            final BrandGridAdapter gridAdapter = new BrandGridAdapter(context);
            MyGridView brandsGrid = convertView.findViewById(R.id.brandsGrid);
            brandsGrid.setAdapter(gridAdapter);
            brandsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the brand from the row's grid adapter at tap time, so after recycling
                    // a tap maps to the group currently shown.
                    showSuppliers(context, (AppBrands) gridAdapter.getItem(position));
                }
            });
            convertView.setTag(gridAdapter);
        }

        final AppBrands group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.titleText)).setText(group.getName());
        ((BrandGridAdapter) convertView.getTag()).setBrands(group.getAppBrands());
        // 服务端的类别才有Id（热门、按字母的分组是本地拼的）
        boolean isType = !fromSingle && group.getId() > 0;
        // The more marker is shown or hidden by the same rule as the title link.
        convertView.findViewById(R.id.moreText).setVisibility(isType ? View.VISIBLE : View.GONE);
        // Non-type groups get a null listener, so a recycled row does not keep the previous
        // group's link to its type page.
        convertView.findViewById(R.id.titleLy).setOnClickListener(!isType ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleBrandActivity.class);
                intent.putExtra(SingleBrandActivity.INTENT_PARAM_BRAND_TYPE, group.getId());
                intent.putExtra(SingleBrandActivity.INTENT_PARAM_BRAND_TYPE_NAME, group.getName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Only the brand id is passed to the supplier list.
     */
    private static void showSuppliers(Context context, AppBrands brand) {
        Intent intent = new Intent(context, SuppliersListActivity.class);
        intent.putExtra(SuppliersListActivity.INTENT_PARAM_BRAND_ID, brand.getId());
        context.startActivity(intent);
    }

    /** 品牌网格：图标加名称；图标为"ic_all"的是"全部" */
    public static class BrandGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AppBrands> brands;

        public BrandGridAdapter(Context context) {
            this.context = context;
        }

        public void setBrands(ArrayList<AppBrands> brands) {
            this.brands = brands;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return brands != null ? brands.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return brands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bind(context, convertView, brands.get(position));
        }

        /**
         * Shared by both modes; it inflates only when convertView is null, so callers must pass
         * either null or a recycled cell of this same layout.
         */
        static View bind(Context context, View convertView, AppBrands brand) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.ly_brand_grid_item, null);
            }
            ImageView logo = convertView.findViewById(R.id.brandLogo);
            // The "ic_all" icon marks the all entry. Any pending image load for this view is
            // cancelled first, so an earlier request from a recycled cell cannot overwrite the
            // local icon.
            if ("ic_all".equals(brand.getIcon())) {
                ImageLoader.getInstance().cancelDisplayTask(logo);
                logo.setImageResource(R.mipmap.icon_all);
            } else {
                ImageLoader.getInstance().displayImage(brand.getImageUrl(), logo);
            }
            ((TextView) convertView.findViewById(R.id.nameText)).setText(brand.getName());
            return convertView;
        }
    }
}
