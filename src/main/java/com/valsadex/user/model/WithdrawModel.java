/*
 * Data for the withdrawal page. Pay types are kept as raw JSON objects and are turned into
 * PayTypeModel instances each time getPayTypes is called.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提现页数据：余额、单笔最低提现金额、提现方式
 */
public class WithdrawModel extends BaseModel {

    private double Balance;
    private double MinimumSingleShot;
    private ArrayList<JSONObject> PayTypes;

    public WithdrawModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    /**
     * The int overloads store whole numbers in the same double field, e.g. 50 becomes 50.0.
     */
    public void setBalance(int balance) {
        Balance = balance;
    }

    public double getMinimumSingleShot() {
        return MinimumSingleShot;
    }

    public void setMinimumSingleShot(double minimumSingleShot) {
        MinimumSingleShot = minimumSingleShot;
    }

    public void setMinimumSingleShot(int minimumSingleShot) {
        MinimumSingleShot = minimumSingleShot;
    }

    public ArrayList<PayTypeModel> getPayTypes() {
        // Builds a new list on every call, so the PayTypeModel objects returned are new each time.
        // When PayTypes is unset, the result is an empty list rather than null.
        ArrayList<PayTypeModel> list = new ArrayList<>();
        if (PayTypes != null) {
            for (JSONObject json : PayTypes) {
                list.add(new PayTypeModel(json));
            }
        }
        return list;
    }

    public void setPayTypes(ArrayList payTypes) {
        PayTypes = payTypes;
    }
}
