/*
 * Defines a RongCloud chat message that carries five strings about a product: title, description,
 * price, image URL and a local URL. The message is converted in two ways. encode writes the fields
 * as UTF-8 JSON, and the byte[] constructor reads that JSON back. writeToParcel and the Parcel
 * constructor copy the same fields in a fixed order. obtain builds a new message from an ordered
 * String array.
 */
package com.valsadex.user.rongcloudim.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this content type on the wire, so sender and receiver must use the same
 * string; ISCOUNTED marks it as a counted message.
 */
@MessageTag(value = "ST:ProDes", flag = MessageTag.ISCOUNTED)
public class ProDescriMessage extends MessageContent {

    private String Title;
    private String Description;
    private String Price;
    private String ImageUrl;
    /**
     * ProDesItemProvider opens this link in a web view when the card is tapped.
     */
    private String localUrl;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    /**
     * This constructor is private, so outside code creates instances through obtain.
     */
    private ProDescriMessage() {

    }

    /**
     * Expects at least five entries in the order title, description, price, image URL, local URL.
     * A shorter array throws ArrayIndexOutOfBoundsException, and any extra entries are ignored.
     */
    public static ProDescriMessage obtain(String[] message) {
        ProDescriMessage data = new ProDescriMessage();
        data.Title = message[0];
        data.Description = message[1];
        data.Price = message[2];
        data.ImageUrl = message[3];
        data.localUrl = message[4];
        return data;
    }

    private ProDescriMessage(byte[] data) {
        String jsonStr = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so this catch does not fire in
            // practice.
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The has checks leave absent keys as null instead of taking the empty string that
            // optString returns for a missing key.
            if (jsonObj.has("Title"))
                Title = jsonObj.optString("Title");

            if (jsonObj.has("Description"))
                Description = jsonObj.optString("Description");

            if (jsonObj.has("Price"))
                Price = jsonObj.optString("Price");

            if (jsonObj.has("ImageUrl"))
                ImageUrl = jsonObj.optString("ImageUrl");

            if (jsonObj.has("localUrl"))
                localUrl = jsonObj.optString("localUrl");


        } catch (JSONException e) {
            // A malformed payload is only logged, and the fields stay null.
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Android needs this creator to rebuild the message from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProDescriMessage> CREATOR = new Parcelable.Creator<ProDescriMessage>() {

        @Override
        public ProDescriMessage createFromParcel(Parcel source) {
            return new ProDescriMessage(source);
        }

        @Override
        public ProDescriMessage[] newArray(int size) {
            return new ProDescriMessage[size];
        }
    };

    public ProDescriMessage(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them, otherwise the values
        // land in the wrong fields.
        Title = ParcelUtils.readFromParcel(in);
        Description = ParcelUtils.readFromParcel(in);
        Price = ParcelUtils.readFromParcel(in);
        ImageUrl = ParcelUtils.readFromParcel(in);
        localUrl = ParcelUtils.readFromParcel(in);
        System.out.println("1111");
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // These key names must match the ones the byte[] constructor looks up. Putting a null
            // value removes the key, so null fields are left out and decode back to null.
            jsonObj.put("Title", Title);
            jsonObj.put("Description", Description);
            jsonObj.put("Price", Price);
            jsonObj.put("ImageUrl", ImageUrl);
            jsonObj.put("localUrl", localUrl);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding fails.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order that the Parcel constructor relies on.
        ParcelUtils.writeToParcel(dest, Title);
        ParcelUtils.writeToParcel(dest, Description);
        ParcelUtils.writeToParcel(dest, Price);
        ParcelUtils.writeToParcel(dest, ImageUrl);
        ParcelUtils.writeToParcel(dest, localUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
