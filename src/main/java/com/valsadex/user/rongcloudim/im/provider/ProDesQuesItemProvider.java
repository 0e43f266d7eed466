/*
 * Draws ProPriceQuesMessage in the RongCloud chat list as either an enquiry or an order. Which one
 * depends only on whether the title contains "询价". For an enquiry, the payment and price views are
 * hidden, the summary reads as an enquiry, and the jump view opens MyEnquiryDetailActivity. For an
 * order, those views are shown and jump does nothing. Every branch calls getTitle().contains, so
 * the title must not be null or binding and summary throw NullPointerException.
 */
package com.valsadex.user.rongcloudim.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsadex.user.MyEnquiryDetailActivity;
import com.valsadex.user.R;
import com.valsadex.user.rongcloudim.im.message.ProPriceQuesMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ProPriceQuesMessage.class)
public class ProDesQuesItemProvider extends IContainerItemProvider.MessageProvider<ProPriceQuesMessage> {

    private class ViewHolder {
        TextView descriptionText;
        TextView orderTitle;
        TextView orderId;
        TextView pay_name;
        TextView ques_order_status;
        TextView pro_price;
        TextView order_price;
        TextView pay_type;
        /**
         * This is the only view with a click action, and it acts only for enquiries.
         */
        TextView jump;
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.pro_des_ques, group, false);
        ViewHolder holder = new ViewHolder();

        holder.descriptionText = view.findViewById(R.id.pro_content1);
        holder.orderId = view.findViewById(R.id.orderId);
        holder.order_price = view.findViewById(R.id.order_price);
        holder.pay_type = view.findViewById(R.id.pay_type);
        holder.orderTitle = view.findViewById(R.id.orderTitle);
        holder.pay_name = view.findViewById(R.id.pay_name);
        holder.pro_price = view.findViewById(R.id.pro_price);
        holder.ques_order_status = view.findViewById(R.id.ques_order_status);
        holder.jump = view.findViewById(R.id.jump);

        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int position, final ProPriceQuesMessage message, final UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final Context context = view.getContext();

        holder.descriptionText.setText(message.getDescription());
        holder.orderTitle.setText(message.getTitle());
        // Both branches set visibility explicitly, so a reused row that last showed an enquiry
        // gets its order fields back. For example, a title "产品询价单" hides all four views, and "新订单"
        // shows them.
        if (message.getTitle().contains("询价")) {
            holder.pay_name.setVisibility(View.GONE);
            holder.pay_type.setVisibility(View.GONE);
            holder.order_price.setVisibility(View.GONE);
            holder.pro_price.setVisibility(View.GONE);
        } else {
            holder.pay_name.setVisibility(View.VISIBLE);
            holder.pay_type.setVisibility(View.VISIBLE);
            holder.order_price.setVisibility(View.VISIBLE);
            holder.pro_price.setVisibility(View.VISIBLE);
        }
        // The text is filled even when hidden, so only visibility differs between the two cases.
        holder.pay_name.setText(message.getPaymentName());
        holder.pro_price.setText(message.getPrice());
        holder.ques_order_status.setText(message.getStatus());
        holder.orderId.setText("订单号：" + message.getOrderId());
        // The listener is replaced on each bind and checks the title again when clicked. It passes
        // the literal "1" and the order id.
        holder.jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getTitle().contains("询价")) {
                    MyEnquiryDetailActivity.start(context, "1", message.getOrderId());
                }
            }
        });
    }


    @Override
    public Spannable getContentSummary(ProPriceQuesMessage message) {
        // Uses the same title test as bindView, so the summary always matches how the bubble is
        // drawn.
        if (message.getTitle().contains("询价")) {
            return new SpannableString("收到一条询价单");
        } else {
            return new SpannableString("收到一笔订单");
        }
    }

    /**
     * Left empty; the only click action sits on the jump view.
     */
    @Override
    public void onItemClick(View view, int i, ProPriceQuesMessage message, UIMessage uiMessage) {

    }


}
