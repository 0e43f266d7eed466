/*
 * Data holder for a vehicle in repair records: its model, plate, brand image, driving licence
 * image, contact details and its list of RecordData entries. It is built from JSON through
 * BaseModel. No field has an initializer, so values assigned during super(...) are kept.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 维修记录中的车辆
 */
public class VehicleModel extends BaseModel {

    private int Id;
    private String Model;
    private String License;
    private String BrandImage;
    private String DrivingLicenseUrl;
    private String Contact;
    private String Cellphone;
    /**
     * Null until it is set, either by BaseModel or by setRecordData. getRecordData returns the
     * stored list itself, so changing that list changes this model.
     */
    private ArrayList<RecordData> RecordData;

    public VehicleModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getLicense() {
        return License;
    }

    public void setLicense(String license) {
        License = license;
    }

    public String getBrandImage() {
        return BrandImage;
    }

    public void setBrandImage(String brandImage) {
        BrandImage = brandImage;
    }

    public String getDrivingLicenseUrl() {
        return DrivingLicenseUrl;
    }

    public void setDrivingLicenseUrl(String drivingLicenseUrl) {
        DrivingLicenseUrl = drivingLicenseUrl;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getCellphone() {
        return Cellphone;
    }

    public void setCellphone(String cellphone) {
        Cellphone = cellphone;
    }

    public ArrayList<RecordData> getRecordData() {
        return RecordData;
    }

    public void setRecordData(ArrayList recordData) {
        RecordData = recordData;
    }
}
