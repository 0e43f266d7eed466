/*
 * Carries one part picture's number, URL and name, built from JSON through BaseModel or rebuilt
 * from a Parcel through the creator.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PartPicUrlModel extends BaseModel implements Parcelable {
    private String picNo;
    private String picUrl;
    private String picName;

    public PartPicUrlModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Field order here must match writeToParcel (picNo, picUrl, picName), or the values are
     * swapped on the way back.
     */
    protected PartPicUrlModel(Parcel in) {
        picNo = in.readString();
        picUrl = in.readString();
        picName = in.readString();
    }

    /**
     * Android calls this creator to rebuild single instances and typed arrays when reading the
     * object back from a Parcel.
     */
    public static final Creator<PartPicUrlModel> CREATOR = new Creator<PartPicUrlModel>() {
        @Override
        public PartPicUrlModel createFromParcel(Parcel in) {
            return new PartPicUrlModel(in);
        }

        @Override
        public PartPicUrlModel[] newArray(int size) {
            return new PartPicUrlModel[size];
        }
    };

    public String getPicNo() {
        return picNo;
    }

    public void setPicNo(String picNo) {
        this.picNo = picNo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picNo);
        dest.writeString(this.picUrl);
        dest.writeString(this.picName);
    }
}
