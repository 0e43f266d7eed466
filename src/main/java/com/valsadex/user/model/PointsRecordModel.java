/*
 * Holds one points transaction (its type name, trade date and point amount), filled from JSON
 * through BaseModel or by the setters.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class PointsRecordModel extends BaseModel {

    private String PointTypeName;
    private String TradeDate;
    /**
     * The amount is stored as text, so any sign check or arithmetic on it needs parsing by the
     * caller.
     */
    private String Points;

    public PointsRecordModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getPointTypeName() {
        return PointTypeName;
    }

    public void setPointTypeName(String pointTypeName) {
        PointTypeName = pointTypeName;
    }

    public String getTradeDate() {
        return TradeDate;
    }

    public void setTradeDate(String tradeDate) {
        TradeDate = tradeDate;
    }

    public String getPoints() {
        return Points;
    }

    public void setPoints(String points) {
        Points = points;
    }
}
