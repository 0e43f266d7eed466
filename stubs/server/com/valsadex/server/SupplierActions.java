/*
 * Part of the stand-in backend (see StubServer): suppliers (list by grade, detail with the days
 * left to the supplier's ExpireDate, phones, comments unless closed, quick inquiry), the user's
 * favourites and call records, and the parts brands by type and letter.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

class SupplierActions {

    private static final String[] GRADES = {"vip", "gold", "normal"};
    private static final String[] GRADE_KEYS = {"VipSupplier", "GoldSupplier", "NormalSupplier"};

    static void register(StubServer server) {
        JSONObject seed = server.state.seed;

        server.on("supplierdataorderbygrades", request -> {
            request.user();
            int brandId = request.intParam("Id", 0);
            String keyword = request.param("keyword").trim();
            List<JSONObject> found = new ArrayList<>();
            for (String grade : GRADES) {
                for (JSONObject supplier : list(seed, "suppliers")) {
                    if (supplier.getString("Grade").equals(grade)
                            && (brandId == 0 || ids(supplier).contains(brandId))
                            && (keyword.isEmpty() || searchText(seed, supplier).contains(keyword))) {
                        found.add(supplier);
                    }
                }
            }
            JSONArray page = StubServer.page(new JSONArray(found), request.intParam("page", 1),
                    request.intParam("size", 10)).getJSONArray("Data");
            JSONObject ad = seed.getJSONObject("supplierAd");
            JSONObject result = new JSONObject().put("Total", found.size())
                    .put("Adv", server.imageUrl(ad.getString("Image")))
                    .put("URL", server.baseUrl() + ad.getString("Url"));
            for (int g = 0; g < GRADES.length; g++) {
                JSONArray graded = new JSONArray();
                for (int i = 0; i < page.length(); i++) {
                    if (page.getJSONObject(i).getString("Grade").equals(GRADES[g])) {
                        graded.put(listItem(server, page.getJSONObject(i)));
                    }
                }
                result.put(GRADE_KEYS[g], graded);
            }
            return result;
        });

        server.on("SupplierInfo", request -> {
            JSONObject user = request.user();
            JSONObject s = supplier(seed, request.intParam("Id", 0));
            JSONArray images = s.getJSONArray("Images");
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                urls.add(server.imageUrl(images.getString(i)));
            }
            JSONArray comments = new JSONArray();
            List<JSONObject> all = list(seed, "supplierComments");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject c = all.get(i);
                if (c.getInt("SupplierId") == s.getInt("Id")) {
                    comments.put(new JSONObject().put("UserName", c.getString("UserName")).put("OrderId", "")
                            .put("Content", c.getString("Content")).put("Star", c.getInt("Star"))
                            .put("SubmitDate", c.getString("SubmitDate"))
                            .put("DoorPictureThum100", c.optString("DoorPic")));
                }
            }
            long expireDay = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s.getString("ExpireDate")));
            JSONObject data = new JSONObject()
                    .put("Id", s.getInt("Id")).put("Name", s.getString("Name"))
                    .put("ImageUrl", String.join(",", urls))
                    .put("IsFavourite", favourite(seed, user, s.getInt("Id")) >= 0 ? "Y" : "N")
                    .put("Grade", s.getString("Grade")).put("GradeName", s.getString("GradeName"))
                    .put("Star", s.getInt("Star")).put("IsCertified", s.getString("IsCertified"))
                    .put("Brand", brandNames(seed, s)).put("Address", s.getString("Address"))
                    .put("Tel1", s.getString("Cellphone")).put("Tel2", s.getString("Tel2"))
                    .put("CellPhone400", s.getString("CellPhone400")).put("Weixin", s.getString("Weixin"))
                    .put("LinkQQ", s.getString("LinkQQ")).put("Fright", s.getString("Fright"))
                    .put("GuaranteeGradeName", s.getString("GuaranteeGradeName"))
                    .put("IsQuickInquiry", s.getString("IsQuickInquiry"))
                    .put("ShortIntroduction", s.getString("Intro")).put("DetailsIntro", s.getString("DetailsIntro"))
                    .put("EvaluationData", comments).put("IsOpenSupplierComment", s.getBoolean("IsOpenSupplierComment"))
                    .put("ExpireDay", expireDay).put("IsExpire", expireDay < 0 ? 1 : 0)
                    .put("Title", s.getString("Name")).put("Content", s.getString("Intro"))
                    .put("Pictures", server.imageUrl(s.getString("Logo")))
                    .put("Href", server.baseUrl() + "/appshop/SupplierDetails.aspx?supplierId=" + s.getInt("Id"));
            return new JSONObject().put("Data", data);
        });

        server.on("suppliercellphone", request -> {
            request.user();
            JSONObject s = supplier(seed, request.intParam("id", 0));
            JSONArray phones = new JSONArray();
            String[][] fields = {{"手机", "Cellphone"}, {"座机", "Tel2"}, {"400电话", "CellPhone400"}};
            for (String[] field : fields) {
                if (!s.getString(field[1]).isEmpty()) {
                    phones.put(new JSONObject().put("Id", phones.length() + 1).put("SupplierId", s.getInt("Id"))
                            .put("Name", field[0]).put("Cellphone", s.getString(field[1])));
                }
            }
            return new JSONObject().put("Data", phones);
        });

        server.on("AddSupplierFavourite", request -> {
            JSONObject user = request.user();
            int id = supplier(seed, request.intParam("Id", 0)).getInt("Id");
            JSONArray favourites = seed.getJSONArray("supplierFavourites");
            synchronized (seed) {
                int index = favourite(seed, user, id);
                if (index >= 0) {
                    favourites.remove(index);
                    return new JSONObject().put("Msg", "已取消收藏");
                }
                favourites.put(new JSONObject().put("UserId", user.getString("UserId")).put("SupplierId", id));
            }
            return new JSONObject().put("Msg", "收藏成功");
        });

        server.on("SumitEvaluation", request -> {
            JSONObject user = request.user();
            JSONObject s = supplier(seed, request.intParam("supplierId", 0));
            if (!s.getBoolean("IsOpenSupplierComment")) {
                throw new StubServer.Fail("此商家已关闭点评");
            }
            int id = s.getInt("Id");
            int star = request.intParam("Star", 0);
            if (star < 1 || star > 5) {
                throw new StubServer.Fail("请填写评价星级");
            }
            String text = request.required("ReviewText", "请填写评价内容");
            synchronized (seed) {
                seed.getJSONArray("supplierComments").put(new JSONObject().put("SupplierId", id)
                        .put("UserName", user.optString("CompanyName", user.getString("UserName")))
                        .put("Star", star).put("Content", text).put("SubmitDate", now("yyyy-MM-dd"))
                        .put("DoorPic", user.optString("DoorPic")));
            }
            return new JSONObject().put("Msg", "评价成功");
        });

        server.on("SaveQuickInquiry", request -> {
            JSONObject user = request.user();
            JSONObject s = supplier(seed, request.intParam("supplierId", 0));
            if (!"Y".equals(s.getString("IsQuickInquiry"))) {
                throw new StubServer.Fail("此商家暂未开通此功能，无法快捷询价");
            }
            synchronized (seed) {
                seed.getJSONArray("quickInquiries").put(new JSONObject().put("UserId", user.getString("UserId"))
                        .put("SupplierId", s.getInt("Id")).put("CreateTime", now("yyyy-MM-dd HH:mm:ss")));
            }
            return new JSONObject().put("Msg", "询价已发送，请等待商家报价");
        });

        server.on("AddSupplierCallRecord", request -> {
            JSONObject user = request.user();
            int id = supplier(seed, request.intParam("Id", 0)).getInt("Id");
            synchronized (seed) {
                seed.getJSONArray("callRecords").put(new JSONObject().put("UserId", user.getString("UserId"))
                        .put("SupplierId", id).put("CreateTime", now("yyyy-MM-dd HH:mm:ss")));
            }
            return new JSONObject();
        });

        server.on("GetSupplierCallRecord", request -> {
            JSONObject user = request.user();
            JSONArray mine = new JSONArray();
            List<JSONObject> records = list(seed, "callRecords");
            for (int i = records.size() - 1; i >= 0; i--) {
                JSONObject r = records.get(i);
                if (r.getString("UserId").equals(user.getString("UserId"))) {
                    JSONObject s = supplier(seed, r.getInt("SupplierId"));
                    mine.put(new JSONObject().put("SupplierId", s.getInt("Id")).put("SupplierName", s.getString("Name"))
                            .put("UserId", user.getInt("UserId")).put("UserName", user.getString("UserName"))
                            .put("FullRegionName", s.getString("FullRegionName")).put("Address", s.getString("Address"))
                            .put("Mobile", s.getString("Cellphone")).put("Tel", s.getString("Tel2"))
                            .put("DoorPicture", server.imageUrl(s.getString("Logo")))
                            .put("CreateTime", r.getString("CreateTime")));
                }
            }
            JSONObject result = StubServer.page(mine, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            return result.put("RecordList", result.remove("Data"));
        });

        server.on("MyFavouriteSupplierData", request -> {
            JSONObject user = request.user();
            JSONArray found = new JSONArray();
            if (request.intParam("type", 1) == 1) {
                String name = request.param("keyWord").trim();
                String brand = request.param("keyBrand").trim();
                for (JSONObject f : list(seed, "supplierFavourites")) {
                    JSONObject s = supplier(seed, f.getInt("SupplierId"));
                    if (f.getString("UserId").equals(user.getString("UserId"))
                            && s.getString("Name").contains(name) && brandNames(seed, s).contains(brand)) {
                        found.put(listItem(server, s));
                    }
                }
            } else {
                for (JSONObject f : list(seed, "productFavourites")) {
                    if (f.getString("UserId").equals(user.getString("UserId"))) {
                        found.put(new JSONObject().put("Id", f.getInt("Id")).put("ProductId", f.getInt("ProductId"))
                                .put("Name", f.getString("Name")).put("Intro", f.getString("Intro"))
                                .put("Price", f.getInt("Price")).put("ImageUrl", server.imageUrl(f.getString("Image"))));
                    }
                }
            }
            return StubServer.page(found, request.intParam("page", 1), request.intParam("size", 10));
        });

        server.on("DelProductFavorite", request -> {
            JSONObject user = request.user();
            JSONArray favourites = seed.getJSONArray("productFavourites");
            synchronized (seed) {
                for (int i = 0; i < favourites.length(); i++) {
                    JSONObject f = favourites.getJSONObject(i);
                    if (f.getInt("Id") == request.intParam("Id", 0) && f.getString("UserId").equals(user.getString("UserId"))) {
                        favourites.remove(i);
                        return new JSONObject().put("Msg", "删除成功");
                    }
                }
            }
            throw new StubServer.Fail("该收藏不存在");
        });

        // Brand types: the top-level ones are the categories; a type with ParentId groups brands.
        server.on("GetNewBrandTypeShow", request -> {
            request.user();
            JSONArray types = new JSONArray();
            for (JSONObject type : list(seed, "brandTypes")) {
                if (!type.has("ParentId")) {
                    types.put(new JSONObject().put("Id", type.getInt("Id")).put("Name", type.getString("Name"))
                            .put("ImageUrl", server.imageUrl(type.getString("Image"))));
                }
            }
            return new JSONObject().put("Data", types);
        });

        server.on("GetHotBrand", request -> {
            request.user();
            JSONArray hot = new JSONArray();
            TreeMap<String, Integer> initials = new TreeMap<>();
            for (JSONObject brand : list(seed, "partBrands")) {
                if (brand.getBoolean("Hot")) {
                    hot.put(brand(server, brand));
                }
                if (parentOf(seed, brand.getInt("TypeId")) == 0) {
                    initials.merge(brand.getString("Initial"), 1, Integer::sum);
                }
            }
            JSONArray letters = new JSONArray();
            for (String letter : initials.keySet()) {
                letters.put(new JSONObject().put("PricingInitials", letter).put("Num", String.valueOf(initials.get(letter))));
            }
            return new JSONObject().put("Data", hot).put("Letters", letters);
        });

        server.on("GetBrandByLetter", request -> {
            request.user();
            JSONArray brands = new JSONArray();
            for (JSONObject brand : list(seed, "partBrands")) {
                if (parentOf(seed, brand.getInt("TypeId")) == 0 && brand.getString("Initial").equals(request.param("letter"))) {
                    brands.put(brand(server, brand));
                }
            }
            return new JSONObject().put("Data", brands);
        });

        // A category's types, each with its brands; for a type itself, that one type.
        StubServer.Action typeGroups = request -> {
            request.user();
            int id = request.intParam("brandTypeId", -1);
            JSONArray groups = new JSONArray();
            for (JSONObject type : list(seed, "brandTypes")) {
                if (type.has("ParentId") && (type.getInt("ParentId") == id || type.getInt("Id") == id)) {
                    JSONArray brands = new JSONArray();
                    for (JSONObject brand : list(seed, "partBrands")) {
                        if (brand.getInt("TypeId") == type.getInt("Id")) {
                            brands.put(brand(server, brand));
                        }
                    }
                    groups.put(new JSONObject().put("Id", type.getInt("Id")).put("Name", type.getString("Name"))
                            .put("BrandTypeId", String.valueOf(type.getInt("ParentId"))).put("AppBrands", brands));
                }
            }
            return new JSONObject().put("Data", groups);
        };
        server.on("BrandTypeDataShow", typeGroups);
        server.on("SingleBrand", typeGroups);
    }

    /** A supplier as the lists show it (AppSuppliers). */
    static JSONObject listItem(StubServer server, JSONObject s) throws JSONException {
        return new JSONObject().put("Id", s.getInt("Id")).put("Name", s.getString("Name"))
                .put("LogoImageUrl", server.imageUrl(s.getString("Logo"))).put("Intro", s.getString("Intro"))
                .put("Grade", s.getString("Grade")).put("GradeName", s.getString("GradeName"))
                .put("Star", s.getInt("Star")).put("IsCertified", s.getString("IsCertified"))
                .put("CellPhone400", s.getString("CellPhone400"))
                .put("HavedCellPhone400", s.getString("CellPhone400").isEmpty() ? "N" : "Y")
                .put("Fright", s.getString("Fright")).put("GuaranteeGradeName", s.getString("GuaranteeGradeName"))
                .put("Year", s.getInt("Year")).put("IsLicense", s.getInt("IsLicense"))
                .put("BusinessCircle", s.getString("BusinessCircle"));
    }

    private static JSONObject brand(StubServer server, JSONObject b) throws JSONException {
        return new JSONObject().put("Id", b.getInt("Id")).put("Name", b.getString("Name"))
                .put("ImageUrl", server.imageUrl(b.getString("Logo"))).put("Introduction", b.getString("Introduction"))
                .put("BrandTypeId", String.valueOf(b.getInt("TypeId")));
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        synchronized (seed) {
            JSONArray array = seed.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                out.add(array.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject supplier(JSONObject seed, int id) throws JSONException, StubServer.Fail {
        for (JSONObject s : list(seed, "suppliers")) {
            if (s.getInt("Id") == id) {
                return s;
            }
        }
        throw new StubServer.Fail("商家不存在");
    }

    private static List<Integer> ids(JSONObject supplier) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray array = supplier.getJSONArray("BrandIds");
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getInt(i));
        }
        return ids;
    }

    private static String brandNames(JSONObject seed, JSONObject supplier) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject brand : list(seed, "partBrands")) {
            if (ids(supplier).contains(brand.getInt("Id"))) {
                names.add(brand.getString("Name"));
            }
        }
        return String.join("、", names);
    }

    private static String searchText(JSONObject seed, JSONObject s) throws JSONException {
        return s.getString("Name") + s.getString("Intro") + s.getString("BusinessCircle") + brandNames(seed, s);
    }

    /** The index of the user's favourite of this supplier in supplierFavourites, or -1. */
    private static int favourite(JSONObject seed, JSONObject user, int supplierId) throws JSONException {
        List<JSONObject> favourites = list(seed, "supplierFavourites");
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).getInt("SupplierId") == supplierId
                    && favourites.get(i).getString("UserId").equals(user.getString("UserId"))) {
                return i;
            }
        }
        return -1;
    }

    private static int parentOf(JSONObject seed, int typeId) throws JSONException {
        for (JSONObject type : list(seed, "brandTypes")) {
            if (type.getInt("Id") == typeId && type.has("ParentId")) {
                return type.getInt("ParentId");
            }
        }
        return -1;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
