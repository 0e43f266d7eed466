/*
 * Data holder for one mall product; the JSON constructor passes the object to BaseModel. No field
 * has an initializer, so any value BaseModel assigns during super(...) is not overwritten
 * afterwards. Adding an initializer here would reset that field once the super call returns.
 * Fields left unassigned stay null, or 0 for the int fields.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/**
 * 商城商品
 */
public class AppProducts extends BaseModel {

    private int Id;
    private String Name;
    private String Pic;
    private String Url;
    /**
     * Kept as text, so this class does no number formatting or arithmetic on the price.
     */
    private String Price;
    private String Unit;
    /**
     * Stays 0 unless set, which cannot be told apart from a product with no sales.
     */
    private int SaleCounts;
    private String PartNum;
    private String SupplierName;
    private String Vehicle;

    public AppProducts(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public int getSaleCounts() {
        return SaleCounts;
    }

    public void setSaleCounts(int saleCounts) {
        SaleCounts = saleCounts;
    }

    public String getPartNum() {
        return PartNum;
    }

    public void setPartNum(String partNum) {
        PartNum = partNum;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String supplierName) {
        SupplierName = supplierName;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }
}
