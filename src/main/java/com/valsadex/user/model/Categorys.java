/*
 * Category with an id, a name and a creation time filled from JSON by BaseModel, plus a checked
 * flag.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class Categorys extends BaseModel {

    private int Id;
    private String Name;
    private String CreateTime;
    /**
     * The setter is setChecked, so the JSON key "checked" sets this, while "isChecked" looks for
     * setIsChecked and is skipped.
     */
    private boolean isChecked;


    public Categorys(JSONObject object) {
        super(object);
    }

    /**
     * For entries made in code; Id stays 0 and CreateTime null.
     */
    public Categorys(String name) {
        Name = name;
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

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
