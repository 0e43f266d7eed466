/*
 * Chat message for an inquiry or order card, with tag ST:ProQues and flag ISCOUNTED, registered
 * with RongIM by HiApplication. Its fields and encoding are the same as OrderMsgMessage, so it is
 * told apart from that class only by its tag and its type.
 */
package com.valsadex.user.rongcloudim.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 询价单或订单消息（标题含“询价”时为询价单），由ProDesQuesItemProvider绘制
 */
@MessageTag(value = "ST:ProQues", flag = MessageTag.ISCOUNTED)
public class ProPriceQuesMessage extends OrderCardMessage {

    private ProPriceQuesMessage(String[] message) {
        super(message);
    }

    /** message: 标题、说明、支付方式、金额、状态、订单号 */
    public static ProPriceQuesMessage obtain(String[] message) {
        return new ProPriceQuesMessage(message);
    }

    private ProPriceQuesMessage(byte[] data) {
        super(data);
    }

    /**
     * Parcelable factory; it must stay a public static field named CREATOR so instances can be
     * rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<ProPriceQuesMessage> CREATOR = new Parcelable.Creator<ProPriceQuesMessage>() {

        @Override
        public ProPriceQuesMessage createFromParcel(Parcel source) {
            return new ProPriceQuesMessage(source);
        }

        @Override
        public ProPriceQuesMessage[] newArray(int size) {
            return new ProPriceQuesMessage[size];
        }
    };

    public ProPriceQuesMessage(Parcel in) {
        super(in);
    }
}
