package com.valsadex.user.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.valsadex.user.SecondHandCarsFilterDialogActivity;

import org.json.JSONObject;

/**
 * Car brand filled from JSON by BaseModel and shown in two places. A pickerview wheel reads Name.
 * The second-hand car filter reads the id, BrandName and icon through CarsFilterData. Name and
 * BrandName come from separate keys, so each view shows whichever one the JSON filled.
 */
public class Brands extends BaseModel implements IPickerViewData, SecondHandCarsFilterDialogActivity.CarsFilterData {
    private String BrandName;
    private String amBrandId;
    private String IconUrl;
    private int BrandId;
    private String Name;
    /**
     * The JSON keys IsSelect and IsFlag must hold booleans to reach setIsSelect and setIsFlag.
     */
    private boolean IsSelect;
    private boolean IsFlag;

    public Brands() {

    }

    public Brands(JSONObject object)  {
        super(object);
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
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

    public int getBrandId() {
        return BrandId;
    }

    public void setBrandId(int brandId) {
        BrandId = brandId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean select) {
        IsSelect = select;
    }
    public boolean isFlag() {
        return IsFlag;
    }

    public void setIsFlag(boolean flag) {
        IsFlag = flag;
    }

    @Override
    public String getPickerViewText() {
        return Name;
    }

    @Override
    public String getDataId() {
        // The int turned into text, e.g. 12 gives "12"; a brand without a BrandId in its JSON
        // gives "0".
        return BrandId + "";
    }

    @Override
    public String getDataName() {
        return BrandName;
    }

    @Override
    public String getDataImg() {
        return IconUrl;
    }

}
