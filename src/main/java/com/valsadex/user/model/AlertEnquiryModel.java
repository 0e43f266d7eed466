/*
 * Enquiry alert built from JSON by BaseModel, which calls setPricingOrderId, setOrderId and
 * setVehicle for keys of the same name.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class AlertEnquiryModel extends BaseModel {

    /**
     * Filled only from a JSON string; a numeric value finds no setPricingOrderId(int) and leaves
     * this null.
     */
    private String PricingOrderId;
    /**
     * Filled only from a JSON integer; a quoted number finds no setOrderId(String) and leaves 0.
     */
    private int OrderId;
    private String Vehicle;

    public  AlertEnquiryModel() {

    }
    public AlertEnquiryModel(JSONObject object) {
        super(object);
    }

    public String getPricingOrderId() {
        return PricingOrderId;
    }

    public void setPricingOrderId(String pricingOrderId) {
        PricingOrderId = pricingOrderId;
    }

    public int getOrderId() {
        return OrderId;
    }

    public void setOrderId(int orderId) {
        OrderId = orderId;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }
}
