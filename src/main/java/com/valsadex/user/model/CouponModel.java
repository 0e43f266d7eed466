/*
 * Carries a coupon's discount value, name, amount, id, remaining count and receive closing time,
 * all as strings. An instance is created either from a JSONObject passed to BaseModel or rebuilt
 * from a Parcel through CREATOR, which lets Android pass it between components.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CouponModel extends BaseModel implements Parcelable {

    private String DiscountValue;
    private String Name;
    private String Amount;
    private String Id;
    private String SurplusCount;
    private String ReceiveClosingTime;


    public CouponModel(JSONObject jo) {
        super(jo);
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing the order or count
     * in one method without the other shifts each value into the wrong field.
     */
    protected CouponModel(Parcel in) {
        DiscountValue = in.readString();
        Name = in.readString();
        Amount = in.readString();
        Id = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one coupon and newArray to allocate an array of
     * the given size with every slot null.
     */
    public static final Creator<CouponModel> CREATOR = new Creator<CouponModel>() {
        @Override
        public CouponModel createFromParcel(Parcel in) {
            return new CouponModel(in);
        }

        @Override
        public CouponModel[] newArray(int size) {
            return new CouponModel[size];
        }
    };

    public String getDiscountValue() {
        return DiscountValue;
    }

    public void setDiscountValue(String discountValue) {
        DiscountValue = discountValue;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public String getSurplusCount() {
        return SurplusCount;
    }

    public void setSurplusCount(String surplusCount) {
        SurplusCount = surplusCount;
    }

    public String getReceiveClosingTime() {
        return ReceiveClosingTime;
    }

    public void setReceiveClosingTime(String receiveClosingTime) {
        ReceiveClosingTime = receiveClosingTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four strings go into the parcel, so the surplus count and closing time are
        // not carried across and come back null after unparceling.
        dest.writeString(DiscountValue);
        dest.writeString(Name);
        dest.writeString(Amount);
        dest.writeString(Id);
    }
}
