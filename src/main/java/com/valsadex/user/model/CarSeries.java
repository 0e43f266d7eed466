/*
 * Car series id and name, filled by BaseModel from one JSON object, such as one element of the
 * carSeries array that BrandSeriesModel maps.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class CarSeries extends BaseModel {
    /**
     * Both "amSeriesId" and "AmSeriesId" in JSON reach setAmSeriesId, since only the first letter
     * is uppercased.
     */
    private String amSeriesId;
    private String amSeriesName;

    public CarSeries() {
    }

    public CarSeries(JSONObject object) {
        super(object);
    }

    public String getAmSeriesId() {
        return amSeriesId;
    }

    public void setAmSeriesId(String amSeriesId) {
        this.amSeriesId = amSeriesId;
    }

    public String getAmSeriesName() {
        return amSeriesName;
    }

    public void setAmSeriesName(String amSeriesName) {
        this.amSeriesName = amSeriesName;
    }
}
