/*
 * Holds the shop home screen data as three lists: banners, products and categories. Banners are
 * kept as raw JSON objects and wrapped in AppNavigates on every read, while products and
 * categories are returned as stored.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShopHomeModel extends BaseModel
{
    private ArrayList AppBanners;
    private ArrayList<AppProducts> AppProducts;
    private ArrayList<AppCategoires>  AppCategoires;

    public ShopHomeModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    /**
     * Builds a new list on each call, one AppNavigates per element, in order. AppBanners must have
     * been set, and each element must be a JSONObject, or the cast throws ClassCastException.
     */
    public ArrayList<AppNavigates> getAppBanners()
    {
        ArrayList<AppNavigates> appNavigates = new ArrayList<>();
        for (int i = 0; i < AppBanners.size(); i++) {
            appNavigates.add(new AppNavigates((JSONObject) AppBanners.get(i)));

        }
        return appNavigates;
    }

    public void setAppBanners(ArrayList appBanners)
    {
        AppBanners = appBanners;
    }

    public ArrayList<com.valsadex.user.model.AppProducts> getAppProducts()
    {
        return AppProducts;
    }

    public void setAppProducts(ArrayList appProducts)
    {
        AppProducts = appProducts;
    }

    public ArrayList<com.valsadex.user.model.AppCategoires> getAppCategoires()
    {
        return AppCategoires;
    }

    public void setAppCategoires(ArrayList appCategoires)
    {
        AppCategoires = appCategoires;
    }
}
