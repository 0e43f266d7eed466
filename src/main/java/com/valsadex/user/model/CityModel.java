/*
 * City name and ids held in public fields and shown in a pickerview wheel by name; it does not
 * extend BaseModel, so callers fill the fields directly.
 */
package com.valsadex.user.model;

import com.contrarywind.interfaces.IPickerViewData;

public class CityModel implements IPickerViewData {

    public String CityName;
    public String CityIds;


    @Override
    public String getPickerViewText() {   //这个用来显示在PickerView上面的字符串,PickerView会通过IPickerViewData获取getPickerViewText方法显示出来。

        return this.CityName;
    }
}
