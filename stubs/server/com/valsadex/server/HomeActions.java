/*
 * Part of the stand-in backend (see StubServer): the home data (InitData) that the online-service
 * screen reads its articles from and the home tab its region, badges, banners, suppliers and
 * products.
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
                suppliers.put(appSupplier(server, seeded.getJSONObject(i)));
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
                    .put("PricingOrderCount", 0) // no priced enquiries are kept here yet
                    .put("CouponNum", giftCoupons)
                    .put("ShopTip", "")
                    .put("GiftTip", "")
                    .put("Data", banners)
                    .put("AppSuppliers", suppliers)
                    .put("AppProducts", new JSONArray()) // no shop products are kept here yet
                    .put("Articles", articles)
                    .put("RedPacketRainId", "0");
        });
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

    /** A seeded supplier as the home tab's AppSuppliers reads it. */
    private static JSONObject appSupplier(StubServer server, JSONObject supplier) throws JSONException {
        return new JSONObject()
                .put("Id", supplier.getInt("Id"))
                .put("Name", supplier.getString("Name"))
                .put("LogoImageUrl", server.imageUrl(supplier.optString("Logo")))
                .put("Intro", supplier.optString("Intro"))
                .put("Grade", supplier.optString("Grade"))
                .put("GradeName", supplier.optString("GradeName"))
                .put("Star", supplier.optInt("Star"))
                .put("BusinessCircle", supplier.optString("BusinessCircle"))
                .put("IsCertified", "Y")
                .put("HavedCellPhone400", "N");
    }
}
