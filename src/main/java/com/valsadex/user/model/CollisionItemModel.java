/*
 * One collision part item. BaseModel fills name, value, status, level and isTop from JSON, and
 * three getters derive a text color, a background and a paint image from them. All three follow
 * one mapping. Status false gives the neutral look. Otherwise level "heavy", "medium" or "light"
 * picks the red, orange or yellow resource, and any other level picks green.
 */
package com.valsadex.user.model;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.valsadex.user.R;

import org.json.JSONObject;

public class CollisionItemModel extends BaseModel {

    private String value;
    private String name;
    private boolean status;
    private String level;
    private boolean isTop;
    /**
     * These three are computed on each getter call and never set from JSON, since no
     * setBackground, setTextColor or setPaintImage exists; the field only keeps the last result.
     */
    @DrawableRes
    private int background;
    @ColorRes
    private int textColor;
    @DrawableRes
    private int paintImage;

    public CollisionItemModel(JSONObject object) {
        super(object);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * The JSON key "isTop" or "IsTop" reaches this setter.
     */
    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    @ColorRes
    public int getTextColor() {
        // When status is true, level must be non-null because equals is called on it; the match is
        // case-sensitive, so "Heavy" falls through to green.
        if (status) {
            if (level.equals("heavy")) {
                textColor = R.color.red_e50909;
            } else if (level.equals("medium")) {
                textColor = R.color.orange_e56b08;
            } else if (level.equals("light")) {
                textColor = R.color.yellow_e56b08;
            } else {
                textColor = R.color.green_bee509;
            }
        } else {
            textColor = R.color.blue_b1d6f3;
        }
        return textColor;
    }

    @DrawableRes
    public int getBackground() {
        if (status) {
            if (level.equals("heavy")) {
                // isTop picks the _t variant, otherwise the _b one, e.g. status true, level
                // "medium", isTop false gives colliding_part_bg_orange_b.
                background = isTop()?R.mipmap.colliding_part_bg_red_t:R.mipmap.colliding_part_bg_red_b;
            } else if (level.equals("medium")) {
                background = isTop()?R.mipmap.colliding_part_bg_orange_t:R.mipmap.colliding_part_bg_orange_b;
            } else if (level.equals("light")) {
                background = isTop()?R.mipmap.colliding_part_bg_yellow_t:R.mipmap.colliding_part_bg_yellow_b;
            } else {
                background = isTop()?R.mipmap.colliding_part_bg_green_t:R.mipmap.colliding_part_bg_green_b;
            }
        } else {
            background = isTop()?R.mipmap.colliding_part_bg_t:R.mipmap.colliding_part_bg_b;
        }
        return background;
    }

    @DrawableRes
    public int getPaintImage() {
        if (status) {
            if (level.equals("heavy")) {
                paintImage = R.mipmap.red_paint;
            } else if (level.equals("medium")) {
                paintImage = R.mipmap.orange_paint;
            } else if (level.equals("light")) {
                paintImage = R.mipmap.yellow_paint;
            } else {
                paintImage = R.mipmap.green_paint;
            }
        } else {
            // 0 is not a valid resource id, so callers get no paint image when status is false.
            paintImage = 0;
        }
        return paintImage;
    }
}
