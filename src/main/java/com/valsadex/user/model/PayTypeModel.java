/*
 * Pairs a pay type code with its display name so the list can feed a picker view.
 */
package com.valsadex.user.model;

import com.contrarywind.interfaces.IPickerViewData;

import org.json.JSONObject;

public class PayTypeModel extends BaseModel implements IPickerViewData {
    private String DrawRequestType;//编码
    private String Name;//类型

    public PayTypeModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getDrawRequestType() {
        return DrawRequestType;
    }

    public void setDrawRequestType(String drawRequestType) {
        DrawRequestType = drawRequestType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Gives the picker the name, not the DrawRequestType code, as each row's label.
     */
    @Override
    public String getPickerViewText() {
        return Name;
    }
}
