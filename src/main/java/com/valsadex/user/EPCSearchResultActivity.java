/*
 * Shows a vehicle query result and its part-group tree for one order, and lets the user drill down
 * to part images. initData reads orderId, vehicleId and an optional vin from the Intent and sends
 * two requests; OnSuccess routes each reply by its request code to the vehicle header, the
 * part-group list or the image grid. Expanding or collapsing a leaf group requests that group's
 * image URLs, which fill a grid in an overlay container. Tapping an image opens the add-part
 * screen, and the back button hides the overlay again.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.adapter.VehicleHistoryAdapter;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.EPCPartGroupModel;
import com.valsadex.user.model.InquiryVehicleModel;
import com.valsadex.user.model.PartPicUrlModel;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.CustomExpandListView;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class EPCSearchResultActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Request codes passed to httpUtil.get and handed back to the listener callbacks, so OnSuccess
     * and its exception branch can tell the three replies apart; each must stay distinct.
     */
    private static final int REQUEST_VEHICLE_RESULT = 2;
    private static final int REQUEST_PART_GROUP = 312;
    private static final int REQUEST_PART_GROUP_URL = 354;

    /**
     * Filled from the Intent in initData; vin may be null when the caller had none, which hides
     * the VIN buttons and leaves vin out of the part-group request.
     */
    private String orderId, vehicleId, vin;

    private View setBtn, partGroupContainer, partImagesContainer, copyBtn;

    /**
     * Binds the vehicle summary layout through the holder type of the vehicle history list, so the
     * header renders a vehicle the same way those rows do.
     */
    private VehicleHistoryAdapter.ViewHolder viewHolder;

    private ExpandableListView groupsListView;

    private PartGroupAdapter groupAdapter;

    private GridView partImagesGridView;

    private PartGroupImagesAdapter partImagesAdapter;

    /**
     * Packs the order and vehicle ids into the Intent; vin is added only when non-null, so
     * getStringExtra in initData returns null for a missing VIN.
     */
    public static void start(Context context, String orderId, String vehicleId, String vin) {
        Intent intent = new Intent(context, EPCSearchResultActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("vehicleId", vehicleId);
        if (vin != null) {
            intent.putExtra("vin", vin);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epc_search_result);
    }

    @Override
    protected void initViews() {
        copyBtn = findViewById(R.id.copyBtn);
        setBtn = findViewById(R.id.setBtn);
        partGroupContainer = findViewById(R.id.partGroupContainer);
        partImagesContainer = findViewById(R.id.partImagesContainer);
        viewHolder = new VehicleHistoryAdapter.ViewHolder(findViewById(R.id.vehicleResultLy));
        groupsListView = findViewById(R.id.groupListView);
        // Removes the default expand arrow; getGroupView draws its own up or down arrow instead.
        groupsListView.setGroupIndicator(null);
        groupAdapter = new PartGroupAdapter();
        groupsListView.setAdapter(groupAdapter);
        partImagesGridView = findViewById(R.id.imagesGrid);
        partImagesAdapter = new PartGroupImagesAdapter();
        partImagesGridView.setAdapter(partImagesAdapter);
        // Each grid cell opens the add-part screen for this order with the tapped image model,
        // looked up by position in partImagesAdapter.
        partImagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PartPicUrlModel item = (PartPicUrlModel) partImagesAdapter.getItem(position);
                EPCAddVehiclePartActivity.start(EPCSearchResultActivity.this, orderId, item);
            }
        });
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        vehicleId = getIntent().getStringExtra("vehicleId");
        vin = getIntent().getStringExtra("vin");
        // Relies on initViews having already assigned setBtn and copyBtn. TextUtils.isEmpty treats
        // both null and an empty string as no VIN, so either case hides the set button, and
        // copyBtn mirrors that visibility.
        setBtn.setVisibility(TextUtils.isEmpty(vin) ? View.GONE : View.VISIBLE);
        copyBtn.setVisibility(setBtn.getVisibility());
        // Both requests go out at once with this activity as listener; their replies can be
        // handled in any order because each is routed by its request code.
        httpUtil = new HttpUtil(this, this);
        getVehicleResult(vehicleId);
        getPartGroup();
    }

    /**
     * Fetches the stored query result for one vehicle; the reply becomes the header in the
     * REQUEST_VEHICLE_RESULT branch of OnSuccess.
     */
    private void getVehicleResult(String vehicleId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetResultByVehicleId");
        params.put("SessionId", sessionId);
        params.put("vehicleId", vehicleId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/API/MembersHandler.ashx", params, REQUEST_VEHICLE_RESULT, -1);
    }

    /**
     * Loads the top-level part groups for the order. Only a null vin is left out; an empty string
     * is still sent as the vin parameter.
     */
    private void getPartGroup() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        if (vin != null) {
            params.put("vin", vin);
        }
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/api/EPCSearch/getPartGroup", params, REQUEST_PART_GROUP, -1);
    }

    /**
     * Asks for the image list of one leaf group, identified by orderId plus the group's
     * partGroupId; called from PartGroupAdapter.clickGroup at any nesting level and answered in
     * the REQUEST_PART_GROUP_URL branch.
     */
    private void getPartGroupUrl(EPCPartGroupModel group) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("partGroupId", group.getPartGroupId());
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.shop.example/api/EPCSearch/getPartGroupUrl", params, REQUEST_PART_GROUP_URL, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Only hides the image overlay; the grid keeps its old images until the next
                // non-empty reply replaces them.
                partImagesContainer.setVisibility(View.GONE);
                break;
            case R.id.setBtn:
                VinSearchActivity.start(this, vin);
                break;
            case R.id.copyBtn:
                // Reachable only when a VIN exists, since copyBtn is hidden whenever vin is null
                // or empty.
                ClipboardHelper.copyText(this, vin);
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestType) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestType, int statusCode, String message) {
        showToast(message);
    }

    @Override
    public void OnSuccess(int requestType, String result) {
        try {
            switch (requestType) {
                case REQUEST_VEHICLE_RESULT:
                    // The VIN from the Intent overwrites whatever the parsed model holds, so the
                    // header shows the VIN this screen was opened with, null included.
                    InquiryVehicleModel vehicle = new InquiryVehicleModel(DataParser.getJsonData(result));
                    vehicle.setVIN(vin);
                    viewHolder.setVehicle(vehicle);
                    break;
                case REQUEST_PART_GROUP:
                    // Replaces the whole top-level list; deeper levels are handed to nested
                    // adapters later by ChildrenViewHolder.
                    groupAdapter.setPartGroups(DataParser.getPartGroups(result));
                    break;
                case REQUEST_PART_GROUP_URL:
                    ArrayList<PartPicUrlModel> images = DataParser.getPartGroupImages(result);
                    // An empty list leaves the overlay's visibility and grid contents unchanged
                    // and only shows a toast.
                    if (images.isEmpty()) {
                        showToast("暂无相关配件");
                    } else {
                        partImagesContainer.setVisibility(View.VISIBLE);
                        partImagesAdapter.setImages(images);
                    }
                    break;
            }
        } catch (HiDataException e) {
            // Failures of the image request are toasted at the top of the screen so the part list
            // stays in view; other failures go to DataParser's shared handling.
            if (requestType == REQUEST_PART_GROUP_URL) {
                ToastHelper.showToast(this, e.Message, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                DataParser.resolveDataException(this, e);
            }
        }
    }

    @Override
    public void OnComplete(int requestType) {
        DialogUtil.closeProgressDlg();
    }

    /**
     * Expandable adapter used recursively: a group with children gets exactly one child row, and
     * that row hosts another PartGroupAdapter holding those children, so each nesting level is its
     * own list. Leaf groups have no child row and trigger an image request when tapped.
     */
    class PartGroupAdapter extends BaseExpandableListAdapter {

        private ArrayList<EPCPartGroupModel> partGroups;

        public PartGroupAdapter() {
        }

        /**
         * Swaps the list reference and redraws; passing null shows an empty list because
         * getGroupCount returns 0 for null.
         */
        public void setPartGroups(ArrayList<EPCPartGroupModel> partGroups) {
            this.partGroups = partGroups;
            notifyDataSetChanged();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return partGroups != null ? partGroups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Example: a group with 5 children reports 1 child row, a group with null or empty
            // children reports 0.
            EPCPartGroupModel group = partGroups.get(groupPosition);
            ArrayList<EPCPartGroupModel> children = group.getChildren();
            // all children are shown in a single nested list row
            return children != null && !children.isEmpty() ? 1 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return partGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            EPCPartGroupModel group = partGroups.get(groupPosition);
            ArrayList<EPCPartGroupModel> children = group.getChildren();
            // With a single child row only childPosition 0 exists, which yields the first child;
            // getChildView does not use this and renders from the group itself.
            return children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, in line with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Collapse and expand both route to clickGroup, so every tap on a leaf group,
            // whichever state the list flips it to, sends a new image request.
            clickGroup(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            clickGroup(groupPosition);
        }

        /**
         * Only leaf groups fetch images; groups with children just toggle their nested list.
         */
        private void clickGroup(int groupPosition) {
            EPCPartGroupModel group = partGroups.get(groupPosition);
            ArrayList<EPCPartGroupModel> children = group.getChildren();
            if (children == null || children.isEmpty()) {
                getPartGroupUrl(group);
            }
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            EPCPartGroupModel group = partGroups.get(groupPosition);
            GroupViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(EPCSearchResultActivity.this, R.layout.ly_epc_part_group_list_item, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            viewHolder.setPartGroup(group);
            // Arrow choice: no children clears the drawable, an expanded parent shows the up
            // arrow, a collapsed parent the down arrow. Example: a group with 3 children,
            // collapsed, gets the down arrow.
            if (getChildrenCount(groupPosition) == 0) {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                if (isExpanded) {
                    viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_gray_arrow_up, 0);
                } else {
                    viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The child row is bound to the parent group rather than to getChild, because
            // ChildrenViewHolder feeds the group's whole children list to its nested adapter.
            EPCPartGroupModel group = partGroups.get(groupPosition);
            ChildrenViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(EPCSearchResultActivity.this, R.layout.ly_epc_part_group_expand_item, null);
                viewHolder = new ChildrenViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildrenViewHolder) convertView.getTag();
            }
            viewHolder.setPartGroup(group);
            return convertView;
        }

        class GroupViewHolder {
            EPCPartGroupModel partGroup;
            TextView nameText;
            public GroupViewHolder(View view) {
                nameText = view.findViewById(R.id.nameText);
                view.setTag(viewHolder);
            }

            /**
             * Called on every bind, so a recycled row always shows the current group's name.
             */
            public void setPartGroup(EPCPartGroupModel partGroup) {
                this.partGroup = partGroup;
                nameText.setText(partGroup.getPartGroupName());
            }
        }

        /**
         * Holds the nested expandable list of one child row; its adapter is created once per
         * inflated row and reloaded on each bind, so a recycled row shows the new group's
         * children.
         */
        class ChildrenViewHolder {

            CustomExpandListView childrenGrid;

            PartGroupAdapter childrenAdapter;

            EPCPartGroupModel partGroup;

            public ChildrenViewHolder(View view) {
                childrenGrid = view.findViewById(R.id.childrenGrid);
                view.setTag(viewHolder);
                childrenGrid.setGroupIndicator(null);
                childrenAdapter = new PartGroupAdapter();
                childrenGrid.setAdapter(childrenAdapter);
            }

            public void setPartGroup(EPCPartGroupModel partGroup) {
                this.partGroup = partGroup;
                // With no children the nested adapter is set to null, giving an empty nested list
                // so a recycled row shows nothing left over.
                if (partGroup.Children == null || partGroup.Children.isEmpty()) {
                    childrenAdapter.setPartGroups(null);
                } else {
                    childrenAdapter.setPartGroups(partGroup.getChildren());
                }
            }
        }
    }

    /**
     * Backs the image grid; getItem is read by the grid click listener to pass the tapped model to
     * the add-part screen.
     */
    class PartGroupImagesAdapter extends BaseAdapter {

        private ArrayList<PartPicUrlModel> images;

        public ArrayList<PartPicUrlModel> getImages() {
            return images;
        }

        public void setImages(ArrayList<PartPicUrlModel> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener works from the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(EPCSearchResultActivity.this, R.layout.ly_part_group_img_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgView = convertView.findViewById(R.id.imgView);
                viewHolder.nameText = convertView.findViewById(R.id.nameText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PartPicUrlModel image = images.get(position);
            // Each bind loads by URL through imageLoader and resets the caption, so a recycled
            // cell gets the new image and name.
            imageLoader.displayImage(image.getPicUrl(), viewHolder.imgView);
            viewHolder.nameText.setText(image.getPicName());
            return convertView;
        }

        class ViewHolder {
            ImageView imgView;
            TextView nameText;
        }
    }
}
