/*
 * Describes one used-car listing: region and seller phone, price and mileage, vehicle and brand
 * details, a status type, an own-listing flag and images. The JSON constructor passes the object
 * to BaseModel and also keeps the raw Images array. getImages copies that array into a fresh list
 * of strings on each call. IsNegotiable has two setters, and both write the same field.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondCarModel extends BaseModel {
    private String Logo;
    private String Name;
    private String RegionName;
    private String CreateTime;
    private int Id;
    private String Description;
    /**
     * Price and Mileage are doubles, while Type and RegionId are ints and the vehicle and brand
     * ids are strings.
     */
    private double Price;
    private double Mileage;
    private boolean IsNegotiable;
    private String Damage;//损伤描述
    private String ListingDate;//上牌日期
    private String VehicleName;//车型名称
    private String VehicleId;//车型Id
    private String BrandName;//厂商名称
    private String BrandId;//厂商ID
    private String BrandLogo;//厂商Logo
    private int Type;//状态
    private String Cellphone;//卖家手机号

    private int RegionId;
    /**
     * Read through isSelf. Nothing in this class derives it, so it holds whatever the JSON or the
     * setter supplied.
     */
    private boolean IsSelf;
    /**
     * Raw JSON array kept as it came. It has no setter, so only the JSON constructor can fill it.
     */
    private JSONArray Images;

    public SecondCarModel(JSONObject jsonObject) {
        super(jsonObject);
        Images = jsonObject.optJSONArray("Images");
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getMileage() {
        return Mileage;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public boolean isNegotiable() {
        return IsNegotiable;
    }

    public void setIsNegotiable(boolean isNegotiable) {
        IsNegotiable = isNegotiable;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setMileage(double mileage) {
        Mileage = mileage;
    }

    /**
     * Writes IsNegotiable exactly as setIsNegotiable does, so either setter gives the same result.
     */
    public void setNegotiable(boolean negotiable) {
        IsNegotiable = negotiable;
    }

    public String getDamage() {
        return Damage;
    }

    public void setDamage(String damage) {
        Damage = damage;
    }

    public String getListingDate() {
        return ListingDate;
    }

    public void setListingDate(String listingDate) {
        ListingDate = listingDate;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public String getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(String vehicleId) {
        VehicleId = vehicleId;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getBrandLogo() {
        return BrandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        BrandLogo = brandLogo;
    }

    public String getCellphone() {
        return Cellphone;
    }

    public void setCellphone(String cellphone) {
        Cellphone = cellphone;
    }

    public int getRegionId() {
        return RegionId;
    }

    public void setRegionId(int regionId) {
        RegionId = regionId;
    }

    /**
     * Returns a new list on each call, so edits to it do not change Images, and a null array gives
     * an empty list. Each entry uses optString with an empty-string fallback, so an index with no
     * value yields "" and list positions stay aligned with the array.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> images = new ArrayList<>();
        if (Images != null) {
            for (int j = 0; j < Images.length(); j++) {
                images.add(Images.optString(j, ""));
            }
        }
        return images;
    }

    public boolean isSelf() {
        return IsSelf;
    }

    public void setIsSelf(boolean isSelf) {
        IsSelf = isSelf;
    }
}
