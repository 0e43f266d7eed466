/*
 * Describes a region for two kinds of list. As IPickerViewData it shows text, and as
 * CarsFilterData it reports RegionId and RegionName. The value, text and children fields form a
 * tree of sub-regions, kept apart from the RegionId and RegionName pair.
 */
package com.valsadex.user.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.valsadex.user.SecondHandCarsFilterDialogActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegionModel extends BaseModel implements IPickerViewData, SecondHandCarsFilterDialogActivity.CarsFilterData {
    public String value;//adcode
    public String text;//名称
    public ArrayList<RegionModel> children;//子地区列表

    private int RegionId;
    private String RegionName;

    public RegionModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public RegionModel() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<RegionModel> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<RegionModel> children) {
        this.children = children;
    }

    public int getRegionId() {
        return RegionId;
    }

    public void setRegionId(int regionId) {
        RegionId = regionId;
    }

    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }

    /**
     * Turns the int id into text, so 110 becomes "110" and an unset id gives "0".
     */
    @Override
    public String getDataId() {
        return RegionId+"";
    }

    @Override
    public String getDataName() {
        return RegionName;
    }

    /**
     * Regions carry no image, so the filter always gets null here.
     */
    @Override
    public String getDataImg() {
        return null;
    }
}
