/*
 * Part of the stand-in backend (see StubServer): the look-ups on InquiryActions' vehicle catalog -
 * EPC (the part-group tree, a group's diagrams and the parts on each), collision parts by the hit
 * positions and how hard they were hit, OE numbers with the vehicles they fit, a part's detail with
 * its 4S and regional market prices, the VIN decoder - the EPC, collision and OE search histories,
 * and the /api/CollisionPart calls that put looked-up parts into an inquiry order.
 *
 * Seed data (seed.json), besides InquiryActions' catalog:
 * - parts[] also carry Picture (a picture name), OeName (the maker's name of the part), Remark.
 * - epcPartGroups [{Id, Name, ParentId ("0" at the top)}]: the part-group tree.
 * - epcDiagrams [{PicNo, PartGroupId (a leaf group), VehicleId, Name, Picture, Parts [{PartId
 *   (parts[].Id), OrderNo (its number on the diagram), PartNum (how many the vehicle has)}]}].
 * - collisionParts [{Position (the app's collision positions: front, frontLeft, back, ...), Level,
 *   PartId, PartNum}]: a part to renew when the position is hit at Level or worse
 *   (scratch < light < medium < heavy).
 * - marketPriceRates {Hb, Hn, Hd, Xb, Db}: a region's market price is the 4S price times its rate.
 * - vehicleAttributes [{VehicleId, Attributes [{Name, Value}]}]: what the VIN decoder lists after
 *   the vehicle and the VIN's own codes.
 * - lookupHistory [{UserId, Kind ("epc" or "collision"), VehicleId, VIN}] and
 *   oeSearches [{UserId, Oe, Name}]: the search histories, newest first.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LookupActions {

    private static final List<String> LEVELS = Arrays.asList("scratch", "light", "medium", "heavy");
    private static final String[] REGIONS = {"Hb", "Hn", "Hd", "Xb", "Db"};

    static void register(StubServer server) {
        State state = server.state;
        history(server, "epc", "/api/EPCSearch/getEPCSearch", "/api/EPCSearch/deleteEPCSearch");
        history(server, "collision", "/api/CollisionPart/getCollisionSearch", "/api/CollisionPart/deleteCollisionSearch");

        server.onApi("/api/EPCSearch/getPartGroup", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            remember(state, request.user(), "epc", order, request.param("vin"));
            return new JSONObject().put("Data", groups(state, "0"));
        });

        server.onApi("/api/EPCSearch/getPartGroupUrl", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            String group = request.required("partGroupId", "请选择配件组");
            JSONArray data = new JSONArray();
            for (JSONObject diagram : InquiryActions.list(state, "epcDiagrams")) {
                if (diagram.getString("PartGroupId").equals(group) && diagram.getString("VehicleId").equals(vehicleId(order))) {
                    data.put(new JSONObject().put("picNo", diagram.getString("PicNo"))
                            .put("picUrl", server.imageUrl(diagram.getString("Picture")))
                            .put("picName", diagram.getString("Name")));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi("/api/EPCSearch/getPartByPicNo", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            JSONObject diagram = InquiryActions.find(state, "epcDiagrams", "PicNo", request.param("oePicNo").trim());
            if (diagram == null || !diagram.getString("VehicleId").equals(vehicleId(order))) {
                throw new StubServer.Fail("配件图不存在");
            }
            JSONArray data = new JSONArray();
            JSONArray parts = diagram.getJSONArray("Parts");
            for (int i = 0; i < parts.length(); i++) {
                data.put(orderPart(server, order, parts.getJSONObject(i)));
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi("/api/CollisionPart/GetCollisionPart", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            String[] positions = request.param("collisionPositionCodes").split(",");
            String[] levels = request.param("collisionStateCodes").split(",");
            if (positions[0].trim().isEmpty()) {
                throw new StubServer.Fail("请选择碰撞部位");
            }
            remember(state, request.user(), "collision", order, "");
            Map<Integer, JSONObject> found = new LinkedHashMap<>();
            for (JSONObject entry : InquiryActions.list(state, "collisionParts")) {
                for (int i = 0; i < positions.length && i < levels.length; i++) {
                    if (entry.getString("Position").equals(positions[i].trim())
                            && LEVELS.indexOf(entry.getString("Level")) <= LEVELS.indexOf(levels[i].trim())) {
                        found.putIfAbsent(entry.getInt("PartId"), entry);
                    }
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject entry : found.values()) {
                data.put(orderPart(server, order, entry));
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi("/api/CollisionPart/GetSelectParts", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            JSONArray parts = new JSONArray();
            JSONArray stored = order.getJSONArray("Parts");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject part = new JSONObject(stored.getJSONObject(i).toString());
                parts.put(part.put("partNum", part.optString("partNum", "1")));
            }
            return new JSONObject().put("SelectVehicle", order.getJSONObject("Vehicle")).put("Data", parts);
        });

        server.onApi("/api/CollisionPart/AddPart", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            String name = request.required("stdPartName", "请选择配件");
            JSONObject part = InquiryActions.addPart(server, order, name, Math.max(1, request.intParam("quantity", 1)));
            JSONObject catalog = InquiryActions.find(state, "parts", "StdPartName", name);
            part.put("partNum", request.param("quantity")).put("partRemark", request.param("partRemark"))
                    .put("oeName", catalog == null ? "" : catalog.optString("OeName"));
            return new JSONObject().put("Msg", "添加成功");
        });

        server.onApi("/api/CollisionPart/DeletePart", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            JSONArray parts = order.getJSONArray("Parts");
            parts.remove(InquiryActions.index(parts, request.intParam("", -1)));
            return new JSONObject().put("Msg", "删除成功");
        });

        server.onApi("/api/CollisionPart/getCollisionPartDetail", request -> {
            JSONObject order = InquiryActions.order(state, request, request.param("orderId"));
            JSONObject part = InquiryActions.find(state, "parts", "Id", request.param("oeId").trim());
            if (part == null) {
                throw new StubServer.Fail("暂无该配件的详情");
            }
            JSONObject detail = detail(server, part, vehicleId(order));
            JSONObject added = inOrder(order, part.getString("StdPartName"));
            detail.put("IsSelect", added != null).put("ItemId", added == null ? 0 : added.getInt("itemId"));
            return new JSONObject().put("Data", detail);
        });

        server.onApi("/api/OESearch/getOEPartDetail", request -> {
            request.user();
            JSONObject part = InquiryActions.find(state, "parts", "Id", request.param("oeId").trim());
            if (part == null) {
                throw new StubServer.Fail("暂无该配件的详情");
            }
            return new JSONObject().put("Data", detail(server, part, request.param("amVehicleId").trim()));
        });

        server.onApi("/api/OESearch/getOESearch", request -> {
            JSONObject user = request.user();
            JSONArray data = new JSONArray();
            for (JSONObject entry : InquiryActions.list(state, "oeSearches")) {
                if (entry.getString("UserId").equals(user.getString("UserId"))) {
                    data.put(new JSONObject().put("oe", entry.getString("Oe")).put("Name", entry.getString("Name")));
                }
            }
            return new JSONObject().put("Data", data);
        });

        server.onApi("/api/OESearch/deleteOESearch", request -> {
            removeAll(state, "oeSearches", request.user(), null);
            return new JSONObject().put("Msg", "已清空");
        });

        server.onApi("/api/OESearch/getOEResult", request -> {
            JSONObject user = request.user();
            String oe = request.required("oe", "请输入OEM号");
            String key = normalized(oe);
            JSONArray data = new JSONArray();
            for (JSONObject part : InquiryActions.list(state, "parts")) {
                Map<String, JSONArray> vehiclesByOe = new LinkedHashMap<>();
                JSONArray oes = part.getJSONArray("Oes");
                for (int i = 0; i < oes.length(); i++) {
                    JSONObject entry = oes.getJSONObject(i);
                    if (normalized(entry.getString("Oe")).contains(key)) {
                        vehiclesByOe.computeIfAbsent(entry.getString("Oe"), k -> new JSONArray())
                                .put(InquiryActions.simpleVehicle(state, entry.getString("VehicleId")));
                    }
                }
                for (Map.Entry<String, JSONArray> found : vehiclesByOe.entrySet()) {
                    data.put(oePart(server, part, found.getKey(), found.getValue()));
                }
            }
            synchronized (state) {
                removeAll(state, "oeSearches", user, oe);
                List<Object> entries = new ArrayList<>();
                entries.add(new JSONObject().put("UserId", user.getString("UserId")).put("Oe", oe)
                        .put("Name", data.length() == 0 ? "" : data.getJSONObject(0).getString("stdPartName")));
                entries.addAll(InquiryActions.list(state, "oeSearches"));
                state.seed.put("oeSearches", new JSONArray(entries));
            }
            return new JSONObject().put("Data", data);
        });

        server.on("getvins", request -> {
            request.user();
            String vin = request.param("LevelID").trim();
            JSONObject vehicle = InquiryActions.decodeVin(server, vin).get(0);
            JSONArray list = new JSONArray();
            attribute(list, "品牌", vehicle.getString("BrandName"));
            attribute(list, "车系", vehicle.getString("SeriesName"));
            attribute(list, "车型", vehicle.getString("VehicleName"));
            attribute(list, "年款", vehicle.getString("Year"));
            attribute(list, "制造商代码", vin.substring(0, 3));
            attribute(list, "车辆特征代码", vin.substring(3, 8));
            attribute(list, "校验位", vin.substring(8, 9));
            attribute(list, "装配厂代码", vin.substring(10, 11));
            attribute(list, "生产序号", vin.substring(11));
            JSONObject known = InquiryActions.find(state, "vehicleAttributes", "VehicleId", vehicle.getString("VehicleId"));
            JSONArray more = known == null ? new JSONArray() : known.getJSONArray("Attributes");
            for (int i = 0; i < more.length(); i++) {
                list.put(more.getJSONObject(i));
            }
            return new JSONObject().put("VinList", list);
        });
    }

    /** The EPC or collision search history of the user: listing and clearing. */
    private static void history(StubServer server, String kind, String listPath, String deletePath) {
        State state = server.state;
        server.onApi(listPath, request -> {
            JSONObject user = request.user();
            JSONArray data = new JSONArray();
            for (JSONObject entry : InquiryActions.list(state, "lookupHistory")) {
                JSONObject vehicle = InquiryActions.vehicle(server, entry.getString("VehicleId"));
                if (entry.getString("UserId").equals(user.getString("UserId")) && entry.getString("Kind").equals(kind)
                        && vehicle != null) {
                    data.put(new JSONObject().put("vehicleId", entry.getString("VehicleId"))
                            .put("VIN", entry.getString("VIN"))
                            .put("Name", vehicle.getString("BrandName") + " " + vehicle.getString("SeriesName") + " "
                                    + vehicle.getString("VehicleName")));
                }
            }
            return new JSONObject().put("Data", data);
        });
        server.onApi(deletePath, request -> {
            JSONObject user = request.user();
            synchronized (state) {
                JSONArray all = state.seed.getJSONArray("lookupHistory");
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject entry = all.getJSONObject(i);
                    if (entry.getString("UserId").equals(user.getString("UserId")) && entry.getString("Kind").equals(kind)) {
                        all.remove(i);
                    }
                }
            }
            return new JSONObject().put("Msg", "已清空");
        });
    }

    /** Puts the order's vehicle (with the VIN, if any) first in the user's history of this kind. */
    private static void remember(State state, JSONObject user, String kind, JSONObject order, String vin) throws JSONException {
        String vehicleId = vehicleId(order);
        String theVin = vin.trim().isEmpty() ? order.getJSONObject("Vehicle").optString("VIN") : vin.trim();
        synchronized (state) {
            JSONArray all = state.seed.getJSONArray("lookupHistory");
            List<Object> entries = new ArrayList<>();
            entries.add(new JSONObject().put("UserId", user.getString("UserId")).put("Kind", kind)
                    .put("VehicleId", vehicleId).put("VIN", theVin));
            for (int i = 0; i < all.length(); i++) {
                JSONObject entry = all.getJSONObject(i);
                if (!(entry.getString("UserId").equals(user.getString("UserId")) && entry.getString("Kind").equals(kind)
                        && entry.getString("VehicleId").equals(vehicleId) && entry.getString("VIN").equals(theVin))) {
                    entries.add(entry);
                }
            }
            state.seed.put("lookupHistory", new JSONArray(entries));
        }
    }

    /** Removes the user's entries of the list (only those for this OE number, when one is given). */
    private static void removeAll(State state, String key, JSONObject user, String oe) throws JSONException {
        synchronized (state) {
            JSONArray all = state.seed.getJSONArray(key);
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject entry = all.getJSONObject(i);
                if (entry.getString("UserId").equals(user.getString("UserId")) && (oe == null || entry.getString("Oe").equals(oe))) {
                    all.remove(i);
                }
            }
        }
    }

    /** The groups under the parent as the app's EPCPartGroupModel tree. */
    private static JSONArray groups(State state, String parentId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject group : InquiryActions.list(state, "epcPartGroups")) {
            if (group.getString("ParentId").equals(parentId)) {
                JSONArray children = groups(state, group.getString("Id"));
                result.put(new JSONObject().put("partGroupId", group.getString("Id"))
                        .put("partGroupName", group.getString("Name"))
                        .put("parentId", parentId)
                        .put("partGroupLevel", String.valueOf(parentId.equals("0") ? 1 : 2))
                        .put("isLeaf", String.valueOf(children.length() == 0))
                        .put("Children", children));
            }
        }
        return result;
    }

    /** A diagram's or collision entry's part as the app's InquiryPartModel, marked when the order has it. */
    private static JSONObject orderPart(StubServer server, JSONObject order, JSONObject entry) throws JSONException {
        JSONObject part = InquiryActions.find(server.state, "parts", "Id", entry.getInt("PartId"));
        JSONObject result = InquiryActions.catalogPart(part, order)
                .put("oeName", part.optString("OeName"))
                .put("partRemark", part.optString("Remark"))
                .put("partNum", entry.getString("PartNum"))
                .put("orderNo", entry.optString("OrderNo"))
                .put("picUrl", server.imageUrl(part.optString("Picture")));
        JSONObject added = inOrder(order, part.getString("StdPartName"));
        result.put("IsSelect", added != null);
        if (added != null) {
            result.put("itemId", added.getInt("itemId")).put("quantity", added.getInt("quantity"));
        }
        return result;
    }

    /** The part's picture, its number on the vehicle's diagram, and its 4S and market prices for the vehicle. */
    private static JSONObject detail(StubServer server, JSONObject part, String vehicleId) throws StubServer.Fail, JSONException {
        State state = server.state;
        JSONObject oe = null;
        JSONArray oes = part.getJSONArray("Oes");
        for (int i = 0; i < oes.length(); i++) {
            if (oes.getJSONObject(i).getString("VehicleId").equals(vehicleId)) {
                oe = oes.getJSONObject(i);
            }
        }
        if (oe == null) {
            throw new StubServer.Fail("暂无该车型的配件价格");
        }
        JSONObject result = new JSONObject().put("picUrl", server.imageUrl(part.optString("Picture"))).put("picNo", "").put("orderNo", "");
        for (JSONObject diagram : InquiryActions.list(state, "epcDiagrams")) {
            JSONArray parts = diagram.getJSONArray("Parts");
            for (int i = 0; i < parts.length(); i++) {
                if (diagram.getString("VehicleId").equals(vehicleId) && parts.getJSONObject(i).getInt("PartId") == part.getInt("Id")) {
                    result.put("picNo", diagram.getString("PicNo")).put("orderNo", parts.getJSONObject(i).getString("OrderNo"));
                }
            }
        }
        double price = StubServer.decimalValue(oe.get("Price"));
        result.put("guidePrice", money(price));
        JSONObject rates = state.seed.getJSONObject("marketPriceRates");
        for (String region : REGIONS) {
            result.put("marketPrice" + region, money(price * rates.getDouble(region)));
        }
        return result;
    }

    /** An OE number of a part as the app's OEPartModel, shown for the first vehicle it fits. */
    private static JSONObject oePart(StubServer server, JSONObject part, String oe, JSONArray vehicles) throws JSONException {
        JSONObject first = vehicles.getJSONObject(0);
        JSONObject brand = InquiryActions.find(server.state, "epcBrands", "amBrandId", first.getString("amBrandId"));
        double price = 0;
        JSONArray oes = part.getJSONArray("Oes");
        for (int i = 0; i < oes.length(); i++) {
            if (oes.getJSONObject(i).getString("VehicleId").equals(first.getString("amVehicleId"))) {
                price = StubServer.decimalValue(oes.getJSONObject(i).get("Price"));
            }
        }
        return new JSONObject().put("stdPartName", part.getString("StdPartName"))
                .put("oe", oe)
                .put("oeName", part.optString("OeName"))
                .put("oeId", String.valueOf(part.getInt("Id")))
                .put("partRemark", part.optString("Remark"))
                .put("guidePrice", money(price))
                .put("amBrandName", first.getString("amMainBrandName"))
                .put("amSeriesName", first.getString("amSeriesName"))
                .put("amVehicleId", first.getString("amVehicleId"))
                .put("amVehicleName", first.getString("amVehicleName"))
                .put("iconUrl", server.imageUrl(brand.optString("Icon")))
                .put("Vehicles", vehicles);
    }

    private static JSONObject inOrder(JSONObject order, String name) throws JSONException {
        JSONArray parts = order.getJSONArray("Parts");
        for (int i = 0; i < parts.length(); i++) {
            if (parts.getJSONObject(i).getString("stdPartName").equals(name)) {
                return parts.getJSONObject(i);
            }
        }
        return null;
    }

    private static String vehicleId(JSONObject order) throws JSONException {
        return order.getJSONObject("Vehicle").optString("VehicleId");
    }

    private static void attribute(JSONArray list, String name, String value) throws JSONException {
        list.put(new JSONObject().put("Name", name).put("Value", value));
    }

    private static String normalized(String oe) {
        return oe.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
