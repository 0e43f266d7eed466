/*
 * Carries content to be shared (a title, a pictures string, body text and a link), built from JSON
 * through BaseModel or rebuilt from a Parcel.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShareModel extends BaseModel implements Parcelable {

    private String Title;
    /**
     * Held as a single string rather than a list, both in memory and in the parcel.
     */
    private String Pictures;
    private String Content;
    private String Href;

    public ShareModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Reads Title, Pictures, Content and Href in that order, matching writeToParcel, so the two
     * methods must change together.
     */
    protected ShareModel(Parcel in) {
        Title = in.readString();
        Pictures = in.readString();
        Content = in.readString();
        Href = in.readString();
    }

    /**
     * Android calls this creator to rebuild ShareModel instances and arrays when reading a Parcel.
     */
    public static final Creator<ShareModel> CREATOR = new Creator<ShareModel>() {
        @Override
        public ShareModel createFromParcel(Parcel in) {
            return new ShareModel(in);
        }

        @Override
        public ShareModel[] newArray(int size) {
            return new ShareModel[size];
        }
    };

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPictures() {
        return Pictures;
    }

    public void setPictures(String pictures) {
        Pictures = pictures;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getHref() {
        return Href;
    }

    public void setHref(String href) {
        Href = href;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Title);
        dest.writeString(this.Pictures);
        dest.writeString(this.Content);
        dest.writeString(this.Href);
    }
}
