/*
 * Shows an enquiry's quotes in one list, grouped either by supplier or by part, where each group
 * row holds a collapsible grid of supplier-part items. groupType decides which list getCount,
 * getItem and getView use, and getView inflates a new row when a recycled view carries the other
 * holder type. Expand state lives in each group model's isSpread flag; the arrow check box is
 * checked when a group is collapsed, and toggling it redraws the whole list so the group builds a
 * fresh grid adapter. Grid rows report quantity edits and check changes to
 * OnPartItemChangedListener. setSuppliers and setParts do not redraw, so the list updates only
 * after setGroupType or notifyDataSetChanged.
 */
package com.valsadex.user.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.SupplierDetailActivity;
import com.valsadex.user.SupplierTelephoneDialogActivity;
import com.valsadex.user.model.EnquiryPartModel;
import com.valsadex.user.model.EnquirySupplierModel;
import com.valsadex.user.model.EnquirySupplierPartModel;
import com.valsadex.user.utils.SessionHelper;
import com.valsadex.user.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EnquiryDetailListAdapter extends BaseAdapter
{
    /**
     * The two values only tell the grouping modes apart; with any other groupType the list counts
     * zero rows.
     */
    public static final int GROUP_BY_SUPPLIER = 0x147;
    public static final int GROUP_BY_PART = 0x262;
    private Context context;
    private int groupType = GROUP_BY_SUPPLIER;
    /**
     * Optional listener; without it, quantity edits are not reported and check changes leave the
     * model unchanged.
     */
    private OnPartItemChangedListener partItemChangedListener;

    private ArrayList<EnquirySupplierModel> suppliers;
    private ArrayList<EnquiryPartModel> parts;

    public EnquiryDetailListAdapter(Context context)
    {
        this.context = context;
    }

    public void setPartItemChangedListener(OnPartItemChangedListener partItemChangedListener)
    {
        this.partItemChangedListener = partItemChangedListener;
    }

    /**
     * Stores the list without redrawing.
     */
    public void setSuppliers(ArrayList<EnquirySupplierModel> suppliers)
    {
        this.suppliers = suppliers;
    }

    public void setParts(ArrayList<EnquiryPartModel> parts)
    {
        this.parts = parts;
    }

    public void setGroupType(int groupType)
    {
        this.groupType = groupType;
        notifyDataSetChanged();
    }

    /**
     * Only the list of the current mode is counted, and a null list counts as 0.
     */
    @Override
    public int getCount()
    {
        if (groupType == GROUP_BY_SUPPLIER && suppliers != null)
        {
            return suppliers.size();
        }
        if (groupType == GROUP_BY_PART && parts != null)
        {
            return parts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        // With an unknown groupType this returns the position itself, which getView never asks for
        // because getCount is then 0.
        if (groupType == GROUP_BY_PART)
        {
            return parts.get(position);
        } else if (groupType == GROUP_BY_SUPPLIER)
        {
            return suppliers.get(position);
        }
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (groupType == GROUP_BY_SUPPLIER)
        {
            SupplierViewHolder supplierViewHolder;
            // A recycled row may still hold a PartViewHolder from before a mode switch, so its
            // layout is inflated afresh instead of being cast.
            if (convertView == null || convertView.getTag() instanceof PartViewHolder)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_enquiry_supplier_list, parent, false);
                supplierViewHolder = new SupplierViewHolder(convertView);
                convertView.setTag(supplierViewHolder);
            } else
            {
                supplierViewHolder = (SupplierViewHolder) convertView.getTag();
            }
            supplierViewHolder.setSupplierModel((EnquirySupplierModel) getItem(position));
        } else if (groupType == GROUP_BY_PART)
        {
            PartViewHolder partViewHolder;
            if (convertView == null || convertView.getTag() instanceof SupplierViewHolder)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_enquiry_part_list, parent, false);
                partViewHolder = new PartViewHolder(convertView);
                convertView.setTag(partViewHolder);
            } else
            {
                partViewHolder = (PartViewHolder) convertView.getTag();
            }
            partViewHolder.setPartModel((EnquiryPartModel) getItem(position));
        }
        return convertView;
    }

    /**
     * Both calls come from grid item rows; the quantity passed is parsed from the row's edit
     * field.
     */
    public interface OnPartItemChangedListener
    {
        public void partQuantityChanged(EnquirySupplierPartModel partModel, int quantity);

        public void partChecked(EnquirySupplierPartModel partModel, boolean isChecked);
    }

    /**
     * Group row for one supplier: the message button opens a chat session keyed by the supplier id
     * as text, and the phone button opens the supplier's telephone dialog.
     */
    class SupplierViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
    {
        private TextView titleText;
        private TextView addressText;
        private TextView messageBtn;
        private ImageButton dialogBtn;
        private CheckBox arrowBtn;
        private MyGridView gridView;

        private EnquirySupplierModel supplierModel;
        private PartsGridAdapter adapter;

        public SupplierViewHolder(View view)
        {
            titleText = view.findViewById(R.id.titleText);
            addressText = view.findViewById(R.id.addressText);
            messageBtn = view.findViewById(R.id.messageBtn);
            arrowBtn = view.findViewById(R.id.arrowBtn);
            dialogBtn = view.findViewById(R.id.dialogBtn);
            gridView = view.findViewById(R.id.gridView);

            messageBtn.setOnClickListener(this);
            dialogBtn.setOnClickListener(this);
            arrowBtn.setOnCheckedChangeListener(this);
        }

        public void setSupplierModel(EnquirySupplierModel supplierModel)
        {
            // The model must be assigned before setChecked, because setChecked fires
            // onCheckedChanged, which compares against this model and returns at once when the
            // states already agree.
            this.supplierModel = supplierModel;
            arrowBtn.setChecked(!supplierModel.isSpread());
            // A new grid adapter is made on every bind with the model's spread flag; a collapsed
            // group's grid shows zero items.
            adapter = new PartsGridAdapter(supplierModel.getPartList(), supplierModel.isSpread());
            gridView.setAdapter(adapter);

            titleText.setText(supplierModel.getSupplierName());
            addressText.setText(supplierModel.getSupplierAddress());
        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.messageBtn)
            {
                SessionHelper.startP2PSession(context, String.valueOf(supplierModel.getSupplierId()));
            } else if (view.getId() == R.id.dialogBtn)
            {
                SupplierTelephoneDialogActivity.start(context, supplierModel.getSupplierId());
            }
        }

        /**
         * Checked means collapsed. For example, if a group is spread, its arrow is unchecked; a
         * tap gives isChecked true, which differs from !isSpread (false), so the model becomes
         * collapsed and the redraw rebuilds the grid with no items.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked == !supplierModel.isSpread()) return; // setSupplierModel restoring the arrow
            supplierModel.setSpread(!isChecked);
            notifyDataSetChanged();
        }

    }

    /**
     * Group row for one part: it shows the goods name and a grid of the suppliers quoting for that
     * part, with the same arrow handling as the supplier row.
     */
    class PartViewHolder implements CompoundButton.OnCheckedChangeListener
    {
        private TextView titleText;
        private CheckBox arrowBtn;
        private MyGridView gridView;
        private EnquiryPartModel partModel;
        private PartsGridAdapter adapter;


        public PartViewHolder(View view)
        {
            titleText = view.findViewById(R.id.titleText);
            arrowBtn = view.findViewById(R.id.arrowBtn);
            gridView = view.findViewById(R.id.gridView);

            arrowBtn.setOnCheckedChangeListener(this);
        }


        public void setPartModel(EnquiryPartModel partModel)
        {
            this.partModel = partModel;
            arrowBtn.setChecked(!partModel.isSpread());
            adapter = new PartsGridAdapter(partModel.getSuppliers(), partModel.isSpread());
            gridView.setAdapter(adapter);
            titleText.setText(partModel.getGoodsName());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked == !partModel.isSpread()) return; // setPartModel restoring the arrow
            partModel.setSpread(!isChecked);

            notifyDataSetChanged();
        }


    }

    /**
     * Grid of supplier-part items for one group row; when isSpread is false it reports zero items,
     * which hides them without removing them from the model.
     */
    class PartsGridAdapter extends BaseAdapter
    {

        ArrayList<EnquirySupplierPartModel> enquiryParts;

        private boolean isSpread = true;

        public PartsGridAdapter(ArrayList<EnquirySupplierPartModel> enquiryParts, boolean isSpread)
        {
            this.enquiryParts = enquiryParts;
            this.isSpread = isSpread;
        }

        /**
         * Replaces the list without redrawing the grid.
         */
        public void setEnquiryParts(ArrayList<EnquirySupplierPartModel> enquiryParts)
        {
            this.enquiryParts = enquiryParts;


        }

        @Override
        public int getCount()
        {
            if (enquiryParts != null && isSpread)
            {
                return enquiryParts.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return enquiryParts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.ly_enquiry_part_supplier_item, parent, false);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.setItemData((EnquirySupplierPartModel) getItem(position));
            return convertView;
        }

        /**
         * One supplier-part item. Quantity changes flow from the buttons into the edit field, and
         * from the field's watcher to the listener.
         */
        class ViewHolder implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener
        {
            private ImageView imgView;
            private TextView titleText;
            private TextView priceText;
            private TextView qualityText;
            private TextView remarkText;
            private EditText editText;
            private Button addBtn;
            private Button reduceBtn;
            private TextView detailBtn;
            private CheckBox checkBox;

            private EnquirySupplierPartModel itemData;

            public ViewHolder(View view)
            {
                imgView = view.findViewById(R.id.imgView);
                titleText = view.findViewById(R.id.titleText);
                priceText = view.findViewById(R.id.priceText);
                qualityText = view.findViewById(R.id.quantityText);
                remarkText = view.findViewById(R.id.markText);
                editText = view.findViewById(R.id.qualityEdit);
                addBtn = view.findViewById(R.id.addBtn);
                reduceBtn = view.findViewById(R.id.reduceBtn);
                checkBox = view.findViewById(R.id.checkBtn);
                detailBtn = view.findViewById(R.id.indicatorBtn);


                addBtn.setOnClickListener(this);
                reduceBtn.setOnClickListener(this);
                editText.addTextChangedListener(this);
                checkBox.setOnCheckedChangeListener(this);
                detailBtn.setOnClickListener(this);
            }

            public void setItemData(EnquirySupplierPartModel itemData)
            {
                this.itemData = itemData;
                // An empty supplier name shows the part name and hides the logo and detail button;
                // otherwise the supplier name, logo and detail button are shown.
                if (TextUtils.isEmpty(itemData.getSupplierName()))
                {
                    titleText.setText(itemData.getPartName());
                    imgView.setVisibility(View.GONE);
                    detailBtn.setVisibility(View.GONE);
                } else
                {
                    titleText.setText(itemData.getSupplierName());
                    imgView.setVisibility(View.VISIBLE);
                    detailBtn.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(itemData.getSupplierLogo(), imgView);
                }
                priceText.setText("￥" + itemData.getPrice());
                qualityText.setText("品质：" + itemData.getType());
                remarkText.setText("备注：" + itemData.getRemark());
                // setText fires afterTextChanged, but the text then equals the model's quantity,
                // so no change is reported while binding.
                editText.setText("" + itemData.getQuantity());

                // This also fires onCheckedChanged, which returns early because the box already
                // matches the model.
                checkBox.setChecked(itemData.isChecked());


            }

            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.addBtn:
                        changeQuantity(true);
                        break;
                    case R.id.reduceBtn:
                        changeQuantity(false);
                        break;
                    case R.id.indicatorBtn:
                        SupplierDetailActivity.start(context, itemData.getSupplierId());
                        break;
                    default:
                        break;

                }
            }

            /**
             * Uses the same stepping as the collision adapter, blank as 0 and a floor of 1, but
             * only rewrites the field. For example, "2" with plus becomes "3", and the watcher
             * then reports 3 to the listener; the model's quantity itself is not changed here.
             */
            private void changeQuantity(boolean isAdd)
            {
                String quantityStr = editText.getText().toString().trim();
                int count;
                if (quantityStr.isEmpty())
                {
                    count = 0;
                } else
                {
                    count = Integer.parseInt(quantityStr);
                }

                if (isAdd)
                {
                    count++;
                } else
                {
                    if (count <= 1)
                    {
                        return;
                    }
                    count--;
                }

                editText.setText(String.valueOf(count));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            /**
             * The raw text is compared with the model's quantity written as a string, so "02"
             * differs from 2 and is reported as 2. Blank text is never reported, and because the
             * model is not updated, each further edit away from it is reported again.
             */
            @Override
            public void afterTextChanged(Editable editable)
            {
                String newQuantity = editable.toString();
                if (!newQuantity.equals(String.valueOf(itemData.getQuantity())))
                {
                    if (!newQuantity.trim().isEmpty())
                    {
                        if (partItemChangedListener != null)
                        {
                            partItemChangedListener.partQuantityChanged(itemData, Integer.parseInt(newQuantity));
                        }
                    }
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                // The model and listener are updated only when a listener is set; without one, the
                // box shows the new state while the model keeps the old value.
                if (isChecked == itemData.isChecked()) return; // setItemData re-checking a selected part
                if (partItemChangedListener != null)
                {
                    itemData.setChecked(isChecked);
                    partItemChangedListener.partChecked(itemData, isChecked);
                }
            }
        }
    }
}
