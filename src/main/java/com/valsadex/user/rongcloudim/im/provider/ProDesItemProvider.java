/*
 * Draws ProDescriMessage as a product card in the RongCloud chat list. The card shows the title,
 * description and price, plus an image loaded with Glide from the image URL. Taps on the image,
 * title, description, price or bottom bar all open WebViewActivity with the message's local URL.
 * The holder pattern matches the other providers: newView caches the views in the tag, and
 * bindView fills them.
 */
package com.valsadex.user.rongcloudim.im.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsadex.user.R;
import com.valsadex.user.WebViewActivity;
import com.valsadex.user.rongcloudim.im.message.ProDescriMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ProDescriMessage.class)
public class ProDesItemProvider extends IContainerItemProvider.MessageProvider<ProDescriMessage> {

    private class ViewHolder {

        /**
         * 文本内容
         */
        TextView descriptionText;

        TextView titleText;

        TextView pro_show_price;

        ImageView icon;
        /**
         * Bottom strip of the card; it is tappable like the other parts.
         */
        RelativeLayout select_bottom_layout;

    }


    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.pro_des_define_view, group, false);
        ViewHolder holder = new ViewHolder();

        // The id names do not follow the fields: pro_content1 holds the title and pro_content2
        // holds the description.
        holder.titleText = view.findViewById(R.id.pro_content1);
        holder.descriptionText = view.findViewById(R.id.pro_content2);
        holder.pro_show_price = view.findViewById(R.id.pro_show_price);
        holder.select_bottom_layout = view.findViewById(R.id.select_bottom_layout);
        holder.icon = view.findViewById(R.id.pro_show_icon);

        view.setTag(holder);
        return view;
    }


    @Override
    public void bindView(View view, int position, final ProDescriMessage message, final UIMessage uiMessage) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The row's context is used for both Glide and the activity launch, and the click
        // listeners capture it.
        final Context context = view.getContext();
        holder.titleText.setText(message.getTitle());
        holder.descriptionText.setText(message.getDescription());
        holder.pro_show_price.setText(message.getPrice());
        // Glide ties the request to this context and replaces any earlier load on the same
        // ImageView, so a reused row does not keep the previous image.
        Glide.with(context).load(message.getImageUrl()).into(holder.icon);


        // Listeners are set on every bind so each one captures the current message; a reused row
        // would otherwise open the previous product's link.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebViewActivity.start(context, message.getLocalUrl());
            }
        });

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, message.getLocalUrl());
            }
        });

        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, message.getLocalUrl());
            }
        });
        holder.pro_show_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, message.getLocalUrl());
            }
        });
        // All five listeners do the same thing, so a tap anywhere on the card behaves the same.
        holder.select_bottom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, message.getLocalUrl());
            }
        });


    }


    @Override
    public Spannable getContentSummary(ProDescriMessage message) {
        // The fixed summary means "a customer asked about a product's details", whatever the
        // message holds.
        return new SpannableString("客户咨询一条商品详情");
    }

    /**
     * Left empty because the child views above handle taps themselves.
     */
    @Override
    public void onItemClick(View view, int i, ProDescriMessage message, UIMessage uiMessage) {

    }
}
