/*
 * Shared body of the order and inquiry card chat messages: six string fields that travel in three
 * forms. The String[] constructor builds a message to send. encode turns it into UTF-8 JSON, and
 * the byte[] constructor reads that JSON back. The Parcel constructor and writeToParcel carry it
 * across process boundaries. Subclasses add only their tag and CREATOR, so the field order and
 * JSON keys set here apply to both subclasses.
 */
package com.valsadex.user.rongcloudim.im.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单、询价单卡片消息的共同内容：标题、说明、支付方式、金额、状态和订单号（JSON与Parcel同ProDescriMessage）
 */
public abstract class OrderCardMessage extends MessageContent {

    private String Title;
    private String Description;
    private String PaymentName;
    private String Price;
    private String Status;
    private String OrderId;

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getPaymentName() {
        return PaymentName;
    }

    public String getPrice() {
        return Price;
    }

    public String getStatus() {
        return Status;
    }

    public String getOrderId() {
        return OrderId;
    }

    /**
     * Needs at least six entries, in the order title, description, payment name, price, status,
     * order id; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    protected OrderCardMessage(String[] message) {
        Title = message[0];
        Description = message[1];
        PaymentName = message[2];
        Price = message[3];
        Status = message[4];
        OrderId = message[5];
    }

    protected OrderCardMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Each key is read only if it is present, so a missing key leaves its field null. A
            // numeric value comes back as text, e.g. 12.5 becomes "12.5".
            if (jsonObj.has("Title"))
                Title = jsonObj.optString("Title");

            if (jsonObj.has("Description"))
                Description = jsonObj.optString("Description");

            if (jsonObj.has("PaymentName"))
                PaymentName = jsonObj.optString("PaymentName");

            if (jsonObj.has("Price"))
                Price = jsonObj.optString("Price");

            if (jsonObj.has("Status"))
                Status = jsonObj.optString("Status");

            if (jsonObj.has("OrderId"))
                OrderId = jsonObj.optString("OrderId");

        } catch (JSONException e) {
            // Only the JSONObject construction can throw here, so a parse failure is just logged
            // and leaves every field null.
            Log.e("JSONException", e.getMessage());
        }
    }

    protected OrderCardMessage(Parcel in) {
        // Fields are read in the same order writeToParcel writes them. Changing one order without
        // the other would swap values between fields.
        Title = ParcelUtils.readFromParcel(in);
        Description = ParcelUtils.readFromParcel(in);
        PaymentName = ParcelUtils.readFromParcel(in);
        Price = ParcelUtils.readFromParcel(in);
        Status = ParcelUtils.readFromParcel(in);
        OrderId = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Keys match the ones the byte[] constructor looks for, so decoding restores every
            // field. A null field is left out by put and decodes back as null.
            jsonObj.put("Title", Title);
            jsonObj.put("Description", Description);
            jsonObj.put("PaymentName", PaymentName);
            jsonObj.put("Price", Price);
            jsonObj.put("Status", Status);
            jsonObj.put("OrderId", OrderId);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, Title);
        ParcelUtils.writeToParcel(dest, Description);
        ParcelUtils.writeToParcel(dest, PaymentName);
        ParcelUtils.writeToParcel(dest, Price);
        ParcelUtils.writeToParcel(dest, Status);
        ParcelUtils.writeToParcel(dest, OrderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
