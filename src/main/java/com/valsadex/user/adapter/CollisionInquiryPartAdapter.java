/*
 * Shows collision inquiry parts as card rows and lets the user add or remove a part on the order
 * with a check box, or step a part's quantity with plus and minus buttons in edit mode. Each row's
 * ViewHolder builds a form map and posts it through the adapter's single HttpUtil, tagged with one
 * of three request codes. The adapter is that HttpUtil's listener, so every reply comes back to
 * OnSuccess, OnError, OnTimeOut and OnComplete. A reply that parses without error posts a
 * RefreshEvent on the default EventBus, and the list is reloaded by whoever handles that event.
 * setEditing and setShowShadow should be called before rows are built, since rows read those flags
 * when they are created.
 */
package com.valsadex.user.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.valsadex.user.R;
import com.valsadex.user.VehiclePartDetailActivity;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ViewUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CollisionInquiryPartAdapter extends BaseAdapter implements HttpUtil.HttpEventListener
{
    /**
     * These codes only tag each post so OnSuccess can tell which request answered; they need to
     * differ from one another.
     */
    private static final int REQUEST_DELETE_PART = 0x10d;
    private static final int REQUEST_ADD_PART = 0x2b7;
    private static final int REQUEST_UPDATE_PART_QUANTITY = 0x2ee;
    /**
     * Used to inflate rows, to show the progress dialog and toasts, to start the detail screen,
     * and as the owner of the HttpUtil.
     */
    private BaseActivity context;
    private HttpUtil httpUtil;
    private ArrayList<InquiryPartModel> parts;
    private boolean isEditing;
    private boolean isShowShadow;
    /**
     * Sent with add and delete requests and handed to the detail screen; it stays null until
     * setOrderId is called.
     */
    private String orderId;

    /**
     * One HttpUtil serves every row, with this adapter as its listener, so all row requests share
     * the same callbacks.
     */
    public CollisionInquiryPartAdapter(BaseActivity context)
    {
        this.context = context;
        httpUtil = new HttpUtil(context, this);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so rows read and write these same model
     * objects through setIsSelect and setQuantity.
     */
    public void setParts(ArrayList<InquiryPartModel> parts)
    {
        this.parts = parts;
        notifyDataSetChanged();
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    /**
     * Does not redraw, and a ViewHolder reads isEditing only in its constructor, so rows already
     * built keep the mode they were made with.
     */
    public void setEditing(boolean editing)
    {
        isEditing = editing;
    }

    /**
     * Also does not redraw; the flag styles newly inflated cards and marks parts selected on every
     * bind.
     */
    public void setShowShadow(boolean showShadow)
    {
        isShowShadow = showShadow;
    }

    @Override
    public int getCount()
    {
        // With no list set the count is 0, so the list shows nothing and never calls getItem on a
        // null list.
        if (parts != null)
        {
            return parts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return parts.get(position);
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
        // The row is inflated without a parent, and ViewHolder casts the layout's root view to
        // CardView.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.ly_collision_part_list_item,
                                       null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            // Elevation of 8dp and corner radius of 10dp are applied only when a card is first
            // inflated; recycled cards keep what they were given then.
            if (isShowShadow)
            {
                viewHolder.containerView.setCardElevation(ViewUtil.
                        dpToPx(context, 8));
                viewHolder.containerView.setRadius(ViewUtil.dpToPx(context, 10));
            }
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InquiryPartModel part = parts.get(position);
        // In shadow mode the part's own model is marked selected before binding, so its check box
        // shows checked, and the flag stays set in the model.
        if (isShowShadow)
        {
            part.setIsSelect(true);
        }
        viewHolder.setPart(part);
        return convertView;
    }

    /**
     * Holds one row's views and the part bound to it; every click handler in the row acts on that
     * bound part.
     */
    class ViewHolder
    {
        CardView containerView;
        TextView nameText;
        TextView oeText;
        TextView partNumText;
        TextView remarkText;
        TextView orderNoText;
        CheckedTextView checkBox;
        View quantityEditLy;
        /**
         * 减count按钮
         */
        private Button reduceBtn;
        /**
         * 加count按钮
         */
        private Button addBtn;

        /**
         * 数量输入框
         */
        private EditText countEdit;
        private InquiryPartModel part;

        public ViewHolder(View view)
        {
            containerView = (CardView) view;
            nameText = view.findViewById(R.id.nameText);
            oeText = view.findViewById(R.id.oeText);
            partNumText = view.findViewById(R.id.qualityLabel);
            remarkText = view.findViewById(R.id.remarkText);
            checkBox = view.findViewById(R.id.checkBox);
            // Tapping the name opens the part's detail screen in every mode.
            nameText.setOnClickListener(this::onClick);
            orderNoText = view.findViewById(R.id.orderNoText);
            // The row's mode is fixed when the holder is built: edit mode shows the quantity
            // stepper and hides the check box, otherwise only the check box is active.
            if (isEditing)
            {
                quantityEditLy = view.findViewById(R.id.countLy);
                quantityEditLy.setVisibility(View.VISIBLE);
                addBtn = quantityEditLy.findViewById(R.id.addBtn);
                reduceBtn = quantityEditLy.findViewById(R.id.reduceBtn);
                countEdit = quantityEditLy.findViewById(R.id.qualityEdit);
                addBtn.setOnClickListener(this::onClick);
                reduceBtn.setOnClickListener(this::onClick);
                checkBox.setVisibility(View.GONE);
            } else
            {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(this::onClick);
            }
        }


        public void setPart(InquiryPartModel part)
        {
            // Binding the same object again is a no-op, so the row's texts are refreshed only when
            // a different part object is bound.
            if (this.part == part) return;
            this.part = part;
            nameText.setText(part.getStdPartName());
            oeText.setText(part.getOe());
            partNumText.setText("装配数量：" + part.getPartNum());
            remarkText.setText("零件备注：" + part.getPartRemark());
            checkBox.setChecked(part.isSelect());
            // countEdit exists only on rows built in edit mode, so outside it the quantity is not
            // shown.
            if (countEdit != null) countEdit.setText(String.valueOf(part.getQuantity()));
            orderNoText.setText("位置：" + part.getOrderNo());
            // The position label is hidden when the order number is null or empty.
            if (TextUtils.isEmpty(part.getOrderNo()))
            {
                orderNoText.setVisibility(View.GONE);
            } else
            {
                orderNoText.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Reads the field as an int, treating blank as 0, then steps it; minus never goes below 1.
         * For example "3" with minus gives 2 and sends an update, "1" with minus returns without a
         * request, and blank with plus gives 1. Text that is not an integer makes parseInt throw.
         */
        private void changeQuantity(boolean isAdd)
        {
            String quantityStr = countEdit.getText().toString().trim();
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

            // The field, the model and the server are updated in that order, so the model keeps
            // the new count whether or not the request succeeds.
            countEdit.setText(String.valueOf(count));
            part.setQuantity(count);
            updatePartQuantity(part);
        }

        public void onClick(View view)
        {
            switch (view.getId())
            {
                // A CheckedTextView does not toggle itself on click, so isChecked still holds the
                // state from the last bind: a checked part is deleted and an unchecked part is
                // added, and the box only changes when the list is rebound.
                case R.id.checkBox:
                    if (checkBox.isChecked())
                    {
                        deletePart(part);
                    } else
                    {
                        addPart(part);
                    }
                    break;
                case R.id.addBtn:
                    changeQuantity(true);
                    break;
                case R.id.reduceBtn:
                    changeQuantity(false);
                    break;
                case R.id.nameText:
                    VehiclePartDetailActivity.start(context, orderId, part);

                case R.id.qualityEdit:
                    break;
                default:
                    break;

            }
        }

        /**
         * Sends the part's name, remark and order id; oe and oeId are included only when not null,
         * and the quantity sent is the part's partNum rather than the stepper value. The progress
         * dialog opened here is closed in OnComplete.
         */
        private void addPart(InquiryPartModel part)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("stdPartName", part.getStdPartName());
            params.put("orderId", orderId);
            if (part.getOe() != null)
            {
                params.put("oe", part.getOe());
            }
            if (part.getOeId() != null)
            {
                params.put("oeId", part.getOeId());
            }
            params.put("partRemark", part.getPartRemark());
            params.put("quantity", part.getPartNum());
            DialogUtil.showProgressDlg(context);
            httpUtil.post("https://www.shop.example/api/CollisionPart/AddPart?SessionId=" + Preferences.getUserInfo()
                                                                   .getSessionId(),
                          REQUEST_ADD_PART, params);

        }

        /**
         * Posts the part's item id as the only form value, with the order id carried in the query
         * string next to the session id.
         */
        private void deletePart(InquiryPartModel part)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("", part.getItemId());
            DialogUtil.showProgressDlg(context);
            httpUtil.post("https://www.shop.example/api/CollisionPart/DeletePart?SessionId=" + Preferences
                                                                   .getUserInfo()
                                                                   .getSessionId()
                                  + "&orderId=" + orderId,
                          REQUEST_DELETE_PART, params);
        }

        /**
         * Sends the item id together with the quantity that changeQuantity has just stored in the
         * model.
         */
        private void updatePartQuantity(InquiryPartModel part)
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("itemId", part.getItemId());
            params.put("quantity", part.getQuantity());
            DialogUtil.showProgressDlg(context);
            httpUtil.post("https://www.shop.example/api/CollisionPart/UpdatePartQuantity?SessionId="
                                  + Preferences
                    .getUserInfo()
                    .getSessionId(), REQUEST_UPDATE_PART_QUANTITY, params);
        }
    }

    /**
     * Shows a timeout toast for any request; closing the progress dialog is left to OnComplete.
     */
    @Override
    public void OnTimeOut(int requestCode)
    {
        context.showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMessage)
    {
        context.showToast(errorMessage);
    }

    /**
     * All three request codes are handled the same way: parseData is used only to check the reply,
     * a clean reply posts a RefreshEvent, and a HiDataException is handed to DataParser with the
     * activity.
     */
    @Override
    public void OnSuccess(int requestCode, String responseString)
    {
        switch (requestCode)
        {
            case REQUEST_DELETE_PART:
                try
                {
                    DataParser.parseData(responseString);
                    EventBus.getDefault()
                            .post(new RefreshEvent(16));
                } catch (HiDataException e)
                {
                    DataParser.resolveDataException(context, e);
                }
                break;
            case REQUEST_ADD_PART:
                try
                {
                    DataParser.parseData(responseString);
                    EventBus.getDefault()
                            .post(new RefreshEvent(16));
                } catch (HiDataException e)
                {
                    DataParser.resolveDataException(context, e);
                }
                break;
            case REQUEST_UPDATE_PART_QUANTITY:
                try
                {
                    DataParser.parseData(responseString);
                    EventBus.getDefault()
                            .post(new RefreshEvent(16));
                } catch (HiDataException e)
                {
                    DataParser.resolveDataException(context, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A single shared progress dialog is closed after any request finishes, whatever its code.
     */
    @Override
    public void OnComplete(int requestCode)
    {
        DialogUtil.closeProgressDlg();
    }


}
