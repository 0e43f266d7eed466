/*
 * Car type name and id filled from JSON by BaseModel.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class CarTypeModel extends BaseModel  {

    private String Name;
    /**
     * A String, so only a quoted JSON id is stored; a numeric id finds no setId(int) and stays
     * null.
     */
    private String Id;

    public CarTypeModel(JSONObject object) {
        super(object);
    }

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
