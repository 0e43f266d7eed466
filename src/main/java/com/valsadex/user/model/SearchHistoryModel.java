/*
 * Holds one search history entry with an oe value, a name, a VIN and a vehicle id, all strings
 * filled from JSON through BaseModel or by the setters.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class SearchHistoryModel extends BaseModel {
    private String oe;
    private String Name;
    private String VIN;
    /**
     * The vehicle id is a string here, so no numeric parsing happens in this class.
     */
    private String vehicleId;

    public SearchHistoryModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getOe() {
        return oe;
    }

    public void setOe(String oe) {
        this.oe = oe;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
