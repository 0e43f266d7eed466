/*
 * Navigation item holding an image URL and a target URL, filled from JSON by BaseModel.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class AppNavigates extends BaseModel {
    private String ImageUrl;
    /**
     * The JSON key must be spelled "LoctionUrl" (or "loctionUrl") to reach setLoctionUrl.
     */
    private String LoctionUrl;

    public AppNavigates() {
    }

    public AppNavigates(JSONObject object) {
        super(object);
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setLoctionUrl(String loctionUrl) {
        LoctionUrl = loctionUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLoctionUrl() {
        return LoctionUrl;
    }
}
