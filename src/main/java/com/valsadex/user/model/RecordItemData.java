/*
 * Holds one item line of a record (id, quantity, goods name and a read-only flag), filled from
 * JSON through BaseModel or by the setters.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class RecordItemData extends BaseModel {
    private int Id;
    private int Quantity;
    private String GoodsName;
    private boolean IsReadonly;

    public RecordItemData(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    /**
     * The boolean getter drops the Is prefix while the setter keeps it as setIsReadonly; both use
     * the IsReadonly field.
     */
    public boolean isReadonly() {
        return IsReadonly;
    }

    public void setIsReadonly(boolean readonly) {
        IsReadonly = readonly;
    }
}
