/*
 * Lists car series grouped by brand. Each brand row shows the brand name above a one-column grid
 * of that brand's series. Every brand row gets its own SeriesGridAdapter when it is inflated, and
 * binding the row hands that adapter the brand's series. Each cell keeps its CarSeries in its
 * plain tag. All grids share the outer adapter as their item-click listener, and it passes the
 * tapped series to OnItemClickedListener.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.BrandSeriesModel;
import com.valsadex.user.model.CarSeries;
import com.valsadex.user.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChooseBrandSeriesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private ArrayList<BrandSeriesModel> seriesModels;
    private OnItemClickedListener onItemClickedListener;

    public ChooseBrandSeriesAdapter(Context context) {
        this.context = context;
    }

    public void setSeriesModels(ArrayList<BrandSeriesModel> seriesModels) {
        this.seriesModels = seriesModels;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    @Override
    public int getCount() {
        if(seriesModels != null) {
            return seriesModels.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return seriesModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rootView;

        BrandSeriesModel seriesModel = (BrandSeriesModel) getItem(position);

        if(convertView == null) {
            // This uses the same group layout as the brand chooser, but with one column, so each
            // series fills a full row.
            rootView = View.inflate(context, R.layout.ly_choose_vehicle_brand_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = rootView.findViewById(R.id.titleText);
            viewHolder.brandsGrid = rootView.findViewById(R.id.brandsGrid);
            viewHolder.brandsGrid.setNumColumns(1);
            viewHolder.brandsGrid.setOnItemClickListener(this);
            // Each grid gets its adapter once. A recycled brand row keeps that adapter and is
            // given new series through setSeries.
            viewHolder.brandsGrid.setAdapter(new SeriesGridAdapter(context));

            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        viewHolder.setSeries(seriesModel);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The series is read from the tapped cell's tag, which SeriesGridAdapter sets on every
        // bind.
        CarSeries carSeries = (CarSeries) view.getTag();

        if(onItemClickedListener != null) {
            // position is the index of the tapped cell within its own grid, and it is passed on as
            // groupPosition.
            onItemClickedListener.itemClicked(position, carSeries);
        }
    }

    private class ViewHolder {

        TextView titleText;
        MyGridView brandsGrid;

        public void setSeries(BrandSeriesModel seriesModel) {
            titleText.setText(seriesModel.getBrandName());

            if(seriesModel.getCarSeries() != null) {
                ((SeriesGridAdapter)brandsGrid.getAdapter()).setSerieses(seriesModel.getCarSeries());
            }
        }

    }

    /**
     * Fills a single brand's grid with series names. The image loader field is not used by the
     * code shown here.
     */
    public class SeriesGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<CarSeries> serieses;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public SeriesGridAdapter(Context context) {
            this.context = context;
        }

        public void setSerieses(ArrayList<CarSeries> serieses) {
            this.serieses = serieses;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if(serieses != null) {
                return serieses.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return serieses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rootView;

            CarSeries carSeries = (CarSeries) getItem(position);

            if(convertView == null) {
                viewHolder = new ViewHolder();
                rootView = View.inflate(context, R.layout.ly_simple_list_item1, null);
                // The bottom-border background is set once, when the row is inflated, and recycled
                // rows keep it.
                rootView.setBackgroundResource(R.drawable.gray_bottom_border);
                viewHolder.titleText = rootView.findViewById(R.id.titleText);
                // The plain tag holds the series for click handling, so the holder uses a keyed tag.
                rootView.setTag(R.id.logoImg, viewHolder);
            } else {
                rootView = convertView;
                viewHolder = (ViewHolder) rootView.getTag(R.id.logoImg);
            }

            // The tag is rewritten on every bind, so a recycled cell reports the series it shows
            // now.
            rootView.setTag(carSeries);
            viewHolder.setCarSeries(carSeries);

            return rootView;
        }

        private class ViewHolder {
            TextView titleText;

            public void setCarSeries(CarSeries carSeries) {
                titleText.setText(carSeries.getAmSeriesName());
            }
        }
    }


    public interface OnItemClickedListener {
        void itemClicked(int groupPosition, CarSeries carSeries);
    }

}
