/*
 * Draws OrderMsgMessage bubbles in the RongCloud chat list. newView inflates the order_msg layout
 * once and caches its TextViews in a ViewHolder stored as the view tag. bindView takes that holder
 * back and fills it from the message. The conversation list shows a fixed summary, and tapping the
 * bubble does nothing.
 */
package com.valsadex.user.rongcloudim.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsadex.user.R;
import com.valsadex.user.rongcloudim.im.message.OrderMsgMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = OrderMsgMessage.class)
public class OrderMsgItemProvider extends IContainerItemProvider.MessageProvider<OrderMsgMessage> {

    /**
     * Caching the views means bindView does not repeat findViewById on each rebind. pay_type and
     * order_price only get a visibility change in this class.
     */
    private class ViewHolder {
        TextView descriptionText;
        TextView orderTitle;
        TextView pay_name;
        TextView ques_order_status;
        TextView pro_price;
        TextView orderId;
        TextView order_price;
        TextView pay_type;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_msg, group, false);
        ViewHolder holder = new ViewHolder();
        holder.descriptionText = view.findViewById(R.id.pro_content1);
        holder.orderId = view.findViewById(R.id.orderId);
        holder.order_price = view.findViewById(R.id.order_price);
        holder.pay_type = view.findViewById(R.id.pay_type);
        holder.orderTitle = view.findViewById(R.id.orderTitle);
        holder.pay_name = view.findViewById(R.id.pay_name);
        holder.pro_price = view.findViewById(R.id.pro_price);
        holder.ques_order_status = view.findViewById(R.id.ques_order_status);

        // bindView casts the tag back to ViewHolder, so it only works on views created by newView.
        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int position, OrderMsgMessage orderMsgMessage, UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // These four views are forced visible on every bind, whatever state the layout or a reused
        // row had.
        holder.pay_name.setVisibility(View.VISIBLE);
        holder.pay_type.setVisibility(View.VISIBLE);
        holder.order_price.setVisibility(View.VISIBLE);
        holder.pro_price.setVisibility(View.VISIBLE);
        // The description goes into the view with id pro_content1.
        holder.descriptionText.setText(orderMsgMessage.getDescription());
        holder.orderTitle.setText(orderMsgMessage.getTitle());
        holder.pay_name.setText(orderMsgMessage.getPaymentName());
        holder.pro_price.setText(orderMsgMessage.getPrice());
        holder.ques_order_status.setText(orderMsgMessage.getStatus());
        // The label means "order number". A null id is shown as the text "null" through string
        // concatenation.
        holder.orderId.setText("订单号：" + orderMsgMessage.getOrderId());
    }

    @Override
    public Spannable getContentSummary(OrderMsgMessage orderMsgMessage) {
        // The summary is the same for every order message, whatever its content.
        return new SpannableString("收到一条订单");
    }

    @Override
    public void onItemClick(View view, int i, OrderMsgMessage orderMsgMessage, UIMessage uiMessage) {

    }
}
