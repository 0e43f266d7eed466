/*
 * Shows a list of vehicles in a ListView, each row with its license text, a brand image and a call
 * button that dials the vehicle's phone. getView inflates vehicle_list_item only when no recycled
 * row is passed in, and keeps a ViewHolder in the row's tag. setVehicleModel rebinds the holder
 * for the current position and remembers the model, so the click listener set once in the
 * constructor acts on the vehicle the row shows now.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.R;
import com.valsadex.user.model.VehicleModel;
import com.valsadex.user.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VehicleListAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private ArrayList<VehicleModel> vehicles;

    public VehicleListAdapter(Context context) {
        this.context = context;
    }

    public void setVehicles(ArrayList<VehicleModel> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.vehicles != null) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.vehicle_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setVehicleModel((VehicleModel) getItem(position));
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private TextView infoText;
        private ImageView brandImg;
        private ImageView callBtn;
        /**
         * The model last bound to this row; setVehicleModel replaces it when the row is recycled,
         * so a tap dials the number of the vehicle now shown rather than the one the row was first
         * built for.
         */
        private VehicleModel vehicleModel;

        public ViewHolder(@NonNull View itemView) {
            titleText = itemView.findViewById(R.id.titleText);
            brandImg = itemView.findViewById(R.id.brandImg);
            infoText = itemView.findViewById(R.id.infoText);
            callBtn = itemView.findViewById(R.id.telBtn);
            // The holder itself is the listener, registered once per inflated row rather than on
            // every bind.
            callBtn.setOnClickListener(this);
        }

        public void setVehicleModel(VehicleModel vehicleModel) {
            this.vehicleModel = vehicleModel;
            titleText.setText(vehicleModel.getLicense());
            imageLoader.displayImage(vehicleModel.getBrandImage(), brandImg);
        }

        @Override
        public void onClick(View view) {
            // Uses the cellphone of vehicleModel, which getView sets through setVehicleModel
            // before the row is returned for display.
            AppUtils.dialWithPhone(context, vehicleModel.getCellphone());
        }
    }
}
