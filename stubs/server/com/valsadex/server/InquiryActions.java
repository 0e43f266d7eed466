/*
 * Part of the stand-in backend (see StubServer): the vehicle catalog and the user's inquiries -
 * choosing a vehicle (by VIN, by brand/series/model, from history), the parts of an inquiry
 * order, submitting it (accurate or quick), my enquiries and the suppliers' quotes.
 *
 * Seed data (seed.json) and state, for the areas that build on them:
 * - epcBrands   [{amBrandId, BrandName, Letter, Icon (picture name), Hot}]
 * - epcSeries   [{amSeriesId, amBrandId, Maker (the make shown above its series), amSeriesName}]
 * - epcVehicles [{amVehicleId, amSeriesId, amVehicleName, Year, VinPrefix}]. A VIN decodes to
 *   the vehicles whose VinPrefix (WMI + VDS, 8 characters) it starts with and whose model year
 *   its 10th character codes (A = 2010 ... K = 2019, L = 2020); see decodeVin.
 * - vehicleHistory [{UserId, VehicleId, VIN}]: vehicles the user chose, newest first.
 * - parts [{Id, StdPartName, Common (offered as a common part), Oes [{VehicleId, Oe, Price}]}]:
 *   standard part names with the OE number and 4S price for a vehicle.
 * - supplierPrices [{SupplierId (suppliers[].Id), PartName, Price, Type (quality: 原厂件,
 *   品牌件, 拆车件)}]: when an inquiry is submitted, each supplier quotes each part it lists here
 *   (for quality 不限, or the inquiry's quality).
 * - inquiryOrders [{OrderId (int), PricingOrderId (String, "" until saved), UserId,
 *   Type ("1" accurate, "2" quick), Status (0 being built, 1 draft, 2 waiting for quotes,
 *   3 quoted, 4 closed), Vehicle {VehicleId, VIN, BrandName, SeriesName, VehicleName, Year,
 *   IconUrl}, Parts [{itemId, stdPartName, oe, oeId, quantity, remark, partPrice}], Quality,
 *   OpenInvoice (0/1), Remark, Images [url], VinPic, SubmitDate,
 *   Quotes [{ReplyPricingId, SupplierId, PartName, Price, Type, Unit, Remark, Quantity}],
 *   SupplierId (optional: only this supplier quotes; absent or 0 = all)}].
 * Other areas create and submit inquiries with the public helpers newOrder, addPart and submit,
 * look vehicles up with vehicle(server, vehicleId), and read and extend the vehicle history with
 * history(server, user) and remember(state, user, vehicle).
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class InquiryActions {

    public static final int STATUS_BUILDING = 0;
    public static final int STATUS_DRAFT = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_QUOTED = 3;
    public static final int STATUS_CLOSED = 4;
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";

    static void register(StubServer server) {
        State state = server.state;

        server.on("GetAllEPCBrands", request -> {
            request.user();
            Map<String, JSONArray> groups = new TreeMap<>();
            for (JSONObject brand : list(state, "epcBrands")) {
                groups.computeIfAbsent(brand.getString("Letter"), k -> new JSONArray()).put(brand(server, brand));
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
                data.put(new JSONObject().put("Letters", group.getKey()).put("Brands", group.getValue()));
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetHotEPCBrands", request -> {
            request.user();
            JSONArray data = new JSONArray();
            for (JSONObject brand : list(state, "epcBrands")) {
                if (brand.optBoolean("Hot")) {
                    data.put(brand(server, brand));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetEPCSeries", request -> {
            request.user();
            String brandId = request.required("amBrandId", "请选择品牌");
            Map<String, JSONArray> makers = new LinkedHashMap<>();
            for (JSONObject series : list(state, "epcSeries")) {
                if (series.getString("amBrandId").equals(brandId)) {
                    makers.computeIfAbsent(series.getString("Maker"), k -> new JSONArray()).put(new JSONObject()
                            .put("amSeriesId", series.getString("amSeriesId"))
                            .put("amSeriesName", series.getString("amSeriesName")));
                }
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> maker : makers.entrySet()) {
                data.put(new JSONObject().put("BrandName", maker.getKey()).put("amBrandId", brandId)
                        .put("carSeries", maker.getValue()));
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetEPCVehicle", request -> {
            request.user();
            String seriesId = request.param("amSeriesId");
            String key = request.param("searchKey").trim();
            JSONArray data = new JSONArray();
            for (JSONObject vehicle : list(state, "epcVehicles")) {
                JSONObject series = find(state, "epcSeries", "amSeriesId", vehicle.getString("amSeriesId"));
                JSONObject brand = find(state, "epcBrands", "amBrandId", series.getString("amBrandId"));
                String text = brand.getString("BrandName") + series.getString("Maker") + series.getString("amSeriesName")
                        + vehicle.getString("amVehicleName");
                if (seriesId.isEmpty() ? !key.isEmpty() && text.contains(key) : seriesId.equals(series.getString("amSeriesId"))) {
                    data.put(simpleVehicle(state, vehicle.getString("amVehicleId")));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetVehicleResult", request -> {
            request.user();
            JSONArray data = new JSONArray();
            for (JSONObject vehicle : decodeVin(server, request.param("vin").trim())) {
                data.put(vehicle);
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetResultByVehicleId", request -> {
            request.user();
            JSONObject vehicle = vehicle(server, request.param("vehicleId"));
            if (vehicle == null) {
                throw new StubServer.Fail("未查询到该车型");
            }
            return new JSONObject().put("Data", vehicle);
        });

        server.on("GetHistoryVehicle", request -> new JSONObject().put("Data", history(server, request.user())));

        server.on("SelectVehicle", request -> {
            JSONObject user = request.user();
            JSONObject vehicle = vehicle(server, request.param("vehicleId"));
            if (vehicle == null) {
                throw new StubServer.Fail("请选择车型");
            }
            vehicle.put("VIN", request.param("vin").trim());
            JSONObject order = newOrder(server, user, "1", vehicle);
            remember(state, user, vehicle);
            return new JSONObject().put("orderId", String.valueOf(order.getInt("OrderId")));
        });

        server.on("GetSelectParts", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            return new JSONObject().put("SelectVehicle", order.getJSONObject("Vehicle")).put("Data", order.getJSONArray("Parts"));
        });

        server.on("GetCommonParts", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            JSONArray data = new JSONArray();
            for (JSONObject part : list(state, "parts")) {
                if (part.optBoolean("Common")) {
                    data.put(catalogPart(part, order));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.on("SearchPart", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            String key = request.required("serachKey", "请输入配件名称");
            // the typed name first (red in the app) unless a catalog part has exactly that name
            List<Object> data = new ArrayList<>();
            data.add(new JSONObject().put("stdPartName", key).put("oe", "").put("oeId", "0"));
            for (JSONObject part : list(state, "parts")) {
                if (part.getString("StdPartName").equals(key)) {
                    data.set(0, catalogPart(part, order));
                } else if (part.getString("StdPartName").contains(key)) {
                    data.add(catalogPart(part, order));
                }
            }
            return new JSONObject().put("Data", new JSONArray(data));
        });

        StubServer.Action addPart = request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            addPart(server, order, request.required("stdPartName", "请选择配件"), 1);
            return new JSONObject().put("Msg", "添加成功");
        };
        server.on("AddCommonPart", addPart);
        server.on("AddPart", addPart);

        server.on("DeletePart", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            JSONArray parts = order.getJSONArray("Parts");
            parts.remove(index(parts, request.intParam("itemId", -1)));
            return new JSONObject().put("Msg", "删除成功");
        });

        server.on("UpdatePartQuantity", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            int quantity = request.intParam("quantity", 0);
            if (quantity < 1) {
                throw new StubServer.Fail("数量至少为1");
            }
            JSONArray parts = order.getJSONArray("Parts");
            parts.getJSONObject(index(parts, request.intParam("itemId", -1))).put("quantity", quantity);
            return new JSONObject();
        });

        server.on("UpdatePartRemark", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            JSONArray parts = order.getJSONArray("Parts");
            parts.getJSONObject(index(parts, request.intParam("itemId", -1))).put("remark", request.param("remark").trim());
            return new JSONObject().put("Msg", "保存成功");
        });

        server.on("SavePricing", request -> {
            JSONObject order = order(state, request, request.param("orderId"));
            if (order.getInt("Status") >= STATUS_WAITING) {
                throw new StubServer.Fail("该询价已发布");
            }
            if (order.getJSONArray("Parts").length() == 0) {
                throw new StubServer.Fail("请选择配件");
            }
            order.put("Quality", request.required("type", "请选择品质类型"))
                    .put("OpenInvoice", "1".equals(request.param("openInvoice")) ? 1 : 0);
            if (!request.param("remark").isEmpty()) {
                order.put("Remark", request.param("remark"));
            }
            if (!request.param("img").isEmpty()) {
                order.put("Images", urls(request.param("img")));
            }
            if (!request.param("vinPic").isEmpty()) {
                order.put("VinPic", request.param("vinPic"));
            }
            boolean draft = request.intParam("orderstatus", 0) == STATUS_DRAFT;
            submit(server, order, draft ? STATUS_DRAFT : STATUS_WAITING);
            return new JSONObject().put("Msg", draft ? "保存成功" : "发布成功");
        });

        server.on("SaveInstrust", request -> {
            JSONObject user = request.user();
            String vehicleId = request.required("vehicleId", "请选择车型");
            String quality = request.required("type", "请选择品质类型");
            JSONObject known = vehicle(server, vehicleId);
            JSONObject vehicle = new JSONObject().put("VehicleId", vehicleId)
                    .put("VIN", request.param("vin"))
                    .put("BrandName", request.param("brandName"))
                    .put("SeriesName", request.param("seriesName"))
                    .put("VehicleName", request.param("vehicleName"))
                    .put("Year", request.param("year"))
                    .put("IconUrl", known == null ? "" : known.getString("IconUrl"));
            JSONObject order = newOrder(server, user, "2", vehicle)
                    .put("Quality", quality)
                    .put("Remark", request.param("remark"))
                    .put("Images", urls(request.param("img")))
                    .put("VinPic", request.param("vinPic"));
            submit(server, order, STATUS_WAITING);
            return new JSONObject().put("Msg", "询价成功");
        });

        server.on("GetAlertEnquire", request -> {
            JSONObject user = request.user();
            for (JSONObject order : orders(state, user)) {
                if (order.getInt("Status") == STATUS_DRAFT && order.getString("Type").equals("1")) {
                    return new JSONObject().put("IsAlert", true).put("Data", new JSONObject()
                            .put("PricingOrderId", order.getString("PricingOrderId"))
                            .put("OrderId", order.getInt("OrderId"))
                            .put("Vehicle", title(order.getJSONObject("Vehicle"))));
                }
            }
            return new JSONObject().put("IsAlert", false);
        });

        server.on("DeletePricingOrders", request -> {
            JSONObject order = enquiry(state, request, request.param("orderId"));
            synchronized (state) {
                JSONArray all = state.seed.getJSONArray("inquiryOrders");
                for (int i = 0; i < all.length(); i++) {
                    if (all.get(i) == order) {
                        all.remove(i);
                        break;
                    }
                }
            }
            return new JSONObject().put("Msg", "删除成功");
        });

        server.on("GetEnquireList", request -> {
            JSONObject user = request.user();
            int status = request.intParam("Status", STATUS_QUOTED);
            JSONArray all = new JSONArray();
            for (JSONObject order : orders(state, user)) {
                if (order.getInt("Status") == status) {
                    all.put(listItem(server, order));
                }
            }
            return StubServer.page(all, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
        });

        server.on("StopPricingOrders", request -> {
            JSONObject order = enquiry(state, request, request.param("orderId"));
            if (order.getInt("Status") == STATUS_CLOSED) {
                throw new StubServer.Fail("该询价已关闭");
            }
            order.put("Status", STATUS_CLOSED);
            return new JSONObject().put("Msg", "已取消询价");
        });

        server.on("RePubPricing", request -> {
            JSONObject old = enquiry(state, request, request.param("pricingOrderId"));
            JSONObject order = newOrder(server, request.user(), "1", new JSONObject(old.getJSONObject("Vehicle").toString()));
            JSONArray parts = old.getJSONArray("Parts");
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = addPart(server, order, parts.getJSONObject(i).getString("stdPartName"),
                        parts.getJSONObject(i).getInt("quantity"));
                part.put("remark", parts.getJSONObject(i).optString("remark"));
            }
            return submitModel(order.put("Quality", old.optString("Quality")).put("Remark", old.optString("Remark")));
        });

        server.on("RePubInstrust", request -> submitModel(enquiry(state, request, request.param("pricingOrderId"))));

        server.on("GetEnquireVehicle", request ->
                new JSONObject().put("Data", enquiry(state, request, request.param("PricingOrderId")).getJSONObject("Vehicle")));

        server.on("GetEnquireDetail", request -> {
            JSONObject order = enquiry(state, request, request.param("PricingOrderId"));
            Map<String, JSONArray> byPart = new LinkedHashMap<>();
            Map<Integer, JSONArray> bySupplier = new LinkedHashMap<>();
            JSONArray quotes = order.getJSONArray("Quotes");
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject quote = quotes.getJSONObject(i);
                JSONObject supplier = find(state, "suppliers", "Id", quote.getInt("SupplierId"));
                byPart.computeIfAbsent(quote.getString("PartName"), k -> new JSONArray()).put(new JSONObject(quote.toString())
                        .put("SupplierName", supplier.getString("Name"))
                        .put("SupplierLogo", server.imageUrl(supplier.optString("Logo"))));
                bySupplier.computeIfAbsent(supplier.getInt("Id"), k -> new JSONArray()).put(quote);
            }
            JSONArray parts = new JSONArray();
            for (Map.Entry<String, JSONArray> part : byPart.entrySet()) {
                parts.put(new JSONObject().put("GoodsName", part.getKey()).put("Suppliers", part.getValue()));
            }
            JSONArray suppliers = new JSONArray();
            for (Map.Entry<Integer, JSONArray> entry : bySupplier.entrySet()) {
                JSONObject supplier = find(state, "suppliers", "Id", entry.getKey());
                suppliers.put(new JSONObject().put("SupplierId", entry.getKey())
                        .put("SupplierName", supplier.getString("Name"))
                        .put("SupplierAddress", supplier.optString("Address"))
                        .put("PartList", entry.getValue()));
            }
            JSONArray myParts = new JSONArray();
            JSONArray requested = order.getJSONArray("Parts");
            for (int i = 0; i < requested.length(); i++) {
                myParts.put(new JSONObject().put("GoodsName", requested.getJSONObject(i).getString("stdPartName")));
            }
            return new JSONObject().put("Part", parts).put("Supplier", suppliers).put("MyParts", myParts);
        });

        server.on("UpdateReplyQuantity", request -> {
            JSONObject order = enquiry(state, request, request.param("orderId"));
            String[] ids = request.required("replayIds", "请选择配件").split(",");
            String[] nums = request.param("needNums").split(",");
            JSONArray quotes = order.getJSONArray("Quotes");
            for (int n = 0; n < ids.length; n++) {
                JSONObject quote = null;
                for (int i = 0; i < quotes.length(); i++) {
                    if (String.valueOf(quotes.getJSONObject(i).getInt("ReplyPricingId")).equals(ids[n].trim())) {
                        quote = quotes.getJSONObject(i);
                    }
                }
                if (quote == null) {
                    throw new StubServer.Fail("报价不存在");
                }
                quote.put("Quantity", n < nums.length ? Integer.parseInt(nums[n].trim()) : 1).put("Selected", true);
            }
            return new JSONObject();
        });
    }

    /** A catalog vehicle as the app's SimpleVehicleModel. */
    static JSONObject simpleVehicle(State state, String vehicleId) throws JSONException {
        JSONObject vehicle = find(state, "epcVehicles", "amVehicleId", vehicleId);
        JSONObject series = find(state, "epcSeries", "amSeriesId", vehicle.getString("amSeriesId"));
        JSONObject brand = find(state, "epcBrands", "amBrandId", series.getString("amBrandId"));
        return new JSONObject().put("amVehicleId", vehicleId)
                .put("amVehicleName", vehicle.getString("amVehicleName"))
                .put("amSeriesId", series.getString("amSeriesId"))
                .put("amSeriesName", series.getString("amSeriesName"))
                .put("amMainBrandName", brand.getString("BrandName"))
                .put("amBrandName", series.getString("Maker"))
                .put("amBrandId", brand.getString("amBrandId"));
    }

    /** The catalog vehicle as the app's InquiryVehicleModel (VIN ""), or null. */
    public static JSONObject vehicle(StubServer server, String vehicleId) throws JSONException {
        JSONObject vehicle = find(server.state, "epcVehicles", "amVehicleId", vehicleId);
        if (vehicle == null) {
            return null;
        }
        JSONObject series = find(server.state, "epcSeries", "amSeriesId", vehicle.getString("amSeriesId"));
        JSONObject brand = find(server.state, "epcBrands", "amBrandId", series.getString("amBrandId"));
        return new JSONObject().put("VehicleId", vehicleId)
                .put("VIN", "")
                .put("BrandName", brand.getString("BrandName"))
                .put("SeriesName", series.getString("amSeriesName"))
                .put("VehicleName", vehicle.getString("amVehicleName"))
                .put("Year", vehicle.getString("Year"))
                .put("IconUrl", server.imageUrl(brand.optString("Icon")));
    }

    /** The user's vehicle history, newest first, as InquiryVehicleModel objects. */
    public static JSONArray history(StubServer server, JSONObject user) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject entry : list(server.state, "vehicleHistory")) {
            JSONObject vehicle = vehicle(server, entry.getString("VehicleId"));
            if (entry.getString("UserId").equals(user.getString("UserId")) && vehicle != null) {
                data.put(vehicle.put("VIN", entry.optString("VIN")));
            }
        }
        return data;
    }

    /** Puts the vehicle (VehicleId, VIN) first in the user's vehicle history. */
    public static void remember(State state, JSONObject user, JSONObject vehicle) throws JSONException {
        synchronized (state) {
            JSONArray history = state.seed.getJSONArray("vehicleHistory");
            for (int i = history.length() - 1; i >= 0; i--) {
                JSONObject entry = history.getJSONObject(i);
                if (entry.getString("UserId").equals(user.getString("UserId"))
                        && entry.getString("VehicleId").equals(vehicle.getString("VehicleId"))
                        && entry.optString("VIN").equals(vehicle.getString("VIN"))) {
                    history.remove(i);
                }
            }
            List<Object> entries = new ArrayList<>();
            entries.add(new JSONObject().put("UserId", user.getString("UserId"))
                    .put("VehicleId", vehicle.getString("VehicleId")).put("VIN", vehicle.getString("VIN")));
            for (int i = 0; i < history.length(); i++) {
                entries.add(history.get(i));
            }
            state.seed.put("vehicleHistory", new JSONArray(entries));
        }
    }

    /** The catalog vehicles a VIN decodes to (VIN set), or Fail with the message the app shows. */
    public static List<JSONObject> decodeVin(StubServer server, String vin) throws StubServer.Fail, JSONException {
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            throw new StubServer.Fail("VIN码格式不正确");
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject vehicle : list(server.state, "epcVehicles")) {
            int year = Integer.parseInt(vehicle.getString("Year"));
            if (vin.startsWith(vehicle.getString("VinPrefix")) && YEAR_CODES.charAt((year - 2010) % 30) == vin.charAt(9)) {
                result.add(vehicle(server, vehicle.getString("amVehicleId")).put("VIN", vin));
            }
        }
        if (result.isEmpty()) {
            throw new StubServer.Fail("未查询到该VIN码对应的车型");
        }
        return result;
    }

    /** A new inquiry order of the user (Status 0) for the vehicle (as vehicle() gives it, VIN set). */
    public static JSONObject newOrder(StubServer server, JSONObject user, String type, JSONObject vehicle) throws JSONException {
        State state = server.state;
        JSONObject order = new JSONObject()
                .put("OrderId", state.nextId("lastInquiryOrderId"))
                .put("PricingOrderId", "")
                .put("UserId", user.getString("UserId"))
                .put("Type", type)
                .put("Status", STATUS_BUILDING)
                .put("Vehicle", vehicle)
                .put("Parts", new JSONArray())
                .put("Quality", "")
                .put("OpenInvoice", 0)
                .put("Remark", "")
                .put("Images", new JSONArray())
                .put("VinPic", "")
                .put("SubmitDate", "")
                .put("Quotes", new JSONArray());
        synchronized (state) {
            state.seed.getJSONArray("inquiryOrders").put(order);
        }
        return order;
    }

    /** Adds a part by its name, with the OE number and 4S price the catalog has for the order's vehicle. */
    public static JSONObject addPart(StubServer server, JSONObject order, String name, int quantity)
            throws StubServer.Fail, JSONException {
        JSONArray parts = order.getJSONArray("Parts");
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).getString("stdPartName").equals(name)) {
                throw new StubServer.Fail("该配件已添加");
            }
        }
        JSONObject catalog = find(server.state, "parts", "StdPartName", name);
        JSONObject part = catalog != null ? catalogPart(catalog, order)
                : new JSONObject().put("stdPartName", name).put("oe", "").put("oeId", "0").put("partPrice", JSONObject.NULL);
        part.put("itemId", server.state.nextId("lastInquiryItemId")).put("quantity", quantity).put("remark", "");
        parts.put(part);
        return part;
    }

    /**
     * Saves the order as a draft (STATUS_DRAFT) or publishes it (STATUS_WAITING): then each
     * supplier quotes each part it has in supplierPrices, and the order is STATUS_QUOTED when
     * any did.
     */
    public static void submit(StubServer server, JSONObject order, int status) throws JSONException {
        State state = server.state;
        if (order.getString("PricingOrderId").isEmpty()) {
            order.put("PricingOrderId", String.valueOf(state.nextId("lastPricingOrderId")));
        }
        order.put("Status", status)
                .put("SubmitDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        if (status != STATUS_WAITING) {
            return;
        }
        JSONArray parts = order.getJSONArray("Parts");
        JSONArray quotes = order.getJSONArray("Quotes");
        String quality = order.optString("Quality");
        for (JSONObject price : list(state, "supplierPrices")) {
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.getJSONObject(i);
                if (price.getString("PartName").equals(part.getString("stdPartName"))
                        && (quality.isEmpty() || quality.equals("不限") || quality.equals(price.getString("Type")))
                        && (order.optInt("SupplierId") == 0 || order.optInt("SupplierId") == price.getInt("SupplierId"))
                        && find(state, "suppliers", "Id", price.getInt("SupplierId")) != null) {
                    quotes.put(new JSONObject()
                            .put("ReplyPricingId", state.nextId("lastReplyPricingId"))
                            .put("SupplierId", price.getInt("SupplierId"))
                            .put("PartName", price.getString("PartName"))
                            .put("Price", StubServer.decimal(StubServer.decimalValue(price.get("Price"))))
                            .put("Type", price.getString("Type"))
                            .put("Unit", "件")
                            .put("Remark", price.optString("Remark"))
                            .put("Quantity", part.getInt("quantity")));
                }
            }
        }
        if (quotes.length() > 0) {
            order.put("Status", STATUS_QUOTED);
        }
    }

    /** A catalog part as the app's InquiryPartModel, with the OE and price for the order's vehicle. */
    static JSONObject catalogPart(JSONObject part, JSONObject order) throws JSONException {
        JSONObject result = new JSONObject().put("stdPartName", part.getString("StdPartName"))
                .put("oeId", String.valueOf(part.getInt("Id"))).put("oe", "").put("partPrice", JSONObject.NULL);
        JSONArray oes = part.optJSONArray("Oes");
        for (int i = 0; oes != null && i < oes.length(); i++) {
            JSONObject oe = oes.getJSONObject(i);
            if (oe.getString("VehicleId").equals(order.getJSONObject("Vehicle").optString("VehicleId"))) {
                result.put("oe", oe.getString("Oe")).put("partPrice", StubServer.decimal(StubServer.decimalValue(oe.get("Price"))));
            }
        }
        return result;
    }

    private static JSONObject brand(StubServer server, JSONObject brand) throws JSONException {
        return new JSONObject().put("amBrandId", brand.getString("amBrandId"))
                .put("BrandName", brand.getString("BrandName"))
                .put("IconUrl", server.imageUrl(brand.optString("Icon")));
    }

    static String title(JSONObject vehicle) {
        return (vehicle.optString("BrandName") + " " + vehicle.optString("SeriesName") + " "
                + vehicle.optString("VehicleName")).trim();
    }

    private static JSONObject listItem(StubServer server, JSONObject order) throws JSONException {
        JSONObject vehicle = order.getJSONObject("Vehicle");
        StringBuilder title = new StringBuilder();
        JSONArray parts = order.getJSONArray("Parts");
        for (int i = 0; i < parts.length(); i++) {
            title.append(i == 0 ? "" : "、").append(parts.getJSONObject(i).getString("stdPartName"));
        }
        if (order.getString("Type").equals("2")) {
            title.append("快速询价（").append(order.optString("Quality")).append("）");
        }
        java.util.Set<Integer> suppliers = new java.util.HashSet<>();
        JSONArray quotes = order.getJSONArray("Quotes");
        for (int i = 0; i < quotes.length(); i++) {
            suppliers.add(quotes.getJSONObject(i).getInt("SupplierId"));
        }
        return new JSONObject().put("PricingOrderId", order.getString("PricingOrderId"))
                .put("Type", order.getString("Type"))
                .put("SupplierCount", String.valueOf(suppliers.size()))
                .put("SubmitDate", order.getString("SubmitDate"))
                .put("BrandName", vehicle.optString("BrandName"))
                .put("Title", title.toString())
                .put("BrandImage", vehicle.optString("IconUrl"))
                .put("CarStyleName", (vehicle.optString("SeriesName") + " " + vehicle.optString("VehicleName")).trim())
                .put("Status", String.valueOf(order.getInt("Status")));
    }

    /** The answer of RePubPricing / RePubInstrust: the app's SubmitInquiryModel. */
    private static JSONObject submitModel(JSONObject order) throws JSONException {
        JSONObject vehicle = order.getJSONObject("Vehicle");
        // The model's images setter takes objects only (BaseModel), so pictures start afresh.
        return new JSONObject()
                .put("orderId", order.getInt("OrderId"))
                .put("type", order.optString("Quality"))
                .put("images", new JSONArray())
                .put("remark", order.optString("Remark"))
                .put("openInvoice", order.optInt("OpenInvoice"))
                .put("VehicleId", vehicle.optString("VehicleId"))
                .put("vin", vehicle.optString("VIN"))
                .put("BrandName", vehicle.optString("BrandName"))
                .put("SeriesName", vehicle.optString("SeriesName"))
                .put("VehicleName", vehicle.optString("VehicleName"));
    }

    private static JSONArray urls(String joined) {
        JSONArray urls = new JSONArray();
        for (String url : joined.split(",")) {
            if (!url.trim().isEmpty()) {
                urls.put(url.trim());
            }
        }
        return urls;
    }

    /** The user's inquiry order by its OrderId. */
    static JSONObject order(State state, StubServer.Request request, String orderId) throws StubServer.Fail, JSONException {
        JSONObject user = request.user();
        for (JSONObject order : orders(state, user)) {
            if (String.valueOf(order.getInt("OrderId")).equals(orderId.trim())) {
                return order;
            }
        }
        throw new StubServer.Fail("询价单不存在");
    }

    /** The user's saved enquiry by its PricingOrderId. */
    private static JSONObject enquiry(State state, StubServer.Request request, String pricingOrderId) throws StubServer.Fail, JSONException {
        JSONObject user = request.user();
        for (JSONObject order : orders(state, user)) {
            if (!order.getString("PricingOrderId").isEmpty() && order.getString("PricingOrderId").equals(pricingOrderId.trim())) {
                return order;
            }
        }
        throw new StubServer.Fail("询价单不存在");
    }

    /** The user's orders, newest first. */
    private static List<JSONObject> orders(State state, JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject order : list(state, "inquiryOrders")) {
            if (order.getString("UserId").equals(user.getString("UserId"))) {
                result.add(0, order);
            }
        }
        return result;
    }

    static int index(JSONArray parts, int itemId) throws StubServer.Fail, JSONException {
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).getInt("itemId") == itemId) {
                return i;
            }
        }
        throw new StubServer.Fail("配件不存在");
    }

    static List<JSONObject> list(State state, String key) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        synchronized (state) {
            JSONArray array = state.seed.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getJSONObject(i));
            }
        }
        return result;
    }

    static JSONObject find(State state, String key, String field, Object value) throws JSONException {
        for (JSONObject item : list(state, key)) {
            if (String.valueOf(item.opt(field)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }
}
