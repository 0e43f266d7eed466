/*
 * Part of the stand-in backend (see StubServer): the account's wallet (users[].Balance, Points,
 * TradePassword, Coupons) - trade password, balance with its trade records, withdrawals, points
 * with their records, the points store's gifts and the coupons on offer. Trade records are the
 * seeded "tradeRecords" plus the withdrawals and the red-packet cash of shared orders; points
 * records are the seeded "pointsRecords" plus the gift redemptions ("giftRedemptions").
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class WalletActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("HavedTradePassword", request ->
                new JSONObject().put("Msg", request.user().optString("TradePassword").isEmpty() ? "0" : "1"));

        server.on("ChangeTradePassword", request -> {
            JSONObject user = request.user();
            String password = request.required("TradePassword", "请输入交易密码");
            String old = user.optString("TradePassword");
            if (!old.isEmpty() && !old.equals(request.param("OldTradePassword"))) {
                throw new StubServer.Fail("原交易密码错误");
            }
            user.put("TradePassword", password);
            return new JSONObject().put("Msg", "交易密码设置成功");
        });

        server.on("GetTradeRecords", request -> {
            JSONObject user = request.user();
            List<JSONObject> records = new ArrayList<>();
            synchronized (state) {
                for (JSONObject record : MemberActions.owned(state, "tradeRecords", user)) {
                    records.add(new JSONObject(record.toString()));
                }
                for (JSONObject draw : MemberActions.owned(state, "withdrawals", user)) {
                    records.add(new JSONObject().put("TradeType", "提现").put("TradeDate", draw.getString("TradeDate"))
                            .put("Expenses", money(StubServer.decimalValue(draw.get("Amount")))));
                }
                for (JSONObject order : MemberActions.owned(state, "shareOrders", user)) {
                    double cash = StubServer.decimalValue(order.opt("Balance"));
                    if (cash > 0) {
                        records.add(new JSONObject().put("TradeType", "晒单红包")
                                .put("TradeDate", order.optString("PickTime", order.getString("CreateTime")))
                                .put("Income", money(cash)));
                    }
                }
            }
            return pageByDate(request, records).put("Balance", StubServer.decimal(balance(user)));
        });

        server.on("InitDataDrawRequest", request -> {
            JSONObject user = request.user();
            JSONObject settings = state.seed.getJSONObject("withdrawSettings");
            return new JSONObject().put("Balance", StubServer.decimal(balance(user)))
                    .put("MinimumSingleShot", StubServer.decimal(settings.getDouble("MinimumSingleShot")))
                    .put("PayTypes", settings.getJSONArray("PayTypes"));
        });

        server.on("DrawRequest", request -> {
            JSONObject user = request.user();
            String type = request.param("DrawRequestType");
            if (!type.equals("0") && !type.equals("1")) {
                throw new StubServer.Fail("请选择提现方式");
            }
            if (user.optString("TradePassword").isEmpty()) {
                throw new StubServer.Fail("请先设置交易密码");
            }
            if (!user.optString("TradePassword").equals(request.param("TradePassword"))) {
                throw new StubServer.Fail("交易密码错误");
            }
            double amount;
            try {
                amount = Double.parseDouble(request.param("amount"));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail("请输入提现金额");
            }
            double minimum = state.seed.getJSONObject("withdrawSettings").getDouble("MinimumSingleShot");
            if (amount < minimum) {
                throw new StubServer.Fail("提现金额不能小于" + money(minimum) + "元");
            }
            JSONObject draw = new JSONObject().put("UserId", user.getString("UserId")).put("DrawRequestType", type)
                    .put("Amount", StubServer.decimal(amount)).put("TradeDate", MemberActions.now()).put("Status", "待审核");
            String[] keys = type.equals("0") ? new String[]{"AccountName", "BankName", "MerchantCode"}
                    : new String[]{"AlipayRealName", "AlipayCode"};
            for (String key : keys) {
                draw.put(key, request.required(key, type.equals("0") ? "请将银行卡信息填写完整" : "请将支付宝信息填写完整"));
            }
            synchronized (state) {
                if (amount > balance(user)) {
                    throw new StubServer.Fail("余额不足");
                }
                user.put("Balance", StubServer.decimal(balance(user) - amount));
                list(state, "withdrawals").put(draw);
            }
            return new JSONObject().put("Msg", "提现申请已提交");
        });

        server.on("GetPointsRecords", request -> {
            JSONObject user = request.user();
            List<JSONObject> records = new ArrayList<>();
            synchronized (state) {
                for (JSONObject record : MemberActions.owned(state, "pointsRecords", user)) {
                    records.add(new JSONObject(record.toString()));
                }
                for (JSONObject redemption : MemberActions.owned(state, "giftRedemptions", user)) {
                    JSONObject gift = gift(state, redemption.getString("GiftId"));
                    records.add(new JSONObject().put("PointTypeName", "兑换礼品：" + gift.getString("Name"))
                            .put("TradeDate", redemption.getString("TradeDate"))
                            .put("Points", String.valueOf(-redemption.getInt("Points"))));
                }
            }
            return pageByDate(request, records).put("MyPoint", user.optInt("Points"));
        });

        server.on("GetGiftList", request -> {
            JSONObject user = request.user();
            int category = request.intParam("categoryId", 0);
            JSONArray gifts = state.seed.getJSONArray("gifts");
            JSONArray matching = new JSONArray();
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (category == 0 || gift.getInt("CategoryId") == category) {
                    matching.put(giftJson(server, gift, false));
                }
            }
            return StubServer.page(matching, request.intParam("pageIndex", 1), request.intParam("pageSize", 10))
                    .put("Categorys", state.seed.getJSONArray("giftCategories"))
                    .put("MyPoint", user.optInt("Points"))
                    .put("MyUsedPoint", usedPoints(state, user))
                    .put("bannerImg", server.imageUrl(state.seed.getString("pointsStoreBanner")));
        });

        server.on("GetGiftDetail", request -> {
            JSONObject user = request.user();
            JSONObject gift = gift(state, request.param("Id"));
            if (gift == null) {
                throw new StubServer.Fail("礼品不存在");
            }
            return new JSONObject().put("Data", giftJson(server, gift, true)
                    .put("MyPoint", String.valueOf(user.optInt("Points")))
                    .put("MyUsedPoint", String.valueOf(usedPoints(state, user))));
        });

        // The coupons on offer that the account has not taken and that are not all gone, with the
        // latest closing day and the popup's background picture.
        server.on("GetReceiveCoupons", request -> {
            JSONObject user = request.user();
            JSONArray open = new JSONArray();
            String maxTime = "";
            synchronized (state) {
                JSONArray offered = state.seed.getJSONArray("offeredCoupons");
                for (int i = 0; i < offered.length(); i++) {
                    JSONObject coupon = offered.getJSONObject(i);
                    if (!received(user, coupon.getString("Id")) && Integer.parseInt(coupon.getString("SurplusCount")) > 0) {
                        open.put(new JSONObject(coupon.toString()));
                        if (coupon.getString("ReceiveClosingTime").compareTo(maxTime) > 0) {
                            maxTime = coupon.getString("ReceiveClosingTime");
                        }
                    }
                }
            }
            return new JSONObject().put("Data", open).put("maxTime", maxTime).put("BgImg", server.imageUrl("coupon_bg"));
        });

        server.on("ReceiveCoupons", request -> {
            JSONObject user = request.user();
            String id = request.param("couponId");
            synchronized (state) {
                JSONArray offered = state.seed.getJSONArray("offeredCoupons");
                JSONObject coupon = null;
                for (int i = 0; i < offered.length(); i++) {
                    if (offered.getJSONObject(i).getString("Id").equals(id)) {
                        coupon = offered.getJSONObject(i);
                    }
                }
                if (coupon == null) {
                    throw new StubServer.Fail("优惠券不存在");
                }
                if (received(user, id)) {
                    throw new StubServer.Fail("您已领取过该优惠券");
                }
                int left = Integer.parseInt(coupon.getString("SurplusCount"));
                if (left <= 0) {
                    throw new StubServer.Fail("优惠券已领完");
                }
                coupon.put("SurplusCount", String.valueOf(left - 1));
                coupons(user).put(new JSONObject().put("Id", id).put("Name", coupon.getString("Name"))
                        .put("DiscountValue", coupon.getString("DiscountValue")).put("Amount", coupon.getString("Amount")));
            }
            return new JSONObject().put("Msg", "领取成功");
        });
    }

    static double balance(JSONObject user) {
        return StubServer.decimalValue(user.opt("Balance"));
    }

    /** The user's coupon list (users[].Coupons), created when missing. */
    static JSONArray coupons(JSONObject user) throws JSONException {
        JSONArray coupons = user.optJSONArray("Coupons");
        if (coupons == null) {
            coupons = new JSONArray();
            user.put("Coupons", coupons);
        }
        return coupons;
    }

    /** Whether the account has taken the offered coupon with this id. */
    static boolean received(JSONObject user, String id) throws JSONException {
        JSONArray mine = coupons(user);
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).optString("Id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A list of the state by key, created when missing. */
    static JSONArray list(State state, String key) throws JSONException {
        JSONArray list = state.seed.optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            state.seed.put(key, list);
        }
        return list;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** Records newest first, one page of pageIndex/pageSize. */
    private static JSONObject pageByDate(StubServer.Request request, List<JSONObject> records) throws JSONException {
        records.sort((a, b) -> b.optString("TradeDate").compareTo(a.optString("TradeDate")));
        return StubServer.page(new JSONArray(records), request.intParam("pageIndex", 1), request.intParam("pageSize", 20));
    }

    private static JSONObject gift(State state, String id) throws JSONException {
        JSONArray gifts = state.seed.getJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).getString("Id").equals(id)) {
                return gifts.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject giftJson(StubServer server, JSONObject gift, boolean detail) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"Id", "Name", "Unit", "CostPrice", "MarketPrice", "NeedPoint", "ShortDescription"}) {
            json.put(key, gift.getString(key));
        }
        if (detail) {
            json.put("LongDescription", gift.getString("LongDescription"));
        }
        return json.put("ThumbnailUrl160", server.imageUrl(gift.getString("Picture")));
    }

    private static int usedPoints(State state, JSONObject user) throws JSONException {
        int used = 0;
        synchronized (state) {
            for (JSONObject redemption : MemberActions.owned(state, "giftRedemptions", user)) {
                used += redemption.getInt("Points");
            }
        }
        return used;
    }
}
