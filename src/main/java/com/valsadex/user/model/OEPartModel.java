/*
 * Describes one part and the vehicles linked to it, built from JSON and passable between Android
 * components as a Parcelable. The JSON constructor hands the object to BaseModel and also keeps
 * the raw Vehicles array. getVehicles turns that array into SimpleVehicleModel objects on its
 * first call. The parcel path carries only the eleven string fields, written and read in one fixed
 * order.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OEPartModel extends BaseModel implements Parcelable {
    private String stdPartName;
    private String oe;
    private String oeName;
    private String guidePrice;
    private String amBrandName;
    private String amSeriesName;
    private String amVehicleId;
    private String amVehicleName;
    private String oeId;
    private String partRemark;
    private String iconUrl;
    /**
     * Lazily filled cache of the Vehicles array below; it stays null until getVehicles runs with a
     * non-null array.
     */
    private ArrayList<SimpleVehicleModel> vehicles;
    /**
     * Raw array kept from the JSON. It is not parcelled, so on an instance rebuilt from a Parcel
     * it is null and getVehicles returns null.
     */
    private JSONArray Vehicles;

    public OEPartModel(JSONObject jsonObject) {
        super(jsonObject);
        Vehicles = jsonObject.optJSONArray("Vehicles");
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding or moving a field
     * means changing both methods together, or values land in the wrong fields.
     */
    public OEPartModel(Parcel in) {
        stdPartName = in.readString();
        oe = in.readString();
        oeName = in.readString();
        guidePrice = in.readString();
        amBrandName = in.readString();
        amSeriesName = in.readString();
        amVehicleId = in.readString();
        amVehicleName = in.readString();
        oeId = in.readString();
        partRemark = in.readString();
        iconUrl = in.readString();
    }

    public static Parcelable.Creator<OEPartModel> CREATOR = new Parcelable.Creator<OEPartModel>() {
        @Override
        public OEPartModel createFromParcel(Parcel in) {
            return new OEPartModel(in);
        }

        @Override
        public OEPartModel[] newArray(int size) {
            return new OEPartModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stdPartName);
        dest.writeString(oe);
        dest.writeString(oeName);
        dest.writeString(guidePrice);
        dest.writeString(amBrandName);
        dest.writeString(amSeriesName);
        dest.writeString(amVehicleId);
        dest.writeString(amVehicleName);
        dest.writeString(oeId);
        dest.writeString(partRemark);
        dest.writeString(iconUrl);
    }

    public String getStdPartName() {
        return stdPartName;
    }

    public void setStdPartName(String stdPartName) {
        this.stdPartName = stdPartName;
    }

    public String getOe() {
        return oe;
    }

    public void setOe(String oe) {
        this.oe = oe;
    }

    public String getOeName() {
        return oeName;
    }

    public void setOeName(String oeName) {
        this.oeName = oeName;
    }

    public String getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(String guidePrice) {
        this.guidePrice = guidePrice;
    }

    public String getAmBrandName() {
        return amBrandName;
    }

    public void setAmBrandName(String amBrandName) {
        this.amBrandName = amBrandName;
    }

    public String getAmSeriesName() {
        return amSeriesName;
    }

    public void setAmSeriesName(String amSeriesName) {
        this.amSeriesName = amSeriesName;
    }

    public String getAmVehicleId() {
        return amVehicleId;
    }

    public void setAmVehicleId(String amVehicleId) {
        this.amVehicleId = amVehicleId;
    }

    public String getAmVehicleName() {
        return amVehicleName;
    }

    public void setAmVehicleName(String amVehicleName) {
        this.amVehicleName = amVehicleName;
    }

    public String getOeId() {
        return oeId;
    }

    public void setOeId(String oeId) {
        this.oeId = oeId;
    }

    public String getPartRemark() {
        // Turns a null or literal "null" remark into an empty string and stores it back, so later
        // calls and writeToParcel also see the empty string.
        if (partRemark == null || partRemark.equals("null"))
            partRemark = "";
        return partRemark;
    }

    public void setPartRemark(String partRemark) {
        this.partRemark = partRemark;
    }

    public ArrayList<SimpleVehicleModel> getVehicles() {
        // Builds the list only once, and every later call returns that same cached list, including
        // any changes a caller made to it. An entry that is not a JSON object gives null from
        // optJSONObject, and that null is what SimpleVehicleModel receives.
        if (Vehicles != null && vehicles == null) {
            vehicles = new ArrayList<>();
            for (int i = 0; i < Vehicles.length(); i++) {
                vehicles.add(new SimpleVehicleModel(Vehicles.optJSONObject(i)));
            }
        }
        return vehicles;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
