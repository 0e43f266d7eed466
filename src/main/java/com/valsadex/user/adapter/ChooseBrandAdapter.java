/*
 * Lists brands grouped by letter. Each group row shows its letter title above a four-column grid
 * of that group's brands. Every group row gets its own BrandGridAdapter when it is inflated, and
 * binding the row hands that adapter the group's brands. Each grid cell keeps its brand in its
 * plain tag. All grids share the outer adapter as their item-click listener, and it passes the
 * tapped brand to OnItemClickedListener. showFlag controls whether flagged brands show a star
 * before their name.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.Brands;
import com.valsadex.user.model.GroupByLetterBrandsModel;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChooseBrandAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ArrayList<GroupByLetterBrandsModel> allBrands;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Read only when a cell is bound. Because the setter does not refresh the list, a change shows
     * only on cells bound after it.
     */
    private boolean showFlag;

    public ChooseBrandAdapter(Context context) {
        this.context = context;
    }

    public void setAllBrands(ArrayList<GroupByLetterBrandsModel> allBrands) {
        this.allBrands = allBrands;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    @Override
    public int getCount() {
        if(allBrands != null) {
            return allBrands.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return allBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rootView;

        GroupByLetterBrandsModel letterBrands = (GroupByLetterBrandsModel) getItem(position);

        if(convertView == null) {
            rootView = View.inflate(context, R.layout.ly_choose_vehicle_brand_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = rootView.findViewById(R.id.titleText);
            viewHolder.brandsGrid = rootView.findViewById(R.id.brandsGrid);
            viewHolder.brandsGrid.setNumColumns(4);
            viewHolder.brandsGrid.setOnItemClickListener(this);
            // Each grid gets its adapter once. A recycled group row keeps that adapter and is
            // given new brands through setBrand.
            viewHolder.brandsGrid.setAdapter(new BrandGridAdapter(context));

            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        viewHolder.setBrand(letterBrands);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The brand is read from the tapped cell's tag, which BrandGridAdapter sets on every bind.
        Brands brand = (Brands) view.getTag();

        if(onItemClickedListener != null) {
            // position here is the index of the tapped cell within its own grid, and it is passed
            // on as groupPosition.
            onItemClickedListener.itemClicked(position, brand);
        }
    }

    private class ViewHolder {

        TextView titleText;
        MyGridView brandsGrid;

        public void setBrand(GroupByLetterBrandsModel letterBrands) {
            titleText.setText(letterBrands.getLetters());

            if(letterBrands.getBrands() != null) {
                ((BrandGridAdapter)brandsGrid.getAdapter()).setBrands(letterBrands.getBrands());
            }
        }

    }

    /**
     * Fills a single group's grid. Its context and image loader belong to this adapter, but
     * showFlag is read from the enclosing adapter.
     */
    public class BrandGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Brands> brands;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public BrandGridAdapter(Context context) {
            this.context = context;
        }

        public void setBrands(ArrayList<Brands> brands) {
            this.brands = brands;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(brands != null) {
                return brands.size();
            }

            return 0;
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
            ViewHolder viewHolder;
            View rootView;

            Brands brand = (Brands) getItem(position);

            if(convertView == null) {
                viewHolder = new ViewHolder();
                rootView = View.inflate(context, R.layout.ly_single_brand_grid_item, null);
                // The info line is hidden once, when the cell is inflated, and recycled cells keep
                // it hidden.
                rootView.findViewById(R.id.infoText).setVisibility(View.GONE);
                viewHolder.titleText = rootView.findViewById(R.id.nameText);
                viewHolder.logoImg = rootView.findViewById(R.id.brandLogo);
                // The plain tag holds the brand for click handling, so the holder uses a keyed tag.
                rootView.setTag(R.id.logoImg, viewHolder);
            } else {
                rootView = convertView;
                viewHolder = (ViewHolder) rootView.getTag(R.id.logoImg);
            }

            // The tag is rewritten on every bind, so a recycled cell reports the brand it shows
            // now.
            rootView.setTag(brand);
            viewHolder.setBrand(brand);

            return rootView;
        }

        private class ViewHolder {
            TextView titleText;
            ImageView logoImg;

            public void setBrand(Brands brand) {
                titleText.setText(brand.getBrandName());
                imageLoader.displayImage(brand.getIconUrl(), logoImg);

                // The star drawable sits to the left of the name, with 5 dp of padding converted
                // to pixels.
                if(showFlag && brand.isFlag()) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_star, 0, 0, 0);
                    titleText.setCompoundDrawablePadding(ViewUtil.dpToPx(context, 5.0F));
                } else {
                    // Clears a star left over from a brand this recycled cell showed before.
                    titleText.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    public interface OnItemClickedListener {
        void itemClicked(int groupPosition, Brands brand);
    }

}
