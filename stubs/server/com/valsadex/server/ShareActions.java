/*
 * Part of the stand-in backend (see StubServer): share reports. A share of type "platform" earns
 * the reward of seed.json's shareReward (RewardType 0 = points, otherwise balance), which is added
 * to the account with its row in "pointsRecords" or "tradeRecords"; every report is kept in the
 * "shares" list.
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONObject;

class ShareActions {

    static void register(StubServer server) {
        State state = server.state;

        server.on("share", request -> {
            JSONObject user = request.user();
            String type = request.param("href");
            JSONObject reward = state.seed.getJSONObject("shareReward");
            int rewardType = reward.getInt("RewardType");
            int rewardValue = "platform".equals(type) ? reward.getInt("RewardValue") : 0;
            synchronized (state) {
                JSONObject record = new JSONObject().put("UserId", user.getString("UserId")).put("TradeDate", MemberActions.now());
                if (rewardValue > 0 && rewardType == 0) {
                    user.put("Points", user.optInt("Points") + rewardValue);
                    WalletActions.list(state, "pointsRecords").put(record.put("PointTypeName", "分享奖励")
                            .put("Points", String.valueOf(rewardValue)));
                } else if (rewardValue > 0) {
                    user.put("Balance", StubServer.decimal(StubServer.decimalValue(user.opt("Balance")) + rewardValue));
                    WalletActions.list(state, "tradeRecords").put(record.put("TradeType", "分享奖励")
                            .put("Income", WalletActions.money(rewardValue)));
                }
                JSONArray shares = state.seed.optJSONArray("shares");
                if (shares == null) {
                    shares = new JSONArray();
                    state.seed.put("shares", shares);
                }
                shares.put(new JSONObject().put("UserId", user.getString("UserId")).put("Type", type)
                        .put("Link", request.param("sharelink")).put("Scene", request.param("scene"))
                        .put("RewardValue", rewardValue));
            }
            return new JSONObject().put("RewardType", rewardType).put("RewardValue", rewardValue).put("Msg", "分享成功");
        });
    }
}
