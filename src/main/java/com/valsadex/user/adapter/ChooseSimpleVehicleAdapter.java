/*
 * Lists vehicles by name, with an optional arrow at the end of each row. The list passed to
 * setVehicles is kept as given, and the count is 0 until a list is set.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.model.SimpleVehicleModel;

import java.util.ArrayList;

public class ChooseSimpleVehicleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SimpleVehicleModel> vehicles;
    /**
     * Read only when a row is inflated. Changing it later affects only rows inflated afterwards,
     * and rows already showing the arrow keep it.
     */
    public boolean showIndicator;

    public ChooseSimpleVehicleAdapter(Context context) {
        this.context = context;
    }

    public void setVehicles(ArrayList<SimpleVehicleModel> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(vehicles != null) {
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
        ViewHolder viewHolder;
        View rootView;

        SimpleVehicleModel vehicleModel = (SimpleVehicleModel) getItem(position);

        if(convertView == null) {
            rootView = View.inflate(context, R.layout.ly_simple_list_item1, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = rootView.findViewById(R.id.titleText);

            if(showIndicator) {
                // Only the right-hand drawable is set, placing the arrow after the vehicle name.
                viewHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.seal_arrow, 0);
            }

            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        // Only the name changes on a rebind. The arrow chosen when the row was inflated stays as
        // it was.
        viewHolder.titleText.setText(vehicleModel.getAmVehicleName());

        return rootView;
    }

    private class ViewHolder {
        TextView titleText;
    }

}
