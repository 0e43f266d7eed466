/*
 * Holds one part's detail record: a guide price, a picture number and URL, a selection flag, an
 * item id, five market prices and an order number. An instance is built from a JSONObject that
 * goes straight to the BaseModel constructor. After that, every field is read and changed only
 * through the plain getter and setter pairs below.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class CollisionPartDetailModel extends BaseModel {

    private String guidePrice;
    private String picNo;
    private String picUrl;
    /**
     * Selection state, read through isSelect() and written through setIsSelect(); it stays false
     * until a setter changes it.
     */
    private boolean IsSelect;
    private int ItemId;
    /**
     * The five market prices differ only by suffix and, like the guide price, are kept as strings,
     * so this class does no number parsing or formatting.
     */
    private String marketPriceDb;
    private String marketPriceHb;
    private String marketPriceHn;
    private String marketPriceXb;
    private String marketPriceHd;
    private String orderNo;

    /**
     * Only passes the JSON to BaseModel and reads no key from it here, so each field keeps its
     * Java default (null, false or 0) unless the superclass or a setter fills it.
     */
    public CollisionPartDetailModel(JSONObject json) {
        super(json);
    }

    public String getGuidePrice() {
        return guidePrice;
    }

    public void setGuidePrice(String guidePrice) {
        this.guidePrice = guidePrice;
    }

    public String getPicNo() {
        return picNo;
    }

    public void setPicNo(String PicNo) {
        this.picNo = PicNo;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean IsSelect) {
        this.IsSelect = IsSelect;
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int ItemId) {
        this.ItemId = ItemId;
    }

    public String getMarketPriceDb() {
        return marketPriceDb;
    }

    public void setMarketPriceDb(String marketPriceDb) {
        this.marketPriceDb = marketPriceDb;
    }

    public String getMarketPriceHb() {
        return marketPriceHb;
    }

    public void setMarketPriceHb(String marketPriceHb) {
        this.marketPriceHb = marketPriceHb;
    }

    public String getMarketPriceHn() {
        return marketPriceHn;
    }

    public void setMarketPriceHn(String marketPriceHn) {
        this.marketPriceHn = marketPriceHn;
    }

    public String getMarketPriceXb() {
        return marketPriceXb;
    }

    public void setMarketPriceXb(String marketPriceXb) {
        this.marketPriceXb = marketPriceXb;
    }

    public String getMarketPriceHd() {
        return marketPriceHd;
    }

    public void setMarketPriceHd(String marketPriceHd) {
        this.marketPriceHd = marketPriceHd;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

}
