/*
 * Part of the stand-in backend (see StubServer): member settings - login password change, the
 * account's sub-accounts (seed.json "subUsers", added with an SMS code) and promotion-code punch
 * cards (full-time/temporary promoters in "promoters", channels in "channels"; punches are kept in
 * "promotionRecords", one per code and day).
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class MemberActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("ChangePWD", request -> {
            JSONObject user = request.user();
            if (!user.optString("Password").equals(request.param("oldPassWord"))) {
                throw new StubServer.Fail("原密码错误");
            }
            user.put("Password", request.required("newPassWord", "请输入新密码"));
            return new JSONObject().put("Msg", "密码修改成功");
        });

        server.onApi("/api/SubUser/getSubUsers", request -> {
            JSONObject user = request.user();
            JSONArray data = new JSONArray();
            synchronized (state) {
                for (JSONObject sub : owned(state, "subUsers", user)) {
                    data.put(new JSONObject().put("SubUserId", sub.getInt("SubUserId"))
                            .put("Cellphone", sub.getString("Cellphone")).put("UserName", sub.getString("UserName")));
                }
            }
            return new JSONObject().put("Data", data).put("Total", data.length());
        });

        server.onApi("/api/SubUser/addSubUser", request -> {
            JSONObject user = request.user();
            String phone = request.required("cellphone", "请输入手机号码");
            String name = request.required("userName", "请输入子账号负责人");
            if (!state.checkSms(phone, request.param("VerifyCode"))) {
                throw new StubServer.Fail("验证码错误");
            }
            synchronized (state) {
                JSONArray subs = state.seed.getJSONArray("subUsers");
                for (int i = 0; i < subs.length(); i++) {
                    if (subs.getJSONObject(i).getString("Cellphone").equals(phone)) {
                        throw new StubServer.Fail("该手机号已是子账号");
                    }
                }
                if (state.userByPhone(phone) != null) {
                    throw new StubServer.Fail("该手机号已注册");
                }
                subs.put(new JSONObject().put("SubUserId", state.nextId("lastSubUserId"))
                        .put("UserId", user.getString("UserId")).put("Cellphone", phone).put("UserName", name));
            }
            return new JSONObject().put("Msg", "添加成功");
        });

        server.onApi("/api/SubUser/deleteSubUser", request -> {
            JSONObject user = request.user();
            int id = request.intParam("", -1);
            synchronized (state) {
                JSONArray subs = state.seed.getJSONArray("subUsers");
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject sub = subs.getJSONObject(i);
                    if (sub.getInt("SubUserId") == id && sub.getString("UserId").equals(user.getString("UserId"))) {
                        subs.remove(i);
                        return new JSONObject().put("Msg", "删除成功");
                    }
                }
            }
            throw new StubServer.Fail("子账号不存在");
        });

        server.on("addpromotionrecord", request -> {
            JSONObject user = request.user();
            int type = request.intParam("type", 1);
            String code = request.required("promotionUserId", "请输入推广码");
            return punch(state, user, type, code, find(state, "promoters", "PromotionUserId", code, type));
        });

        server.on("ChannelPromotion", request -> {
            JSONObject user = request.user();
            String code = request.required("promotionCode", "请输入推广码");
            return punch(state, user, 3, code, find(state, "channels", "PromotionCode", code, -1));
        });
    }

    /** The entries of a seed list that belong to the user (their UserId). */
    static java.util.List<JSONObject> owned(State state, String key, JSONObject user) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray all = state.seed.optJSONArray(key);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (entry.optString("UserId").equals(user.getString("UserId"))) {
                list.add(entry);
            }
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static JSONObject find(State state, String key, String codeKey, String code, int type) throws JSONException {
        JSONArray all = state.seed.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (entry.getString(codeKey).equals(code) && (type < 0 || entry.getInt("Type") == type)) {
                return entry;
            }
        }
        return null;
    }

    private static JSONObject punch(State state, JSONObject user, int type, String code, JSONObject promoter)
            throws StubServer.Fail, JSONException {
        if (promoter == null) {
            throw new StubServer.Fail("推广码不存在");
        }
        String time = now();
        synchronized (state) {
            JSONArray records = state.seed.optJSONArray("promotionRecords");
            if (records == null) {
                records = new JSONArray();
                state.seed.put("promotionRecords", records);
            }
            for (JSONObject record : owned(state, "promotionRecords", user)) {
                if (record.getInt("Type") == type && record.getString("Code").equals(code)
                        && record.getString("Time").startsWith(time.substring(0, 10))) {
                    throw new StubServer.Fail("今天已打过卡");
                }
            }
            records.put(new JSONObject().put("UserId", user.getString("UserId")).put("Type", type)
                    .put("Code", code).put("Time", time));
        }
        return new JSONObject().put("Msg", "打卡成功");
    }
}
