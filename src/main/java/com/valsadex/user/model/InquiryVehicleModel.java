/*
 * Holds the vehicle an enquiry is about: VIN, brand, series, model name, id, icon and production
 * year, all as strings. It is filled from a JSONObject through BaseModel, or by hand through
 * setters after the no-argument constructor.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/**
 * 询价车辆信息Model
 */
public class InquiryVehicleModel extends BaseModel {

    private String IconUrl;
    private String VIN;
    private String BrandName;
    private String SeriesName;
    private String VehicleName;
    private String VehicleId;
    private String Year;  //生产年份

     public InquiryVehicleModel() {
    }

    public InquiryVehicleModel(JSONObject json) {
        super(json);
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.IconUrl = iconUrl;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String vin) {
        this.VIN = vin;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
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

    //生产年份
    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    /**
     * Without a series the title is just VehicleName; with one, the two are joined by a single
     * space, so series "Alpha" and vehicle "2.0 Auto" give "Alpha 2.0 Auto".
     */
    public String getTitle() {
        return SeriesName == null ? VehicleName : SeriesName + " " +VehicleName;
    }

}
