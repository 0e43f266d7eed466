/*
 * Brand together with its car series, filled from JSON by BaseModel; a JSON array under
 * "carSeries" becomes a list of CarSeries built through their JSONObject constructor.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class BrandSeriesModel extends BaseModel {
    private String BrandName;
    private String amBrandId;
    /**
     * JSON string elements stay strings in this list despite its declared element type.
     */
    private ArrayList<CarSeries> carSeries;

    public BrandSeriesModel() {
    }

    public BrandSeriesModel(JSONObject object)  {
        super(object);
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getAmBrandId() {
        return amBrandId;
    }

    public void setAmBrandId(String amBrandId) {
        this.amBrandId = amBrandId;
    }

    public ArrayList<CarSeries> getCarSeries() {
        return carSeries;
    }

    public void setCarSeries(ArrayList<CarSeries> carSeries) {
        this.carSeries = carSeries;
    }
}
