/*
 * Part of the stand-in backend (see StubServer): the home data (InitData) that the online-service
 * screen reads its articles from and the home tab its region, badges, the user's shop and gift
 * tips, banners, suppliers and products (the shop's hot products); the home tab's region choice
 * and its platform share offer.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HomeActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("InitData", request -> {
            JSONObject user = request.user();
            JSONObject seed = state.seed;
            JSONArray banners = new JSONArray();
            JSONArray seeded = seed.getJSONArray("homeBanners");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject banner = seeded.getJSONObject(i);
                banners.put(new JSONObject()
                        .put("ImageUrl", server.imageUrl(banner.getString("Image")))
                        .put("LoctionUrl", banner.getString("LoctionUrl")));
            }
            JSONArray suppliers = new JSONArray();
            seeded = seed.getJSONArray("suppliers");
            for (int i = 0; i < seeded.length(); i++) {
                suppliers.put(SupplierActions.listItem(server, seeded.getJSONObject(i)));
            }
            JSONArray articles = new JSONArray();
            seeded = seed.getJSONArray("articles");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject article = seeded.getJSONObject(i);
                articles.put(new JSONObject()
                        .put("ArticleId", article.getInt("ArticleId"))
                        .put("CategoryId", article.getInt("CategoryId"))
                        .put("Title", article.getString("Title"))
                        .put("Description", article.getString("Description"))
                        .put("IconUrl", server.imageUrl(article.getString("Icon"))));
            }
            JSONArray cart = user.optJSONArray("Cart");
            int giftCoupons = user.optBoolean("GiftReceived") ? 0 : seed.getJSONArray("giftCoupons").length();
            return new JSONObject()
                    .put("RegionName", regionName(seed, user))
                    .put("CartNum", cart == null ? 0 : cart.length())
                    .put("PricingOrderCount", quotedOrders(state, user))
                    .put("CouponNum", giftCoupons)
                    .put("ShopTip", user.optString("ShopTip"))
                    .put("GiftTip", user.optString("GiftTip"))
                    .put("Data", banners)
                    .put("AppSuppliers", suppliers)
                    .put("AppProducts", ShopActions.hotProducts(server))
                    .put("Articles", articles)
                    .put("RedPacketRainId", seed.getString("redPacketRainId"));
        });

        // The regions the home tab offers: the seeded cities.
        server.on("getextendregions", request -> {
            request.user();
            JSONArray regions = new JSONArray();
            for (JSONObject city : InquiryActions.list(state, "cities")) {
                regions.put(new JSONObject().put("value", city.getString("CityIds")).put("text", city.getString("CityName")));
            }
            return new JSONObject().put("Data", regions);
        });

        server.on("updateregions", request -> {
            JSONObject user = request.user();
            JSONObject city = InquiryActions.find(state, "cities", "CityIds", request.param("regionId"));
            if (city == null) {
                throw new StubServer.Fail("请选择地区");
            }
            synchronized (state) {
                user.put("CityId", city.getString("CityIds")).put("RegionName", city.getString("CityName"));
            }
            return new JSONObject().put("Msg", "修改成功");
        });

        // The platform share offer (seed.json's platformShare) until the user has made a platform
        // share (ShareActions keeps the shares); then a failure without a message, so nothing shows.
        server.on("getplatformshare", request -> {
            JSONObject user = request.user();
            JSONArray shares = state.seed.optJSONArray("shares");
            for (int i = 0; shares != null && i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                if (share.getString("UserId").equals(user.getString("UserId")) && "platform".equals(share.optString("Type"))) {
                    throw new StubServer.Fail("");
                }
            }
            JSONObject offer = state.seed.getJSONObject("platformShare");
            return new JSONObject().put("Title", offer.getString("Title"))
                    .put("Pictures", server.imageUrl(offer.getString("Picture")))
                    .put("Content", offer.getString("Content"))
                    .put("Href", offer.getString("Href"));
        });
    }

    /** How many of the user's inquiries are quoted (InquiryActions.STATUS_QUOTED). */
    private static int quotedOrders(State state, JSONObject user) throws JSONException {
        int count = 0;
        for (JSONObject order : InquiryActions.list(state, "inquiryOrders")) {
            if (order.getString("UserId").equals(user.getString("UserId"))
                    && order.getInt("Status") == InquiryActions.STATUS_QUOTED) {
                count++;
            }
        }
        return count;
    }

    /** The user's region: the name saved with it, else the name of its city, else "". */
    private static String regionName(JSONObject seed, JSONObject user) throws JSONException {
        if (user.has("RegionName")) {
            return user.getString("RegionName");
        }
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            if (city.getString("CityIds").equals(user.optString("CityId"))) {
                return city.getString("CityName");
            }
        }
        return "";
    }
}
