/*
 * Binds vehicle history entries to ListView rows that show an icon, a title and a VIN. setVehicles
 * replaces the list and refreshes the view. getView inflates a row only when none is recycled,
 * keeps its views in a static ViewHolder attached as the tag, and rebinds that holder for each
 * position.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.InquiryVehicleModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VehicleHistoryAdapter extends BaseAdapter {
    /**
     * Null until setVehicles is called, and getCount returns 0 in that case.
     */
    private ArrayList<InquiryVehicleModel> vehicles;
    private Context context;

    public VehicleHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setVehicles(ArrayList<InquiryVehicleModel> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (vehicles != null) {
            return vehicles.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InquiryVehicleModel vehicle = (InquiryVehicleModel) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ly_history_vehicle_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setVehicle(vehicle);
        return convertView;
    }

    /**
     * Looks up the row's views once, when the row is inflated; setVehicle then overwrites all
     * three for each bound position, so a recycled row shows nothing from its previous item.
     */
    public static class ViewHolder {
        private ImageView iconImg;
        private TextView nameText;
        private TextView vinText;

        public ViewHolder(View convertView) {
            iconImg = convertView.findViewById(R.id.iconImg);
            nameText = convertView.findViewById(R.id.titleText);
            vinText = convertView.findViewById(R.id.vinText);
        }

        public void setVehicle(InquiryVehicleModel vehicle) {
            // The shared ImageLoader instance loads the icon into the recycled image view,
            // replacing whatever it showed before.
            ImageLoader.getInstance().displayImage(vehicle.getIconUrl(), iconImg);
            nameText.setText(vehicle.getTitle());
            vinText.setText(vehicle.getVIN());
        }
    }

}
