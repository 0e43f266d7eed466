/*
 * Part of the stand-in backend (see StubServer): account actions - login, registration with an
 * SMS code, workshop info, gift coupons, uploads, permission check, forgotten password.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("login", request -> {
            JSONObject user = state.userByPhone(request.param("cellphone"));
            if (user == null || !user.optString("Password").equals(request.param("password"))) {
                throw new StubServer.Fail("用户名或密码错误");
            }
            return session(state, user).put("Msg", "登录成功");
        });

        server.on("getcitys", request -> new JSONObject().put("Data", state.seed.getJSONArray("cities")));

        server.on("VerficationCellphone", request -> {
            String phone = request.required("cellphone", "请输入手机号码");
            state.sendSms(phone);
            return new JSONObject().put("Msg", "验证码已发送");
        });

        server.on("registeruserbycode", request -> {
            String phone = request.required("cellphone", "请输入手机号码");
            if (!state.checkSms(phone, request.param("VerifyCode"))) {
                throw new StubServer.Fail("验证码错误");
            }
            if (state.userByPhone(phone) != null) {
                throw new StubServer.Fail("该手机号已注册");
            }
            JSONObject user = new JSONObject()
                    .put("UserId", String.valueOf(state.nextId("lastUserId")))
                    .put("UserName", phone)
                    .put("Cellphone", phone)
                    .put("Password", "")
                    .put("CityId", request.param("cityId"))
                    .put("IsAudit", false);
            synchronized (state) {
                state.users.put(user);
            }
            return session(state, user).put("Msg", "注册成功");
        });

        server.on("SetUserName", request -> {
            JSONObject user = request.user();
            user.put("CompanyName", request.required("CompanyName", "请填写车间名称"))
                    .put("RealName", request.required("RealName", "请填写联系人"))
                    .put("DoorPic", request.param("DoorPic"))
                    .put("Address", request.param("txtAddress"))
                    .put("TopRegionId", request.param("TopRegionId"))
                    .put("RegionId", request.param("RegionId"));
            boolean gift = state.seed.getJSONArray("giftCoupons").length() > 0 && !user.optBoolean("GiftReceived");
            return new JSONObject().put("IsOpenGiftCoupons", gift).put("Msg", "保存成功");
        });

        server.on("getcoupons", request -> {
            JSONObject user = request.user();
            if (user.optBoolean("GiftReceived")) {
                throw new StubServer.Fail("您已领取过新人礼券");
            }
            JSONArray coupons = user.optJSONArray("Coupons");
            if (coupons == null) {
                coupons = new JSONArray();
                user.put("Coupons", coupons);
            }
            JSONArray gift = state.seed.getJSONArray("giftCoupons");
            for (int i = 0; i < gift.length(); i++) {
                coupons.put(new JSONObject(gift.getJSONObject(i).toString()));
            }
            user.put("GiftReceived", true);
            return new JSONObject().put("Msg", "领取成功");
        });

        server.on("UploadImg", request -> {
            request.user();
            byte[] data = request.files.get("imgFileName");
            if (data == null || data.length == 0) {
                throw new StubServer.Fail("请选择图片");
            }
            return new JSONObject().put("Msg", server.keepUpload(request.fileNames.get("imgFileName"), data));
        });

        server.on("CheckUserPermission", request -> {
            JSONObject user = request.user();
            boolean perfect = !user.optString("CompanyName").isEmpty() && !user.optString("RealName").isEmpty();
            return new JSONObject().put("IsPerfectInfo", perfect).put("IsAudit", user.optBoolean("IsAudit"));
        });

        server.on("SearchPWDSendPhoneCode", request -> {
            String phone = request.required("cellphone", "请输入手机号码");
            String captcha = state.captcha();
            if (captcha == null || !captcha.equals(request.param("imgCode"))) {
                throw new StubServer.Fail("图片验证码错误");
            }
            if (state.userByPhone(phone) == null) {
                throw new StubServer.Fail("该手机号未注册");
            }
            state.sendSms(phone);
            return new JSONObject().put("Msg", "验证码已发送");
        });

        server.on("CheckPhoneCode", request -> {
            if (!state.checkSms(request.param("CellPhone"), request.param("VerifyCode"))) {
                throw new StubServer.Fail("验证码错误");
            }
            return new JSONObject();
        });

        server.on("UpdateUserPassword", request -> {
            String phone = request.param("CellPhone");
            JSONObject user = state.userByPhone(phone);
            if (user == null || !state.checkSms(phone, request.param("VerifyCode"))) {
                throw new StubServer.Fail("验证码错误");
            }
            user.put("Password", request.required("password", "请输入新密码"));
            state.logoutAll(user);
            return new JSONObject().put("Msg", "密码修改成功");
        });

        server.on("RegisterAgreement", request -> new JSONObject().put("Msg", state.seed.getString("registerAgreement")));
    }

    /** The answer of login and registration: the user's session and IM token. */
    private static JSONObject session(State state, JSONObject user) throws org.json.JSONException {
        return new JSONObject()
                .put("SessionId", state.login(user))
                .put("UserId", user.getString("UserId"))
                .put("UserName", user.getString("UserName"))
                .put("Token", "im-" + user.getString("UserId"));
    }
}
