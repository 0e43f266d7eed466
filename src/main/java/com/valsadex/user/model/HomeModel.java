/*
 * Gathers what the home screen shows from one response. This covers counts for the cart, pricing
 * orders and coupons, the region name, two tip texts, and lists of navigation buttons, products,
 * suppliers and articles, plus the RedPacketRainId string. Fields arrive from a JSONObject through
 * BaseModel. Most list getters hand back the stored list as is, while getData wraps its raw
 * JSONObjects into AppNavigates on each call.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/*
首页实体类
 */
public class HomeModel extends BaseModel {

    private int CartNum;// 购物车商品数量
    private int PricingOrderCount;// 报价商品数量
    private String RegionName;   //地区名字
    private int CouponNum;   //可领取优惠劵数量
    private String ShopTip;   //商城定位提示
    private String GiftTip;   //礼品提示
    private ArrayList<AppNavigates> AppNavigates;// 导航按钮数组
    private ArrayList<AppProducts> AppProducts;// 商品信息
    private ArrayList<AppSuppliers> AppSuppliers;// 商铺信息
    private ArrayList<Articles> Articles; //猜你想看

    /**
     * Raw list whose elements must all be JSONObjects; getData casts each one and throws
     * ClassCastException otherwise.
     */
    private ArrayList Data; // 转换为AppNavigates的数据集合

    private String RedPacketRainId;// 红包雨ID

    public HomeModel(JSONObject json) {
        super(json);
    }

    public String getRegionName() {
        return RegionName;
    }

    public void setRegionName(String regionName) {
        RegionName = regionName;
    }

    /**
     * Builds a fresh list on each call, wrapping every JSONObject in a new AppNavigates. Three
     * stored entries give three new objects every time, so changes made to them are not kept. A
     * null Data gives an empty list, not null.
     */
    public ArrayList getData() {
        ArrayList list = new ArrayList();
        if (Data != null)
        {
            for (int i =0; i<Data.size(); i++)
            {
                list.add(new AppNavigates((JSONObject) Data.get(i)));
            }
        }
        return list;
    }

    public void setData(ArrayList Data) {
        this.Data = Data;
    }

    public ArrayList getAppNavigates() {
        return AppNavigates;
    }

    public void setAppNavigates(ArrayList AppNavigates) {
        this.AppNavigates = AppNavigates;
    }

    public ArrayList getAppSuppliers() {
        return AppSuppliers;
    }

    public void setAppSuppliers(ArrayList AppSuppliers) {
        this.AppSuppliers = AppSuppliers;
    }

    public String getRedPacketRainId() {
        return RedPacketRainId;
    }

    public void setRedPacketRainId(String redPacketRainId) {
        RedPacketRainId = redPacketRainId;
    }

    /**
     * The setter takes a raw ArrayList, so this typed getter relies on the stored elements being
     * AppProducts; a list of another type fails only when an element is read.
     */
    public ArrayList<AppProducts> getAppProducts() {
        return AppProducts;
    }

    public void setAppProducts(ArrayList AppProducts) {
        this.AppProducts = AppProducts;
    }

    public ArrayList getArticles() {
        return Articles;
    }

    public void setArticles(ArrayList Articles) {
        this.Articles = Articles;
    }

    public int getCartNum() {
        return CartNum;
    }

    public void setCartNum(int CartNum) {
        this.CartNum = CartNum;
    }

    public int getPricingOrderCount() {
        return PricingOrderCount;
    }

    public void setPricingOrderCount(int pricingOrderCount) {
        PricingOrderCount = pricingOrderCount;
    }

    public int getCouponNum() {
        return CouponNum;
    }

    public void setCouponNum(int couponNum) {
        CouponNum = couponNum;
    }

    public String getShopTip() {
        return ShopTip;
    }

    public void setShopTip(String shopTip) {
        this.ShopTip = shopTip;
    }

    public String getGiftTip() {
        return GiftTip;
    }

    public void setGiftTip(String giftTip) {
        this.GiftTip = giftTip;
    }
}
