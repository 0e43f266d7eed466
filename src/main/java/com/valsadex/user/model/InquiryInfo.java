/*
 * Holds the conversation records and supplier list of an enquiry, both kept as raw JSONObjects,
 * together with a HasSupplier flag. Each getter builds new RecordItemData or UserModel wrappers on
 * every call, so state set on a returned item is lost on the next call.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息详情
 */
public class InquiryInfo extends BaseModel {

    private ArrayList<JSONObject> RecordItems;// 对话列表
    private ArrayList<JSONObject> supplierList;// 供应商列表
    private boolean HasSupplier;

    public InquiryInfo(JSONObject json) {
        super(json);
    }

    public boolean isHasSupplier() {
        return HasSupplier;
    }

    public void setHasSupplier(boolean hasSupplier) {
        HasSupplier = hasSupplier;
    }

    /**
     * Throws NullPointerException if RecordItems was never set; an empty list gives an empty
     * result.
     */
    public ArrayList<RecordItemData> getRecordItems() {
        ArrayList<RecordItemData> list = new ArrayList<>();
        for(JSONObject json : RecordItems)
        {
            list.add(new RecordItemData(json));
        }
        return list;
    }

    public void setRecordItems(ArrayList recordItems) {
        this.RecordItems = recordItems;
    }

    public ArrayList<UserModel> getSupplierList() {
        ArrayList<UserModel> list = new ArrayList<>();
        for(JSONObject json : supplierList)
        {
            list.add(new UserModel(json));
        }
        return list;
    }

    public void setSupplierList(ArrayList supplierList) {
        this.supplierList = supplierList;
    }
}
