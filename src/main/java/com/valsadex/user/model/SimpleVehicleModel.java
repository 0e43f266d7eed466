/*
 * Holds a vehicle's identity as seven strings: vehicle, series and brand names and ids, plus a
 * main brand name. It is built from JSON through BaseModel or rebuilt from an Android Parcel.
 * writeToParcel writes the fields in the same order the Parcel constructor reads them, so the
 * object can pass between screens in an Intent or Bundle. Ids are kept as strings, not numbers, so
 * no numeric parsing happens here.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SimpleVehicleModel extends BaseModel implements Parcelable
{
    private String amVehicleName;
    private String amVehicleId;
    private String amSeriesName;
    private String amSeriesId;
    private String amMainBrandName;
    private String amBrandName;
    private String amBrandId;


    /**
     * Reads the seven strings in the order writeToParcel wrote them. All share one type, so
     * reordering either side would swap values with no error, for example putting the series id
     * into amVehicleId. BaseModel's no-argument constructor runs here instead of the JSON one.
     */
    public SimpleVehicleModel(Parcel in)
    {
        amVehicleName = in.readString();
        amVehicleId = in.readString();
        amSeriesName = in.readString();
        amSeriesId = in.readString();
        amMainBrandName = in.readString();
        amBrandName = in.readString();
        amBrandId = in.readString();
    }

    public SimpleVehicleModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    /**
     * Android finds this static field by name to recreate instances from a Parcel and to allocate
     * arrays of them.
     */
    public static Creator<SimpleVehicleModel> CREATOR = new Creator<SimpleVehicleModel>()
    {
        @Override
        public SimpleVehicleModel createFromParcel(Parcel source)
        {
            return new SimpleVehicleModel(source);
        }

        @Override
        public SimpleVehicleModel[] newArray(int size)
        {
            return new SimpleVehicleModel[size];
        }
    };

    @Override
    public int describeContents()
    {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(amVehicleName);
        dest.writeString(amVehicleId);
        dest.writeString(amSeriesName);
        dest.writeString(amSeriesId);
        dest.writeString(amMainBrandName);
        dest.writeString(amBrandName);
        dest.writeString(amBrandId);
    }

    public String getAmVehicleName()
    {
        return amVehicleName;
    }

    public void setAmVehicleName(String amVehicleName)
    {
        this.amVehicleName = amVehicleName;
    }

    public String getAmVehicleId()
    {
        return amVehicleId;
    }

    public void setAmVehicleId(String amVehicleId)
    {
        this.amVehicleId = amVehicleId;
    }

    public String getAmSeriesName()
    {
        return amSeriesName;
    }

    public void setAmSeriesName(String amSeriesName)
    {
        this.amSeriesName = amSeriesName;
    }

    public String getAmSeriesId()
    {
        return amSeriesId;
    }

    public void setAmSeriesId(String amSeriesId)
    {
        this.amSeriesId = amSeriesId;
    }

    public String getAmMainBrandName()
    {
        return amMainBrandName;
    }

    public void setAmMainBrandName(String amMainBrandName)
    {
        this.amMainBrandName = amMainBrandName;
    }

    public String getAmBrandName()
    {
        return amBrandName;
    }

    public void setAmBrandName(String amBrandName)
    {
        this.amBrandName = amBrandName;
    }

    public String getAmBrandId()
    {
        return amBrandId;
    }

    public void setAmBrandId(String amBrandId)
    {
        this.amBrandId = amBrandId;
    }
}
