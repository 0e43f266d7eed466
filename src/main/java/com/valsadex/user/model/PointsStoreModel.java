/*
 * Wraps a points store page: gift data, categories, a total, the user's current and used points,
 * and a banner image.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class PointsStoreModel extends BaseModel {
    /**
     * Raw list whose elements must be JSONObject instances, because getData casts each one and a
     * different type throws ClassCastException.
     */
    private ArrayList Data;
    private ArrayList<Categorys> Categorys;
    private int Total;
    private int MyPoint;
    private int MyUsedPoint;
    private String bannerImg;

    public PointsStoreModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Builds a new GiftModel list on every call, so changes to the returned list never reach Data.
     * A null Data gives an empty list, not null.
     */
    public ArrayList<GiftModel> getData() {
        ArrayList<GiftModel> list = new ArrayList<>();
        if (Data != null) {
            for (int i = 0; i < Data.size(); i++) {
                list.add(new GiftModel((JSONObject) Data.get(i)));
            }
        }
        return list;
    }

    public void setData(ArrayList data) {
        Data = data;
    }

    public ArrayList<Categorys> getCategorys() {
        return Categorys;
    }

    public void setCategorys(ArrayList<Categorys> categorys) {
        Categorys = categorys;
    }

    public int  getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    public int getMyPoint() {
        return MyPoint;
    }

    public void setMyPoint(int myPoint) {
        MyPoint = myPoint;
    }

    public int getMyUsedPoint() {
        return MyUsedPoint;
    }

    public void setMyUsedPoint(int myUsedPoint) {
        this.MyUsedPoint = myUsedPoint;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }
}
