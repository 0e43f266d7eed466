/*
 * One name/value pair from a parsed VIN. It is either filled from JSON through BaseModel, or
 * created empty and then filled through its setters.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/**
 * VIN码解析出的一项属性
 */
public class VinValueModel extends BaseModel {

    private String Name;
    private String Value;

    public VinValueModel() {
    }

    public VinValueModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
