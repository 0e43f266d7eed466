package com.valsadex.user.model;

import org.json.JSONObject;

/**
 * Flat record linking a supplier and a user with region, source, time and contact fields. It is
 * filled only from JSON by BaseModel, through setters named after each key.
 */
public class CalledRecord extends BaseModel {
    /**
     * SupplierId, UserId and RegionId are set only from JSON integers; a quoted id finds no setter
     * taking String and stays 0.
     */
    private int SupplierId;
    private String SupplierName;
    private int UserId;
    private String UserName;
    private String SourceType;
    private int RegionId;
    private String FullRegionName;
    /**
     * Kept as the text the JSON sends; no date parsing happens here.
     */
    private String CreateTime;
    private String Mobile;
    private String DoorPicture;
    private String Address;
    /**
     * Tel and Mobile are separate keys; neither is filled from the other.
     */
    private String Tel;

    /**
     * The only constructor; with a null object every field keeps its default, 0 or null.
     */
    public CalledRecord(JSONObject object) {
        super(object);
    }

    public int getSupplierId() {
        return SupplierId;
    }

    public void setSupplierId(int supplierId) {
        SupplierId = supplierId;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String supplierName) {
        SupplierName = supplierName;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getSourceType() {
        return SourceType;
    }

    public void setSourceType(String sourceType) {
        SourceType = sourceType;
    }

    public int getRegionId() {
        return RegionId;
    }

    public void setRegionId(int regionId) {
        RegionId = regionId;
    }

    public String getFullRegionName() {
        return FullRegionName;
    }

    public void setFullRegionName(String fullRegionName) {
        FullRegionName = fullRegionName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getDoorPicture() {
        return DoorPicture;
    }

    public void setDoorPicture(String doorPicture) {
        DoorPicture = doorPicture;
    }
    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }
}
