/*
 * Part of the stand-in backend (see StubServer): second-hand cars and parts - the listings
 * (type 1 second-hand part, 2 accident car, 3 second-hand car), filtered by brands and regions,
 * publishing one with an SMS code, and the filter's brands and regions.
 *
 * Seed data (seed.json):
 * - secondHandRegions [{RegionId, RegionName, CityIds}]: the filter's regions; a listing is in
 *   the region of its seller's city (CityId), else in none (RegionId 0).
 * - secondHandCars [{Id, UserId, Type, Logo (picture name or URL), Name, BrandName, BrandId,
 *   VehicleName, VehicleId, Description, Price, IsNegotiable, Mileage, ListingDate, Damage,
 *   Cellphone, RegionId, Images [picture name or URL], CreateTime}], newest last.
 * The filter's brands are the catalog's (epcBrands, see InquiryActions): BrandId is amBrandId.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SecondHandCarActions {

    private static final String API = "/api/SendSecondHandCar/";

    static void register(StubServer server) {
        State state = server.state;

        server.onApi(API + "getSecondHandCarRegion", request -> {
            request.user();
            JSONArray data = new JSONArray().put(new JSONObject().put("RegionId", 0).put("RegionName", "全部"));
            JSONArray regions = state.seed.getJSONArray("secondHandRegions");
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                data.put(new JSONObject().put("RegionId", region.getInt("RegionId")).put("RegionName", region.getString("RegionName")));
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi(API + "getSecondHandCarBrand", request -> {
            request.user();
            JSONArray data = new JSONArray();
            JSONArray brands = state.seed.getJSONArray("epcBrands");
            for (int i = 0; i < brands.length(); i++) {
                JSONObject brand = brands.getJSONObject(i);
                data.put(new JSONObject().put("BrandId", Integer.parseInt(brand.getString("amBrandId")))
                        .put("BrandName", brand.getString("BrandName"))
                        .put("IconUrl", server.imageUrl(brand.optString("Icon"))));
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi(API + "getSecondHandCarList", request -> {
            JSONObject user = request.user();
            List<String> brandIds = ids(request.param("brandIds"));
            List<String> regionIds = ids(request.param("regionIds"));
            JSONArray all = new JSONArray();
            synchronized (state) {
                JSONArray cars = state.seed.getJSONArray("secondHandCars");
                for (int i = cars.length() - 1; i >= 0; i--) {
                    JSONObject car = cars.getJSONObject(i);
                    if ((brandIds.isEmpty() || brandIds.contains(car.optString("BrandId")))
                            && (regionIds.isEmpty() || regionIds.contains(String.valueOf(car.getInt("RegionId"))))) {
                        all.put(listing(server, car, user));
                    }
                }
            }
            return StubServer.page(all, request.intParam("pageIndex", 1), request.intParam("pageSize", 10));
        });

        server.onApi(API + "sendSecondHandCarPhoneCode", request -> {
            request.user();
            String phone = request.required("cellphone", "请输入手机号");
            if (!phone.matches("1[0-9]{10}")) {
                throw new StubServer.Fail("请输入有效电话号码");
            }
            state.sendSms(phone);
            return new JSONObject().put("Msg", "验证码已发送");
        });

        server.onApi(API + "addSecondHandCar", request -> {
            JSONObject user = request.user();
            int type = request.intParam("type", 0);
            if (type < 1 || type > 3) {
                throw new StubServer.Fail("车源类型不正确");
            }
            String phone = request.required("cellphone", "请输入有效电话号码");
            if (!state.checkSms(phone, request.param("VerifyCode"))) {
                throw new StubServer.Fail("验证码错误");
            }
            boolean negotiable = Boolean.parseBoolean(request.param("isNegotiable"));
            double price = negotiable ? 0 : number(request.required("price", "请输入价格或选择电议"), "价格格式不正确");
            String vehicleId = request.param("vehicleId");
            String brandId = request.param("brandId");
            JSONObject vehicle = InquiryActions.vehicle(server, vehicleId);
            if (brandId.isEmpty() && vehicle != null) {
                brandId = brandOf(state, vehicleId);
            }
            JSONArray images = new JSONArray();
            for (String url : request.param("images").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.put(url.trim());
                }
            }
            JSONObject car = new JSONObject()
                    .put("Id", state.nextId("lastSecondHandCarId"))
                    .put("UserId", user.getString("UserId"))
                    .put("Type", type)
                    .put("Logo", request.required("logo", "请添加首页展示图"))
                    .put("Name", request.required("name", "请输入名称"))
                    .put("BrandName", request.required("brandName", "请输入品牌"))
                    .put("BrandId", brandId)
                    .put("VehicleName", request.required("vehicleName", "请输入车型"))
                    .put("VehicleId", vehicle == null ? "" : vehicleId)
                    .put("Description", request.required("description", "请输入商品描述"))
                    .put("Price", price)
                    .put("IsNegotiable", negotiable)
                    .put("Mileage", request.param("mileage").isEmpty() ? 0 : number(request.param("mileage"), "里程格式不正确"))
                    .put("ListingDate", request.param("listingDate"))
                    .put("Damage", request.param("damage"))
                    .put("Cellphone", phone)
                    .put("RegionId", regionOf(state, user))
                    .put("Images", images)
                    .put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            synchronized (state) {
                state.seed.getJSONArray("secondHandCars").put(car);
            }
            return new JSONObject().put("Msg", "发布成功");
        });
    }

    /** A stored listing as the app's SecondCarModel. */
    private static JSONObject listing(StubServer server, JSONObject car, JSONObject user) throws JSONException {
        JSONObject brand = find(server.state.seed.getJSONArray("epcBrands"), "amBrandId", car.optString("BrandId"));
        JSONObject region = find(server.state.seed.getJSONArray("secondHandRegions"), "RegionId", car.getInt("RegionId"));
        JSONArray images = new JSONArray();
        JSONArray stored = car.getJSONArray("Images");
        for (int i = 0; i < stored.length(); i++) {
            images.put(picture(server, stored.getString(i)));
        }
        return new JSONObject()
                .put("Id", car.getInt("Id"))
                .put("Type", car.getInt("Type"))
                .put("Logo", picture(server, car.getString("Logo")))
                .put("Name", car.getString("Name"))
                .put("BrandName", car.getString("BrandName"))
                .put("BrandId", car.optString("BrandId"))
                .put("BrandLogo", brand == null ? "" : server.imageUrl(brand.optString("Icon")))
                .put("VehicleName", car.getString("VehicleName"))
                .put("VehicleId", car.optString("VehicleId"))
                .put("Description", car.getString("Description"))
                .put("Price", StubServer.decimal(StubServer.decimalValue(car.get("Price"))))
                .put("IsNegotiable", car.getBoolean("IsNegotiable"))
                .put("Mileage", StubServer.decimal(StubServer.decimalValue(car.get("Mileage"))))
                .put("ListingDate", car.optString("ListingDate"))
                .put("Damage", car.optString("Damage"))
                .put("Cellphone", car.getString("Cellphone"))
                .put("RegionId", car.getInt("RegionId"))
                .put("RegionName", region == null ? "" : region.getString("RegionName"))
                .put("IsSelf", car.getString("UserId").equals(user.getString("UserId")))
                .put("Images", images)
                .put("CreateTime", car.getString("CreateTime"));
    }

    /** A seeded picture name, or an uploaded picture's URL as it is. */
    private static String picture(StubServer server, String value) {
        return value.startsWith("http") ? value : server.imageUrl(value);
    }

    private static String brandOf(State state, String vehicleId) throws JSONException {
        JSONObject vehicle = find(state.seed.getJSONArray("epcVehicles"), "amVehicleId", vehicleId);
        JSONObject series = find(state.seed.getJSONArray("epcSeries"), "amSeriesId", vehicle.getString("amSeriesId"));
        return series.getString("amBrandId");
    }

    private static int regionOf(State state, JSONObject user) throws JSONException {
        JSONArray regions = state.seed.getJSONArray("secondHandRegions");
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            if (Arrays.asList(region.getString("CityIds").split(",")).contains(user.optString("CityId"))) {
                return region.getInt("RegionId");
            }
        }
        return 0;
    }

    private static JSONObject find(JSONArray list, String key, Object value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (String.valueOf(item.get(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    private static double number(String text, String message) throws StubServer.Fail {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(message);
        }
    }

    private static List<String> ids(String joined) {
        return joined.trim().isEmpty() ? List.of() : Arrays.asList(joined.trim().split("\\s*,\\s*"));
    }
}
