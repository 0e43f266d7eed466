package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Brand record that BaseModel fills from JSON and that Android components can pass around as a
 * Parcelable. A JSON array under the key "AppBrands" becomes a list of nested AppBrands, each
 * built through the same reflective constructor. Parceling keeps only the name, id, introduction
 * and image URL. BrandTypeId, Icon and the nested list come back null after a round trip.
 */
public class AppBrands extends BaseModel implements Parcelable {


    private String Name;
    private int Id;
    private String Introduction;
    private String ImageUrl;
    /**
     * Filled from a JSON array keyed "AppBrands"; string elements stay strings, so the list can
     * hold more than AppBrands objects.
     */
    private ArrayList<AppBrands> AppBrands;
    private String BrandTypeId;//品牌所属类别ID
    private String Icon;

    public String getBrandTypeId() {
        return BrandTypeId;
    }

    public void setBrandTypeId(String brandTypeId) {
        BrandTypeId = brandTypeId;
    }

    public AppBrands(JSONObject object) {
        super(object);
    }

    /**
     * For entries built in code; Id stays 0 and every other field null.
     */
    public AppBrands(String name) {
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public ArrayList<AppBrands> getAppBrands() {
        return AppBrands;
    }

    public void setAppBrands(ArrayList<AppBrands> appBrands) {
        AppBrands = appBrands;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }


     public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in AppBrands(Parcel); a field added here must
        // be read back at the same position.
        dest.writeString(this.Name);
        dest.writeInt(this.Id);
        dest.writeString(this.Introduction);
        dest.writeString(this.ImageUrl);

    }

    /**
     * Uses the no-argument BaseModel constructor, so no JSON mapping runs here.
     */
    protected AppBrands(Parcel in) {
        this.Name = in.readString();
        this.Id = in.readInt();
        this.Introduction = in.readString();
        this.ImageUrl = in.readString();

    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AppBrands> CREATOR = new Creator<AppBrands>() {
        @Override
        public AppBrands createFromParcel(Parcel source) {
            return new AppBrands(source);
        }

        @Override
        public AppBrands[] newArray(int size) {
            return new AppBrands[size];
        }
    };
}
