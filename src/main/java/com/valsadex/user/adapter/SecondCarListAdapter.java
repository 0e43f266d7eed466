/*
 * Binds a list of SecondCarModel entries to rows of ly_second_car_list_item. setCars replaces the
 * list and calls notifyDataSetChanged, so the list widget asks again for getCount and getView.
 * getView inflates a row only when no recycled view is given; otherwise it reuses the ViewHolder
 * kept in that view's tag. ViewHolder.setCar then fills every field of the row from the car at
 * that position, using the shared static label table and number format.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsadex.user.R;
import com.valsadex.user.model.SecondCarModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/** 二手车车源列表：展示图、类型、名称、车型、里程与上牌日期、地区与发布时间、价格或电议 */
public class SecondCarListAdapter extends BaseAdapter {

    /**
     * The car's type code is the index into this table. Index 0 is blank, and setCar also shows
     * blank for any code outside 1..3.
     */
    private static final String[] TYPE_NAMES = {"", "拆车件", "事故车", "二手车"};
    /**
     * Drops trailing zeros and keeps at most two decimals, e.g. 12.50 prints as 12.5 and 3.0
     * prints as 3.
     */
    private static final DecimalFormat NUMBER = new DecimalFormat("0.##");

    private Context context;
    private ArrayList<SecondCarModel> cars;

    public SecondCarListAdapter(Context context) {
        this.context = context;
    }

    public void setCars(ArrayList<SecondCarModel> cars) {
        this.cars = cars;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, before setCars is first called, counts as empty, so no rows are drawn.
        return cars != null ? cars.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_second_car_list_item, null);
            holder = new ViewHolder();
            holder.logoImg = convertView.findViewById(R.id.logoImg);
            holder.typeText = convertView.findViewById(R.id.typeText);
            holder.nameText = convertView.findViewById(R.id.nameText);
            holder.vehicleText = convertView.findViewById(R.id.vehicleText);
            holder.carInfoText = convertView.findViewById(R.id.carInfoText);
            holder.regionText = convertView.findViewById(R.id.regionText);
            holder.priceText = convertView.findViewById(R.id.priceText);
            // Storing the holder in the tag lets later calls for a reused row skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setCar(cars.get(position));
        return convertView;
    }

    private static class ViewHolder {
        ImageView logoImg;
        TextView typeText, nameText, vehicleText, carInfoText, regionText, priceText;

        void setCar(SecondCarModel car) {
            ImageLoader.getInstance().displayImage(car.getLogo(), logoImg);
            int type = car.getType();
            typeText.setText(type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
            nameText.setText(car.getName());
            vehicleText.setText(car.getBrandName() + " " + car.getVehicleName());
            // 拆车件没有里程和上牌日期
            String info = TextUtils.isEmpty(car.getListingDate()) ? "" : car.getListingDate() + "上牌";
            // Mileage is shown in units of ten thousand km. E.g. a listing date of 2019-05 with
            // mileage 6.5 gives "2019-05上牌 / 6.5万公里", while mileage 0 leaves only the date part.
            if (car.getMileage() > 0) {
                info += (info.isEmpty() ? "" : " / ") + NUMBER.format(car.getMileage()) + "万公里";
            }
            carInfoText.setText(info);
            // An empty info line is set to GONE, so it takes no space in the row.
            carInfoText.setVisibility(info.isEmpty() ? View.GONE : View.VISIBLE);
            // Region and create time are separated by two spaces; without a region only the time
            // is shown.
            regionText.setText((TextUtils.isEmpty(car.getRegionName()) ? "" : car.getRegionName() + "  ") + car.getCreateTime());
            // Negotiable cars show 电议 instead of a number; otherwise a price of 8.8 is shown as
            // ¥8.8.
            priceText.setText(car.isNegotiable() ? "电议" : "¥" + NUMBER.format(car.getPrice()));
        }
    }
}
