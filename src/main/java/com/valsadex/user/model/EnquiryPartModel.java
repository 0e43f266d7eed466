package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 询价配件model
 */
public class EnquiryPartModel extends BaseModel {

    public EnquiryPartModel() {
    }

    public EnquiryPartModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    private String GoodsName;
    /**
     * Raw supplier JSON is kept here and turned into models on the first getSuppliers call.
     */
    private ArrayList<JSONObject> Suppliers;
    private ArrayList<EnquirySupplierPartModel> supplierModels;

    // 是否展开公司
    private boolean isSpread = true;

    public String getGoodsName() {
        return GoodsName;
    }

    public void setGoodsName(String GoodsName) {
        this.GoodsName = GoodsName;
    }

    public ArrayList<EnquirySupplierPartModel> getSuppliers() {
        // The models are built once and kept, so changes to returned items last. A null
        // Suppliers throws NullPointerException.
        if (supplierModels != null) return supplierModels;
        ArrayList<EnquirySupplierPartModel> models = supplierModels = new ArrayList<>();
        for (JSONObject json : Suppliers) {
            models.add(new EnquirySupplierPartModel(json));
        }
        return models;
    }

    public void setSuppliers(ArrayList<JSONObject> Suppliers) {
        this.Suppliers = Suppliers;
    }

    public boolean isSpread() {
        return isSpread;
    }

    public void setSpread(boolean spread) {
        isSpread = spread;
    }
}
