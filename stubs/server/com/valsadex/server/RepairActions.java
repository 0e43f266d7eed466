/*
 * Part of the stand-in backend (see StubServer): repair records of the workshop's customers' cars -
 * the vehicles (picked from the catalog's brands, series, years and models, or by VIN), their
 * repair records with parts and photos, and asking suppliers for quotes on a record, which makes
 * an inquiry order of InquiryActions (so it shows in my enquiries).
 *
 * Seed data (seed.json) and state:
 * - repairVehicles [{Id, UserId, BrandId (epcBrands amBrandId as a number), BrandName, SeriesName,
 *   Year, VehicleId (the catalog's amVehicleId, "" when unknown), Vin, VinUrl, Model, License,
 *   Contact, Cellphone, DrivingLicenseUrl (URL or picture name), CreateTime}]
 * - repairRecords [{Id, VehicleId (repairVehicles Id), CreateTime, Status (待询价 / 已询价),
 *   Mileage, Des, Images [URL or picture name], RepairFees, LaborFees,
 *   Items [{Id, GoodsName, Quantity, IsReadonly (true once asked for quotes)}]}]
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

class RepairActions {

    private static final String NEW = "待询价";
    private static final String INQUIRED = "已询价";

    static void register(StubServer server) {
        State state = server.state;

        server.on("GetCarBrands", request -> {
            request.user();
            List<JSONObject> brands = InquiryActions.list(state, "epcBrands");
            brands.sort((a, b) -> a.optString("Letter").compareTo(b.optString("Letter")));
            JSONArray data = new JSONArray();
            for (JSONObject brand : brands) {
                data.put(new JSONObject().put("Id", Integer.parseInt(brand.getString("amBrandId")))
                        .put("Name", brand.getString("BrandName"))
                        .put("ImageUrl", server.imageUrl(brand.optString("Icon")))
                        .put("Introduction", ""));
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetCarSeries", request -> {
            request.user();
            String brandId = request.required("brandId", "请选择品牌");
            JSONArray data = new JSONArray();
            for (JSONObject series : InquiryActions.list(state, "epcSeries")) {
                if (series.getString("amBrandId").equals(brandId)) {
                    data.put(item(series.getString("amSeriesId"), series.getString("amSeriesName")));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetCarYears", request -> {
            request.user();
            String seriesId = request.required("seriesId", "请选择车系");
            TreeSet<String> years = new TreeSet<>();
            for (JSONObject vehicle : InquiryActions.list(state, "epcVehicles")) {
                if (vehicle.getString("amSeriesId").equals(seriesId)) {
                    years.add(vehicle.getString("Year"));
                }
            }
            JSONArray data = new JSONArray();
            for (String year : years.descendingSet()) {
                data.put(item(year, year));
            }
            return new JSONObject().put("Data", data);
        });

        server.on("GetCarStyles", request -> {
            request.user();
            String seriesId = request.required("seriesId", "请选择车系");
            String year = request.required("year", "请选择年款");
            JSONArray data = new JSONArray();
            for (JSONObject vehicle : InquiryActions.list(state, "epcVehicles")) {
                if (vehicle.getString("amSeriesId").equals(seriesId) && vehicle.getString("Year").equals(year)) {
                    data.put(item(vehicle.getString("amVehicleId"), vehicle.getString("amVehicleName")));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.on("BindPricing", request -> {
            JSONObject user = request.user();
            return new JSONObject().put("UserId", user.getString("UserId")).put("UserName", user.getString("UserName"));
        });

        server.on("GetVehicleList", request -> {
            JSONObject user = request.user();
            String key = request.param("key").trim();
            JSONArray all = new JSONArray();
            for (JSONObject vehicle : vehicles(state, user)) {
                String text = vehicle.optString("License") + vehicle.optString("Contact") + vehicle.optString("Cellphone")
                        + vehicle.optString("Model");
                if (text.contains(key)) {
                    all.put(vehicleJson(server, vehicle));
                }
            }
            return StubServer.page(all, request.intParam("page", 1), request.intParam("size", 20));
        });

        server.on("GetVehicleInfo", request -> {
            JSONObject vehicle = vehicle(state, request, request.param("Id"));
            List<Object> records = new ArrayList<>();
            for (JSONObject record : InquiryActions.list(state, "repairRecords")) {
                if (record.getInt("VehicleId") == vehicle.getInt("Id")) {
                    records.add(0, recordJson(server, record));
                }
            }
            return new JSONObject().put("Data", vehicleJson(server, vehicle).put("RecordData", new JSONArray(records)));
        });

        server.on("EditVehicleInfo", request -> {
            JSONObject vehicle = vehicle(state, request, request.param("VehicleId"));
            String contact = request.required("Contact", "请输入联系人");
            vehicle.put("Contact", contact).put("Cellphone", cellphone(request.param("Cellphone")));
            return new JSONObject().put("Msg", "保存成功");
        });

        server.on("SaveVehicleInfo", request -> {
            JSONObject user = request.user();
            JSONObject info = new JSONObject(request.required("vehicleInfo", "请填写车辆信息"));
            if (info.optInt("BrandId") == 0) {
                throw new StubServer.Fail("请选择品牌");
            }
            if (info.optString("Contact").trim().isEmpty()) {
                throw new StubServer.Fail("请输入联系人");
            }
            JSONObject vehicle = new JSONObject()
                    .put("Id", state.nextId("lastRepairVehicleId"))
                    .put("UserId", user.getString("UserId"))
                    .put("BrandId", info.getInt("BrandId"))
                    .put("BrandName", info.optString("BrandName"))
                    .put("SeriesName", info.optString("seriesName"))
                    .put("Year", info.optString("year"))
                    .put("VehicleId", "")
                    .put("Vin", info.optString("Vin").trim())
                    .put("VinUrl", info.optString("VinUrl"))
                    .put("Model", info.optString("styleName").trim())
                    .put("License", info.optString("License").trim())
                    .put("Contact", info.getString("Contact").trim())
                    .put("Cellphone", cellphone(info.optString("Cellphone")))
                    .put("DrivingLicenseUrl", info.optString("DrivingLicenseUrl"))
                    .put("CreateTime", MemberActions.now());
            matchCatalog(server, vehicle);
            JSONObject record = newRecord(state, vehicle, request.param("recordInfo"), request.param("recordItems"));
            synchronized (state) {
                state.seed.getJSONArray("repairVehicles").put(vehicle);
                state.seed.getJSONArray("repairRecords").put(record);
            }
            return new JSONObject().put("Msg", "保存成功").put("Data", new JSONObject().put("recordId", record.getInt("Id")));
        });

        server.on("SaveVehicleRecordInfo", request -> {
            JSONObject vehicle = vehicle(state, request, request.param("VehicleId"));
            JSONObject record = newRecord(state, vehicle, request.param("RecordInfo"), request.param("RecordItems"));
            synchronized (state) {
                state.seed.getJSONArray("repairRecords").put(record);
            }
            return new JSONObject().put("Msg", "保存成功").put("Data", new JSONObject().put("recordId", record.getInt("Id")));
        });

        server.on("GetVehicleRecordInfo", request ->
                new JSONObject().put("Data", recordJson(server, record(state, request, request.param("Id")))));

        server.on("EditVehicleRecordInfo", request -> {
            JSONObject record = record(state, request, request.param("recordId"));
            JSONArray old = record.getJSONArray("Items");
            setRecordInfo(record, request.param("RecordInfo"));
            JSONArray items = new JSONArray();
            JSONArray sent = array(request.param("RecordItems"));
            for (int i = 0; i < sent.length(); i++) {
                String name = sent.getJSONObject(i).optString("GoodsName").trim();
                JSONObject kept = i < old.length() ? old.getJSONObject(i) : null;
                if (kept == null) {
                    items.put(newItem(state, name, 1));
                } else {
                    // an item asked for quotes keeps its name
                    items.put(kept.optBoolean("IsReadonly") ? kept : kept.put("GoodsName", name));
                }
            }
            record.put("Items", items);
            return new JSONObject().put("Msg", "保存成功");
        });

        server.on("BindVehiclePricing", request -> {
            JSONObject record = record(state, request, request.param("Id"));
            JSONArray suppliers = new JSONArray();
            for (JSONObject supplier : InquiryActions.list(state, "suppliers")) {
                suppliers.put(new JSONObject().put("UserId", String.valueOf(supplier.getInt("Id")))
                        .put("UserName", supplier.getString("Name")));
            }
            return new JSONObject().put("Data", new JSONObject().put("RecordItems", record.getJSONArray("Items"))
                    .put("supplierList", suppliers).put("HasSupplier", false));
        });

        server.on("SubmitVehiclePricing", request -> {
            JSONObject user = request.user();
            JSONObject record = record(state, request, request.param("Id"));
            JSONArray picked = array(request.param("RecordItems"));
            if (picked.length() == 0) {
                throw new StubServer.Fail("请选择询价配件");
            }
            int supplierId = 0;
            if ("true".equals(request.param("IsSingleSupplier"))) {
                supplierId = request.intParam("SupplierId", 0);
                if (InquiryActions.find(state, "suppliers", "Id", supplierId) == null) {
                    throw new StubServer.Fail("请选择供应商");
                }
            }
            JSONObject vehicle = InquiryActions.find(state, "repairVehicles", "Id", record.getInt("VehicleId"));
            JSONObject order = InquiryActions.newOrder(server, user, "1", inquiryVehicle(server, vehicle))
                    .put("Quality", request.param("SourceType").isEmpty() ? "不限" : request.param("SourceType"))
                    .put("Remark", request.param("Remark"))
                    .put("Images", new JSONArray(record.getJSONArray("Images").toString()))
                    .put("SupplierId", supplierId);
            JSONArray items = record.getJSONArray("Items");
            for (int i = 0; i < picked.length(); i++) {
                JSONObject part = picked.getJSONObject(i);
                InquiryActions.addPart(server, order, part.getString("GoodsName"), Math.max(1, part.optInt("Quantity", 1)));
                for (int j = 0; j < items.length(); j++) {
                    if (items.getJSONObject(j).getInt("Id") == part.optInt("Id")) {
                        items.getJSONObject(j).put("IsReadonly", true);
                    }
                }
            }
            InquiryActions.submit(server, order, InquiryActions.STATUS_WAITING);
            record.put("Status", INQUIRED);
            return new JSONObject().put("Msg", "询价成功");
        });
    }

    /** A valid mobile number, or Fail with the add-car form's message. */
    private static String cellphone(String value) throws StubServer.Fail {
        if (!value.trim().matches("1[3-9][0-9]{9}")) {
            throw new StubServer.Fail("请输入有效的联系电话");
        }
        return value.trim();
    }

    /** Sets the catalog vehicle (VehicleId) from the picked series, year and model, or from the VIN. */
    private static void matchCatalog(StubServer server, JSONObject vehicle) throws JSONException {
        for (JSONObject candidate : InquiryActions.list(server.state, "epcVehicles")) {
            JSONObject known = InquiryActions.vehicle(server, candidate.getString("amVehicleId"));
            if (known.getString("SeriesName").equals(vehicle.getString("SeriesName"))
                    && known.getString("Year").equals(vehicle.getString("Year"))
                    && vehicle.getString("Model").endsWith(known.getString("VehicleName"))) {
                vehicle.put("VehicleId", known.getString("VehicleId"));
                return;
            }
        }
        if (vehicle.getString("Vin").isEmpty()) {
            return;
        }
        try {
            JSONObject known = InquiryActions.decodeVin(server, vehicle.getString("Vin")).get(0);
            vehicle.put("VehicleId", known.getString("VehicleId"));
            if (vehicle.getString("SeriesName").isEmpty()) {
                vehicle.put("SeriesName", known.getString("SeriesName")).put("Year", known.getString("Year"))
                        .put("Model", known.getString("BrandName") + " " + known.getString("SeriesName") + " "
                                + known.getString("VehicleName"));
            }
        } catch (StubServer.Fail unknownVin) {
            // a VIN the catalog does not know: the vehicle keeps what the form gave
        }
    }

    /** The vehicle of an inquiry order (InquiryActions' Vehicle) for a repair vehicle. */
    private static JSONObject inquiryVehicle(StubServer server, JSONObject vehicle) throws JSONException {
        JSONObject known = InquiryActions.vehicle(server, vehicle.getString("VehicleId"));
        if (known != null) {
            return known.put("VIN", vehicle.getString("Vin"));
        }
        return new JSONObject().put("VehicleId", "")
                .put("VIN", vehicle.getString("Vin"))
                .put("BrandName", vehicle.getString("BrandName"))
                .put("SeriesName", vehicle.getString("SeriesName"))
                .put("VehicleName", vehicle.getString("Model"))
                .put("Year", vehicle.getString("Year"))
                .put("IconUrl", brandImage(server, vehicle));
    }

    private static JSONObject newRecord(State state, JSONObject vehicle, String recordInfo, String recordItems)
            throws StubServer.Fail, JSONException {
        JSONObject record = new JSONObject()
                .put("Id", state.nextId("lastRepairRecordId"))
                .put("VehicleId", vehicle.getInt("Id"))
                .put("CreateTime", MemberActions.now())
                .put("Status", NEW)
                .put("RepairFees", 0)
                .put("LaborFees", 0);
        setRecordInfo(record, recordInfo);
        if (record.getJSONArray("Images").length() == 0) {
            throw new StubServer.Fail("请上传车辆照片");
        }
        JSONArray items = new JSONArray();
        JSONArray sent = array(recordItems);
        for (int i = 0; i < sent.length(); i++) {
            items.put(newItem(state, sent.getJSONObject(i).optString("GoodsName").trim(), 1));
        }
        return record.put("Items", items);
    }

    /** Mileage, Des and the photos (ImageUrl, ImageUrl2 .. ImageUrl5) of the form's one-entry array. */
    private static void setRecordInfo(JSONObject record, String recordInfo) throws JSONException {
        JSONArray array = array(recordInfo);
        JSONObject info = array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
        double mileage = 0;
        try {
            mileage = Double.parseDouble(info.optString("Mileage").trim());
        } catch (NumberFormatException notGiven) {
            // no mileage typed
        }
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            String url = info.optString("ImageUrl" + (i == 1 ? "" : i));
            if (!url.isEmpty()) {
                images.put(url);
            }
        }
        record.put("Mileage", mileage).put("Des", info.optString("Des")).put("Images", images);
    }

    private static JSONObject newItem(State state, String name, int quantity) throws JSONException {
        return new JSONObject().put("Id", state.nextId("lastRepairItemId")).put("GoodsName", name)
                .put("Quantity", quantity).put("IsReadonly", false);
    }

    /** A vehicle as the app's VehicleModel. */
    private static JSONObject vehicleJson(StubServer server, JSONObject vehicle) throws JSONException {
        return new JSONObject().put("Id", vehicle.getInt("Id"))
                .put("Model", vehicle.optString("Model"))
                .put("License", vehicle.optString("License"))
                .put("BrandImage", brandImage(server, vehicle))
                .put("DrivingLicenseUrl", picture(server, vehicle.optString("DrivingLicenseUrl")))
                .put("Contact", vehicle.optString("Contact"))
                .put("Cellphone", vehicle.optString("Cellphone"));
    }

    /** A record as the app's RecordData (all five image fields, "" when absent). */
    private static JSONObject recordJson(StubServer server, JSONObject record) throws JSONException {
        JSONObject json = new JSONObject().put("Id", record.getInt("Id"))
                .put("CreateTime", record.getString("CreateTime"))
                .put("Status", record.getString("Status"))
                .put("VehicleId", record.getInt("VehicleId"))
                .put("Mileage", StubServer.decimal(StubServer.decimalValue(record.get("Mileage"))))
                .put("RepairFees", record.optInt("RepairFees"))
                .put("LaborFees", record.optInt("LaborFees"))
                .put("Des", record.optString("Des"))
                .put("RecordItemData", record.getJSONArray("Items"));
        JSONArray images = record.getJSONArray("Images");
        for (int i = 0; i < 5; i++) {
            json.put("ImageUrl" + (i == 0 ? "" : i + 1), i < images.length() ? picture(server, images.getString(i)) : "");
        }
        return json;
    }

    private static String brandImage(StubServer server, JSONObject vehicle) throws JSONException {
        JSONObject brand = InquiryActions.find(server.state, "epcBrands", "amBrandId", vehicle.optInt("BrandId"));
        return brand == null ? "" : server.imageUrl(brand.optString("Icon"));
    }

    /** An uploaded picture's URL as it is, a seeded picture name as its placeholder URL. */
    private static String picture(StubServer server, String value) {
        return value.startsWith("http") ? value : server.imageUrl(value);
    }

    private static JSONObject item(String id, String name) throws JSONException {
        return new JSONObject().put("Id", id).put("Name", name);
    }

    private static JSONArray array(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException notAnArray) {
            return new JSONArray();
        }
    }

    /** The user's vehicles, newest first. */
    private static List<JSONObject> vehicles(State state, JSONObject user) throws JSONException {
        List<JSONObject> result = MemberActions.owned(state, "repairVehicles", user);
        Collections.reverse(result);
        return result;
    }

    private static JSONObject vehicle(State state, StubServer.Request request, String id) throws StubServer.Fail, JSONException {
        for (JSONObject vehicle : vehicles(state, request.user())) {
            if (String.valueOf(vehicle.getInt("Id")).equals(id.trim())) {
                return vehicle;
            }
        }
        throw new StubServer.Fail("车辆不存在");
    }

    private static JSONObject record(State state, StubServer.Request request, String id) throws StubServer.Fail, JSONException {
        JSONObject record = InquiryActions.find(state, "repairRecords", "Id", id.trim());
        if (record == null) {
            throw new StubServer.Fail("维修记录不存在");
        }
        vehicle(state, request, String.valueOf(record.getInt("VehicleId")));
        return record;
    }
}
