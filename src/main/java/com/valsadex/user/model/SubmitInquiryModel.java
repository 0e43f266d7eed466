/*
 * Gathers the fields of an inquiry submission: order id, type, attached image list, remark,
 * invoice flag, and the chosen vehicle's id, VIN and brand, series and vehicle names. Besides the
 * JSON constructor, it can be flattened into an Android Parcel and rebuilt from one. writeToParcel
 * and the Parcel constructor handle the same ten fields in the same order. The accessors only read
 * and replace fields.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubmitInquiryModel extends BaseModel implements Parcelable
{
    private int orderId;
    private String type;
    private ArrayList<String> images;
    private String remark;
    private int openInvoice;
    private String VehicleId;
    private String vin;
    private String BrandName;
    private String SeriesName;
    private String VehicleName;


    public SubmitInquiryModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    /**
     * Reads two ints, one string list and seven strings back in write order. A mismatch, such as
     * reading openInvoice before remark, would read a slot as the wrong type and corrupt every
     * field after it.
     */
    protected SubmitInquiryModel(Parcel in)
    {
        orderId = in.readInt();
        type = in.readString();
        // The images list pairs with writeStringList and must stay in the same position in the order.
        images = in.createStringArrayList();
        remark = in.readString();
        openInvoice = in.readInt();
        VehicleId = in.readString();
        vin = in.readString();
        BrandName = in.readString();
        SeriesName = in.readString();
        VehicleName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(orderId);
        dest.writeString(type);
        dest.writeStringList(images);
        dest.writeString(remark);
        dest.writeInt(openInvoice);
        dest.writeString(VehicleId);
        dest.writeString(vin);
        dest.writeString(BrandName);
        dest.writeString(SeriesName);
        dest.writeString(VehicleName);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android looks up this static field by name to reach the protected Parcel constructor.
     */
    public static final Creator<SubmitInquiryModel> CREATOR = new Creator<SubmitInquiryModel>()
    {
        @Override
        public SubmitInquiryModel createFromParcel(Parcel in)
        {
            return new SubmitInquiryModel(in);
        }

        @Override
        public SubmitInquiryModel[] newArray(int size)
        {
            return new SubmitInquiryModel[size];
        }
    };

    public int getOrderId()
    {
        return orderId;
    }

    public void setOrderId(int orderId)
    {
        this.orderId = orderId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public ArrayList<String> getImages()
    {
        return images;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up here and in
     * the next writeToParcel.
     */
    public void setImages(ArrayList<String> images)
    {
        this.images = images;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * Returns the stored int unchanged rather than a boolean, so callers decide which values mean
     * an invoice is wanted.
     */
    public int isOpenInvoice()
    {
        return openInvoice;
    }

    public void setOpenInvoice(int openInvoice)
    {
        this.openInvoice = openInvoice;
    }

    public String getVehicleId()
    {
        return VehicleId;
    }

    public void setVehicleId(String vehicleId)
    {
        VehicleId = vehicleId;
    }

    public String getVin()
    {
        return vin;
    }

    public void setVin(String vin)
    {
        this.vin = vin;
    }

    public String getBrandName()
    {
        return BrandName;
    }

    public void setBrandName(String brandName)
    {
        BrandName = brandName;
    }

    public String getSeriesName()
    {
        return SeriesName;
    }

    public void setSeriesName(String seriesName)
    {
        SeriesName = seriesName;
    }

    public String getVehicleName()
    {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName)
    {
        VehicleName = vehicleName;
    }
}
