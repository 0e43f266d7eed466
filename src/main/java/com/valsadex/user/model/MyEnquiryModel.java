/*
 * Holds one enquiry entry as nine text fields. They are filled either through the JSON
 * constructor, which passes the object to BaseModel, or through the no-argument constructor
 * followed by the setters, and the getters only read them back.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class MyEnquiryModel extends BaseModel {
    private String PricingOrderId;
    private String Type;

    /**
     * The supplier count and the submit date are kept as strings, so any number or date handling
     * is left to the caller.
     */
    private String SupplierCount;
    private String SubmitDate;
    private String BrandName;//厂商名称
    private String Title;//询价信息
    private String BrandImage;//列表图片
    private String CarStyleName;//车系
    private String Status;//状态


    /**
     * Leaves every field null until setters run, so callers can assemble an entry without any
     * JSON.
     */
    public MyEnquiryModel() {
    }

    public MyEnquiryModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getPricingOrderId() {
        return PricingOrderId;
    }

    public void setPricingOrderId(String pricingOrderId) {
        PricingOrderId = pricingOrderId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getSupplierCount() {
        return SupplierCount;
    }

    public void setSupplierCount(String supplierCount) {
        SupplierCount = supplierCount;
    }

    public String getSubmitDate() {
        return SubmitDate;
    }

    public void setSubmitDate(String submitDate) {
        SubmitDate = submitDate;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getBrandImage() {
        return BrandImage;
    }

    public void setBrandImage(String brandImage) {
        BrandImage = brandImage;
    }

    public String getCarStyleName() {
        return CarStyleName;
    }

    public void setCarStyleName(String carStyleName) {
        CarStyleName = carStyleName;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
