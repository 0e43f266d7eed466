/*
 * Chat message for an order card, with tag ST:OrderMsg and flag ISCOUNTED; HiApplication registers
 * it with RongIM. Its content, JSON and Parcel handling all come from OrderCardMessage.
 */
package com.valsadex.user.rongcloudim.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 订单消息，由OrderMsgItemProvider绘制
 */
@MessageTag(value = "ST:OrderMsg", flag = MessageTag.ISCOUNTED)
public class OrderMsgMessage extends OrderCardMessage {

    private OrderMsgMessage(String[] message) {
        super(message);
    }

    /** message: 标题、说明、支付方式、金额、状态、订单号 */
    public static OrderMsgMessage obtain(String[] message) {
        return new OrderMsgMessage(message);
    }

    private OrderMsgMessage(byte[] data) {
        super(data);
    }

    /**
     * Parcelable factory: it rebuilds messages through the public Parcel constructor and must stay
     * a public static field named CREATOR.
     */
    public static final Parcelable.Creator<OrderMsgMessage> CREATOR = new Parcelable.Creator<OrderMsgMessage>() {

        @Override
        public OrderMsgMessage createFromParcel(Parcel source) {
            return new OrderMsgMessage(source);
        }

        @Override
        public OrderMsgMessage[] newArray(int size) {
            return new OrderMsgMessage[size];
        }
    };

    public OrderMsgMessage(Parcel in) {
        super(in);
    }
}
