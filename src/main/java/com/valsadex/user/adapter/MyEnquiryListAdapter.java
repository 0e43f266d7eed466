/*
 * Feeds a list with enquiry rows. The owner hands over a list through setEnquiryList, and getView
 * inflates or reuses a row and passes the model at that position to a ViewHolder. The holder fills
 * the row and routes its three button taps to one registered listener. Because the holder keeps
 * the model it last showed, a recycled row reports taps against the enquiry now on screen, not the
 * one it was first built for. Status codes decide which parts of the row are shown.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsadex.user.R;
import com.valsadex.user.model.MyEnquiryModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyEnquiryListAdapter extends BaseAdapter {
    /**
     * Null until setEnquiryList is called; getCount then reports zero, so no row is asked for.
     */
    private ArrayList<MyEnquiryModel> enquiryList;
    private Context context;

    private OnItemButtonsClickListener onItemButtonsClickListener;

    public MyEnquiryListAdapter(Context context) {
        this.context = context;
    }

    public void setEnquiryList(ArrayList<MyEnquiryModel> enquiryList) {
        this.enquiryList = enquiryList;
        // Without this refresh the list would keep drawing rows sized and filled from the old
        // data.
        notifyDataSetChanged();
    }

    public void setOnItemButtonsClickListener(OnItemButtonsClickListener onItemButtonsClickListener) {
        this.onItemButtonsClickListener = onItemButtonsClickListener;
    }

    @Override
    public int getCount() {
        if (enquiryList != null) {
            return enquiryList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Only reached for positions below getCount, so the null-list case never gets here.
        return enquiryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder stored in the tag; otherwise the holder stored here earlier is read back.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.ly_my_enquiry_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setEnquiryModel((MyEnquiryModel) getItem(position));
        return convertView;
    }

    /**
     * Each callback receives the model bound to the tapped row at the time of the tap.
     */
    public interface OnItemButtonsClickListener {
        void onStopButtonClick(MyEnquiryModel model);

        void onInspectButtonClick(MyEnquiryModel model);

        void onRepublishButtonClick(MyEnquiryModel model);
    }

    private class ViewHolder implements View.OnClickListener {
        private ImageView expiredImg;
        private ImageView imgView;
        private TextView titleText;
        private TextView vehicleText;
        private TextView timeText;
        private TextView supplierCountText;
        private Button stopBtn;
        private Button inspectBtn;
        private Button republishBtn;

        private MyEnquiryModel enquiryModel;

        public ViewHolder(@NonNull View itemView) {
            expiredImg = itemView.findViewById(R.id.expiredImg);
            imgView = itemView.findViewById(R.id.imgView);
            titleText = itemView.findViewById(R.id.titleText);
            vehicleText = itemView.findViewById(R.id.vehicleText);
            timeText = itemView.findViewById(R.id.timeText);
            supplierCountText = itemView.findViewById(R.id.supplierCountText);
            stopBtn = itemView.findViewById(R.id.stopBtn);
            inspectBtn = itemView.findViewById(R.id.inspectBtn);
            // The republish button is looked up under the id republicBtn.
            republishBtn = itemView.findViewById(R.id.republicBtn);


            // One holder listens to all three buttons and tells them apart by view id in onClick.
            stopBtn.setOnClickListener(this);
            inspectBtn.setOnClickListener(this);
            republishBtn.setOnClickListener(this);
        }

        public void setEnquiryModel(MyEnquiryModel enquiryModel) {
            this.enquiryModel = enquiryModel;
            ImageLoader.getInstance().displayImage(enquiryModel.getBrandImage(), imgView);
            titleText.setText(enquiryModel.getTitle());
            vehicleText.setText(enquiryModel.getCarStyleName());
            timeText.setText(enquiryModel.getSubmitDate());

            // Status "4" shows the expired mark and hides the stop button; any other status does
            // the reverse. Both visibilities are set on every bind because a recycled row may
            // still carry the other state.
            expiredImg.setVisibility(enquiryModel.getStatus().equals("4") ? View.VISIBLE : View.GONE);
            stopBtn.setVisibility(enquiryModel.getStatus().equals("4") ? View.GONE : View.VISIBLE);

            // Only status "3" shows the supplier count: a count of 5 gives the text "已有5报价". Every
            // other status hides the view, so a reused row does not keep an old count.
            if(enquiryModel.getStatus().equals("3")) {
                supplierCountText.setVisibility(View.VISIBLE);
                supplierCountText.setText("已有" + enquiryModel.getSupplierCount() + "报价");
            }else {
                supplierCountText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are dropped.
            if(onItemButtonsClickListener == null)
                return;

            // Any id that is neither stop nor inspect falls through to republish; only these three
            // buttons are wired to this holder.
            if(v.getId() == R.id.stopBtn)
                onItemButtonsClickListener.onStopButtonClick(enquiryModel);
            else if(v.getId() == R.id.inspectBtn)
                onItemButtonsClickListener.onInspectButtonClick(enquiryModel);
            else
                onItemButtonsClickListener.onRepublishButtonClick(enquiryModel);
        }
    }
}
