/*
 * Holds one share order record, built either from a JSON object passed to BaseModel or rebuilt
 * from an Android Parcel. writeToParcel and the Parcel constructor move the same ten fields as a
 * fixed run of int, String and double slots, so both must list them in the same order. CREATOR is
 * how Android reaches the Parcel constructor when the object travels in an Intent or Bundle. The
 * getters and setters only read and overwrite fields, with no checks.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShareOrderModel extends BaseModel implements Parcelable
{
    public ShareOrderModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    private int Id;
    private String ImageUrl;
    private String CreateTime;
    private  int Status;
    private double Balance;
    private int CouponQuantity;
    private String StrStatus;
    private int ItemId;
    private int Type;
    private String AuditRemark;

    /**
     * Reads the slots back in exactly the order writeToParcel wrote them. Parcel keeps no field
     * names, so swapping two reads of the same type, say ItemId and Type, would silently exchange
     * their values, and a mismatch of types would shift every later field. Java runs BaseModel's
     * no-argument constructor here, not the JSON one.
     */
    public ShareOrderModel(Parcel in)
    {
        Id = in.readInt();
        ImageUrl = in.readString();
        CreateTime = in.readString();
        Status = in.readInt();
        Balance = in.readDouble();
        CouponQuantity = in.readInt();
        StrStatus = in.readString();
        ItemId = in.readInt();
        Type = in.readInt();
        AuditRemark = in.readString();
    }

    /**
     * Required by Parcelable: Android looks up this static field by name to recreate single
     * instances and arrays of them.
     */
    public static Creator<ShareOrderModel> CREATOR = new Creator<ShareOrderModel>()
    {
        @Override
        public ShareOrderModel createFromParcel(Parcel source)
        {
            return new ShareOrderModel(source);
        }

        @Override
        public ShareOrderModel[] newArray(int size)
        {
            return new ShareOrderModel[size];
        }
    };

    @Override
    public int describeContents()
    {
        // 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(Id);
        dest.writeString(ImageUrl);
        dest.writeString(CreateTime);
        dest.writeInt(Status);
        dest.writeDouble(Balance);
        dest.writeInt(CouponQuantity);
        dest.writeString(StrStatus);
        dest.writeInt(ItemId);
        dest.writeInt(Type);
        dest.writeString(AuditRemark);
    }

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        this.Id = id;
    }

    public String getImageUrl()
    {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.ImageUrl = imageUrl;
    }

    public String getCreateTime()
    {
        return CreateTime;
    }

    public void setCreateTime(String createTime)
    {
        this.CreateTime = createTime;
    }

    public int getStatus()
    {
        return Status;
    }

    public void setStatus(int status)
    {
        this.Status = status;
    }

    public double getBalance()
    {
        return Balance;
    }

    public void setBalance(double balance)
    {
        this.Balance = balance;
    }

    public int getCouponQuantity()
    {
        return CouponQuantity;
    }

    public void setCouponQuantity(int couponQuantity)
    {
        this.CouponQuantity = couponQuantity;
    }

    public String getStrStatus()
    {
        return StrStatus;
    }

    public void setStrStatus(String strStatus)
    {
        this.StrStatus = strStatus;
    }

    public int getItemId()
    {
        return ItemId;
    }

    public void setItemId(int itemId)
    {
        this.ItemId = itemId;
    }

    public int getType()
    {
        return Type;
    }

    public void setType(int type)
    {
        this.Type = type;
    }

    public String getAuditRemark()
    {
        return AuditRemark;
    }

    public void setAuditRemark(String auditRemark)
    {
        AuditRemark = auditRemark;
    }
}
