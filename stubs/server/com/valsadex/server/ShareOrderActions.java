/*
 * Part of the stand-in backend (see StubServer): shared orders ("晒单", seed.json "shareOrders";
 * Status 0 passed, 1 rejected, 2 under review) and their red packets. Sharing an order picture draws
 * six packets (kept in "redpackets"); the one the user opens adds its cash to the balance and its
 * coupons (the "redpacketCoupon" template) to the account's coupons, and is written to the order.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

class ShareOrderActions {

    private static final String[] STATUS_NAMES = {"已通过", "未通过", "审核中"};

    static void register(StubServer server) {
        State state = server.state;

        server.onApi("/api/shareOrder/getUserShareTotal", request -> {
            JSONObject user = request.user();
            double amount = 0;
            double cash = 0;
            synchronized (state) {
                for (JSONObject order : MemberActions.owned(state, "shareOrders", user)) {
                    if (order.getInt("Status") == 0) {
                        amount += StubServer.decimalValue(order.get("Amount"));
                    }
                    cash += StubServer.decimalValue(order.get("Balance"));
                }
            }
            return new JSONObject().put("Data", new JSONObject()
                    .put("ShareAmount", StubServer.decimal(amount)).put("Balance", StubServer.decimal(cash)));
        });

        server.onApi("/api/shareOrder/getList", request -> {
            JSONObject user = request.user();
            int status = request.intParam("status", 2);
            JSONArray matching = new JSONArray();
            synchronized (state) {
                List<JSONObject> orders = MemberActions.owned(state, "shareOrders", user);
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JSONObject order = orders.get(i);
                    if (order.getInt("Status") == status) {
                        matching.put(new JSONObject().put("Id", order.getInt("Id"))
                                .put("ImageUrl", order.has("ImageUrl") ? order.getString("ImageUrl") : server.imageUrl(order.getString("Picture")))
                                .put("CreateTime", order.getString("CreateTime")).put("Status", status)
                                .put("StrStatus", STATUS_NAMES[status])
                                .put("Balance", StubServer.decimal(StubServer.decimalValue(order.get("Balance"))))
                                .put("CouponQuantity", order.getInt("CouponQuantity"))
                                .put("AuditRemark", order.getString("AuditRemark")));
                    }
                }
            }
            return StubServer.page(matching, request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
        });

        server.onApi("/api/shareOrder/addShareOrder", request -> {
            JSONObject user = request.user();
            String image = request.required("imageUrl", "请上传采购配件货单");
            JSONArray data = new JSONArray();
            ThreadLocalRandom random = ThreadLocalRandom.current();
            synchronized (state) {
                int orderId = state.nextId("lastShareOrderId");
                WalletActions.list(state, "shareOrders").put(new JSONObject().put("Id", orderId)
                        .put("UserId", user.getString("UserId")).put("ImageUrl", image)
                        .put("CreateTime", MemberActions.now()).put("Status", 2).put("Amount", 0)
                        .put("Balance", 0).put("CouponQuantity", 0).put("AuditRemark", ""));
                for (int i = 0; i < 6; i++) {
                    int type = random.nextInt(3);
                    double cash = type == 1 ? 0 : random.nextInt(100, 2001) / 100.0;
                    JSONObject packet = new JSONObject().put("OrderId", orderId)
                            .put("ItemId", state.nextId("lastRedpacketItemId")).put("Type", type)
                            .put("Balance", StubServer.decimal(cash))
                            .put("CouponQuantity", type == 0 ? 0 : random.nextInt(1, 4)).put("Picked", false);
                    WalletActions.list(state, "redpackets").put(packet);
                    data.put(packetJson(packet));
                }
            }
            return new JSONObject().put("Data", data).put("Msg", "晒单成功");
        });

        server.onApi("/api/shareOrder/generateResult", request -> {
            JSONObject user = request.user();
            int itemId = request.intParam("", -1);
            synchronized (state) {
                JSONArray packets = WalletActions.list(state, "redpackets");
                JSONObject packet = null;
                for (int i = 0; i < packets.length(); i++) {
                    if (packets.getJSONObject(i).getInt("ItemId") == itemId) {
                        packet = packets.getJSONObject(i);
                    }
                }
                JSONObject order = null;
                for (JSONObject mine : MemberActions.owned(state, "shareOrders", user)) {
                    if (packet != null && mine.getInt("Id") == packet.getInt("OrderId")) {
                        order = mine;
                    }
                }
                if (order == null) {
                    throw new StubServer.Fail("红包不存在");
                }
                JSONArray others = new JSONArray();
                for (int i = 0; i < packets.length(); i++) {
                    JSONObject other = packets.getJSONObject(i);
                    if (other.getInt("OrderId") == order.getInt("Id")) {
                        if (other.getBoolean("Picked")) {
                            throw new StubServer.Fail("该晒单的红包已领取");
                        }
                        if (other != packet) {
                            others.put(packetJson(other));
                        }
                    }
                }
                double cash = StubServer.decimalValue(packet.get("Balance"));
                int count = packet.getInt("CouponQuantity");
                packet.put("Picked", true);
                order.put("Balance", packet.get("Balance")).put("CouponQuantity", count).put("PickTime", MemberActions.now());
                user.put("Balance", StubServer.decimal(WalletActions.balance(user) + cash));
                JSONObject template = state.seed.getJSONObject("redpacketCoupon");
                for (int i = 1; i <= count; i++) {
                    WalletActions.coupons(user).put(new JSONObject(template.toString()).put("Id", "RP" + itemId + "-" + i));
                }
                return new JSONObject().put("Data", others);
            }
        });
    }

    private static JSONObject packetJson(JSONObject packet) throws JSONException {
        return new JSONObject().put("Id", packet.getInt("OrderId")).put("ItemId", packet.getInt("ItemId"))
                .put("Type", packet.getInt("Type")).put("Balance", packet.get("Balance"))
                .put("CouponQuantity", packet.getInt("CouponQuantity"));
    }
}
