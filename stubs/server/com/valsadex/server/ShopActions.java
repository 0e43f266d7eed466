/*
 * Part of the stand-in backend (see StubServer): the parts shop - its index (banners, main
 * categories, hot products), the product categories, the product search (by category, brand,
 * keyword, VIN or vehicle) and the user's searched vehicles.
 *
 * Seed data (seed.json):
 * - productCategories [{CategoryId, ParentId (0 for a main category), Name, Icon (picture name)}]
 * - products [{Id, Name, CategoryId (a sub category), BrandId (partBrands[].Id), Price, Unit,
 *   SaleCounts, PartNum, SupplierId (suppliers[].Id), VehicleIds (epcVehicles[].amVehicleId the
 *   part fits), Image (picture name), Hot (shown on the shop index)}]
 * - shopBanners [{Image, LoctionUrl}]
 * A product search by VIN decodes it (InquiryActions.decodeVin) and puts the vehicle first in the
 * user's vehicle history, which GetSearchVehicle lists.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class ShopActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("GetShopIndex", request -> {
            request.user();
            JSONArray banners = new JSONArray();
            for (JSONObject banner : InquiryActions.list(state, "shopBanners")) {
                banners.put(new JSONObject().put("ImageUrl", server.imageUrl(banner.getString("Image")))
                        .put("LoctionUrl", banner.getString("LoctionUrl")));
            }
            return new JSONObject().put("AppBanners", banners).put("AppCategoires", categories(server, 0))
                    .put("AppProducts", hotProducts(server));
        });

        server.on("GetProductCategories", request -> {
            request.user();
            return new JSONObject().put("Data", categories(server, request.intParam("parentId", 0)));
        });

        server.on("SearchProducts", request -> {
            JSONObject user = request.user();
            int mainId = request.intParam("mainCategoryId", 0);
            int subId = request.intParam("subCategoryId", 0);
            int brandId = request.intParam("brandId", 0);
            String keyword = request.param("keyword").trim().toLowerCase(Locale.ROOT);
            String vin = request.param("vin").trim().toUpperCase(Locale.ROOT);
            List<JSONObject> vehicles = new ArrayList<>();
            if (!vin.isEmpty()) {
                vehicles = InquiryActions.decodeVin(server, vin);
                InquiryActions.remember(state, user, vehicles.get(0));
            } else if (!request.param("vehicleId").isEmpty()) {
                JSONObject vehicle = InquiryActions.vehicle(server, request.param("vehicleId"));
                if (vehicle == null) {
                    throw new StubServer.Fail("未查询到该车型");
                }
                vehicles.add(vehicle);
            }
            Set<String> fits = new LinkedHashSet<>();
            for (JSONObject vehicle : vehicles) {
                fits.add(vehicle.getString("VehicleId"));
            }
            List<JSONObject> matching = new ArrayList<>();
            Set<Integer> brandIds = new LinkedHashSet<>();
            for (JSONObject product : InquiryActions.list(state, "products")) {
                JSONObject category = InquiryActions.find(state, "productCategories", "CategoryId",
                        product.getInt("CategoryId"));
                String text = (product.getString("Name") + product.getString("PartNum")).toLowerCase(Locale.ROOT);
                if ((mainId == 0 || category.getInt("ParentId") == mainId)
                        && (subId == 0 || product.getInt("CategoryId") == subId)
                        && (keyword.isEmpty() || text.contains(keyword))
                        && (vehicles.isEmpty() || fitsAny(product, fits))) {
                    brandIds.add(product.getInt("BrandId"));
                    if (brandId == 0 || product.getInt("BrandId") == brandId) {
                        matching.add(product);
                    }
                }
            }
            JSONArray products = new JSONArray();
            for (JSONObject product : matching) {
                products.put(product(server, product));
            }
            JSONObject page = StubServer.page(products, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
            JSONArray brands = new JSONArray();
            for (JSONObject brand : InquiryActions.list(state, "partBrands")) {
                if (brandIds.contains(brand.getInt("Id"))) {
                    brands.put(new JSONObject().put("BrandId", brand.getInt("Id")).put("Name", brand.getString("Name"))
                            .put("BrandName", brand.getString("Name")).put("IconUrl", server.imageUrl(brand.getString("Logo"))));
                }
            }
            return new JSONObject().put("AppProducts", page.getJSONArray("Data")).put("Total", page.getInt("Total"))
                    .put("MainCategoires", categories(server, 0))
                    .put("SubCategoires", mainId == 0 ? new JSONArray() : categories(server, mainId))
                    .put("Brands", brands)
                    .put("SelectVehicle", vehicles.isEmpty() ? "" : InquiryActions.title(vehicles.get(0)));
        });

        server.on("GetSearchVehicle", request -> StubServer.page(InquiryActions.history(server, request.user()),
                request.intParam("pageIndex", 1), request.intParam("pageSize", 20)));
    }

    /** The products the shop index and the home tab show. */
    static JSONArray hotProducts(StubServer server) throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject product : InquiryActions.list(server.state, "products")) {
            if (product.optBoolean("Hot")) {
                products.put(product(server, product));
            }
        }
        return products;
    }

    /** The shop's products as the app's AppProducts: the price as text, the vehicles it fits by series. */
    private static JSONObject product(StubServer server, JSONObject product) throws JSONException {
        Set<String> series = new LinkedHashSet<>();
        JSONArray fits = product.getJSONArray("VehicleIds");
        for (int i = 0; i < fits.length(); i++) {
            JSONObject vehicle = InquiryActions.vehicle(server, fits.getString(i));
            if (vehicle != null) {
                series.add(vehicle.getString("SeriesName"));
            }
        }
        JSONObject supplier = InquiryActions.find(server.state, "suppliers", "Id", product.getInt("SupplierId"));
        return new JSONObject().put("Id", product.getInt("Id"))
                .put("Name", product.getString("Name"))
                .put("Pic", server.imageUrl(product.getString("Image")))
                .put("Url", "https://www.partsmall.example/appshop/ProductDetails.aspx?productId=" + product.getInt("Id"))
                .put("Price", String.format(Locale.ROOT, "%.2f", product.getDouble("Price")))
                .put("Unit", product.getString("Unit"))
                .put("SaleCounts", product.getInt("SaleCounts"))
                .put("PartNum", product.getString("PartNum"))
                .put("SupplierName", supplier == null ? "" : supplier.getString("Name"))
                .put("Vehicle", String.join("、", series));
    }

    /** The categories under the parent (0: the main ones), as the app's AppCategoires. */
    private static JSONArray categories(StubServer server, int parentId) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject category : InquiryActions.list(server.state, "productCategories")) {
            if (category.getInt("ParentId") == parentId) {
                String icon = server.imageUrl(category.getString("Icon"));
                data.put(new JSONObject().put("Id", category.getInt("CategoryId"))
                        .put("CategoryId", category.getInt("CategoryId"))
                        .put("Name", category.getString("Name"))
                        .put("IconUrl", icon)
                        .put("ImageUrl", icon));
            }
        }
        return data;
    }

    private static boolean fitsAny(JSONObject product, Set<String> vehicleIds) throws JSONException {
        JSONArray fits = product.getJSONArray("VehicleIds");
        for (int i = 0; i < fits.length(); i++) {
            if (vehicleIds.contains(fits.getString(i))) {
                return true;
            }
        }
        return false;
    }
}
