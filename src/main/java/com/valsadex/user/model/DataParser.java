/*
 * Turns server response strings into model objects and plain values, and turns failed responses
 * into HiDataException. Most readers go through parseData, which requires a top-level "Result"
 * object whose "Status" is true and returns that object. getArrayData and getJsonData then pick
 * "Data" out of it, and the list readers pass each array element to a model constructor.
 * parseSealData serves a second response shape, a top-level "code" of 200 with the payload under
 * "result", and the two friend readers use it. getVinNum reads a text recognition answer directly,
 * and resolveDataException shows a HiDataException message and, for a few exact messages, starts
 * navigation.
 */
package com.valsadex.user.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valsadex.user.WebViewActivity;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.rongcloudim.db.model.UserInfo;
import com.valsadex.user.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * data 模型工厂
 */
public class DataParser {
    /**
     * 共享订单
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<ShareOrderModel>
     */
    public static ArrayList<ShareOrderModel> getSharedOrders(String json) throws
            HiDataException {
        // Entries that fail to read with a JSONException are logged and skipped, so the list can
        // be shorter than the "Data" array; it is never null.
        ArrayList<ShareOrderModel> data = new ArrayList<>();
        // getArrayData gives an empty array when "Data" is absent, null or not an array.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Each element must be a JSON object: the JSONException handler only covers get,
                // so a string or number element ends the whole call with ClassCastException
                // instead of being skipped.
                data.add(new ShareOrderModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 配件效果图ArrayList
     */
    public static ArrayList<PartPicUrlModel> getPartGroupImages(String json) throws
            HiDataException {
        // Same pattern as getSharedOrders: the "Data" elements become PartPicUrlModel objects in
        // server order, and a response whose Result.Status is false throws HiDataException with
        // the server's Msg before any list is built.
        ArrayList<PartPicUrlModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new PartPicUrlModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 配件组ArrayList
     */
    public static ArrayList<EPCPartGroupModel> getPartGroups(String json) throws
            HiDataException {
        // Only the elements of "Data" are read here; EPCPartGroupModel.getChildren builds child
        // groups later from the list handed to setChildren.
        ArrayList<EPCPartGroupModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new EPCPartGroupModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 配件ArrayList
     */
    public static ArrayList<OEPartModel> getOeParts(String json) throws HiDataException {
        // An empty list means either an empty "Data" array or none at all; a failed status never
        // comes back as an empty list, because parseData throws first.
        ArrayList<OEPartModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new OEPartModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 根据OE号返回ArrayList<SearchHistoryModel>
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<SearchHistoryModel>
     */
    public static ArrayList<SearchHistoryModel> getOes(String json) throws HiDataException {
        // One SearchHistoryModel per "Data" element, kept in the order the server sent them.
        ArrayList<SearchHistoryModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new SearchHistoryModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<UserModel>
     */
    public static ArrayList<UserModel> getSubUsers(String json) throws HiDataException {
        // Each element of "Data" becomes one UserModel, built from that element alone.
        ArrayList<UserModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new UserModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<SecondCarModel>
     */
    public static ArrayList<SecondCarModel> getSecondCars(String json) throws HiDataException {
        // Same flow as the other "Data" list readers: parse, check status, wrap each element.
        ArrayList<SecondCarModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new SecondCarModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<CouponModel>
     */
    public static ArrayList<CouponModel> getCouponList(String json) throws HiDataException {
        // Coupons come from "Data"; the deadline and background that the coupon screen may also
        // need are read by the two methods below, each call parsing the string again.
        ArrayList<CouponModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new CouponModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 个人中心优惠券
     */
    public static String getCouponsDeadLine(String json) throws HiDataException {
        // Reads "maxTime" from the Result object itself rather than from "Data", giving "" when
        // the key is absent; a numeric value comes back in its string form through optString.
        JSONObject jsonObject = parseData(json);
        return jsonObject.optString("maxTime", "");
    }

    public static String getCouponsBG(String json) throws HiDataException {
        JSONObject jsonObject = parseData(json);
        // "BgImg" is also a direct sibling of "Status" in the Result object, with "" as the
        // fallback.
        return jsonObject.optString("BgImg", "");
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<EnquiryPartModel>
     */
    public static ArrayList<EnquiryPartModel> getEnquiryPartList(String json) throws
            HiDataException {
        // Delegates with "Part" as the key, so the array is read from Result.Part rather than
        // Result.Data.
        return getEnquiryPartList(json, "Part");
    }

    public static ArrayList<EnquiryPartModel> getEnquiryPartList(String json, @NonNull String
            arrayKey) throws HiDataException {
        ArrayList<EnquiryPartModel> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // The array is looked up directly in the Result object under arrayKey, so callers pass
        // whichever key the endpoint uses; for example getEnquiryPartList(json) reads Result.Part.
        JSONArray jsonArray = jsonObject.optJSONArray(arrayKey);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new EnquiryPartModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 询价报价list中公司
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<EnquirySupplierModel>
     */
    public static ArrayList<EnquirySupplierModel> getEnquirySupplierList(String json) throws
            HiDataException {
        ArrayList<EnquirySupplierModel> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // "Supplier" is read from the same Result object as "Part", so one response holding both
        // can feed this method and getEnquiryPartList, each parsing the string on its own.
        JSONArray jsonArray = jsonObject.optJSONArray("Supplier");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new EnquirySupplierModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 我的询价 ArrayList
     */
    public static ArrayList<MyEnquiryModel> getEnquiryList(String json) throws HiDataException {
        ArrayList<MyEnquiryModel> data = new ArrayList<>();
        // Enquiry entries come from the usual "Data" array.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new MyEnquiryModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Each "Data" element becomes one InquiryPartModel.
     */
    public static ArrayList<InquiryPartModel> getInquiryParts(String json) throws HiDataException {
        ArrayList<InquiryPartModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new InquiryPartModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<InquiryVehicleModel>
     */
    public static ArrayList<InquiryVehicleModel> getInquiryVehicles(String json) throws
            HiDataException {
        ArrayList<InquiryVehicleModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new InquiryVehicleModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<SimpleVehicleModel>
     */
    public static ArrayList<SimpleVehicleModel> getChooseVehicles(String json) throws
            HiDataException {
        ArrayList<SimpleVehicleModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new SimpleVehicleModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<BrandSeriesModel>
     */
    public static ArrayList<BrandSeriesModel> getBrandSeries(String json) throws HiDataException {
        // Brand series entries come from "Data" in server order.
        ArrayList<BrandSeriesModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new BrandSeriesModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<Brands>
     */
    public static ArrayList<Brands> getVehicleBrands(String json) throws HiDataException {
        // One Brands object per "Data" element.
        ArrayList<Brands> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new Brands((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<GroupByLetterBrandsModel>
     */
    public static ArrayList<GroupByLetterBrandsModel> getGroupBrands(String json) throws
            HiDataException {
        // Each element is one letter group passed whole to GroupByLetterBrandsModel.
        ArrayList<GroupByLetterBrandsModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new GroupByLetterBrandsModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * app的一级部件
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<AppCategoires>
     */
    public static ArrayList<AppCategoires> getCategories(String json) throws HiDataException {
        // Top-level categories come from "Data", one AppCategoires per element.
        ArrayList<AppCategoires> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new AppCategoires((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 交易记录 ArrayList
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<TradeRecordModel>
     */
    public static ArrayList<TradeRecordModel> getTradeRecords(String json) throws HiDataException {
        ArrayList<TradeRecordModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new TradeRecordModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 客服电话
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<TelephoneModel>
     */
    public static ArrayList<TelephoneModel> getTelephones(String json) throws HiDataException {
        ArrayList<TelephoneModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new TelephoneModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @return ArrayList<CarTypeModel>
     */
    public static ArrayList<CarTypeModel> getCarModels(String json) throws HiDataException {
        ArrayList<CarTypeModel> data = new ArrayList<>();
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new CarTypeModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 获取Id
     *
     * @param json 需要被解析的data对象
     * @return RecordId
     */
    public static int getRecordId(String json) throws HiDataException {
        // getJsonData returns Result.Data as an object; optInt gives 0 when "recordId" is absent
        // or not numeric, so a 0 result cannot be told apart from a missing id.
        JSONObject jsonObject = getJsonData(json);
        return jsonObject.optInt("recordId");
    }

    /**
     * 获取朋友列表
     *
     * @param json 需要被解析的data对象
     */
    public static ArrayList<UserModel> getFriends(String json) throws HiDataException {
        ArrayList<UserModel> data = new ArrayList<>();
        // Uses the code/result response shape, and the payload under "result" is a single object,
        // so the returned list always holds exactly one UserModel.
        JSONObject jsonObject = parseSealData(json);
        UserModel userModel = new UserModel(jsonObject);
        // optInt gives 0 for a missing id, so the id then becomes "0"; appending "" turns the
        // number into its decimal string, e.g. 42 becomes "42".
        userModel.setId(jsonObject.optInt("id") + "");
        // These setters run after the constructor, so the "nickname" and "portraitUri" keys decide
        // the name and image URL whatever the constructor assigned from the same object.
        userModel.setName(jsonObject.optString("nickname", ""));
        userModel.setImageUrl(jsonObject.optString("portraitUri", ""));
        data.add(userModel);
        return data;
    }

    /**
     * 解析返回数据中的user为UserInfo
     *
     * @param json 需要被解析的data对象
     */
    public static UserInfo getFriendInfo(String json) throws HiDataException {
        JSONObject jsonObject = parseSealData(json);
        // The user sits one level down, in result.user; when that key is missing or not an object
        // the method still returns a UserInfo with nothing set, never null.
        jsonObject = jsonObject.optJSONObject("user");
        UserInfo userInfo = new UserInfo();
        if (jsonObject != null) {
            userInfo.setId(jsonObject.optInt("id") + "");
            // optString without a fallback gives "" for a missing key, the same as the explicit ""
            // used for the name.
            userInfo.setPortraitUri(jsonObject.optString("portraitUri"));
            userInfo.setName(jsonObject.optString("nickname", ""));
            // Defaults to false when "isFriend" is absent or cannot be read as a boolean.
            userInfo.setIsFriend(jsonObject.optBoolean("isFriend", false));
        }
        return userInfo;
    }

    /**
     * 积分记录
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<PointsRecordModel>
     */
    public static ArrayList<PointsRecordModel> getPointsRecords(String json) throws
            HiDataException {
        ArrayList<PointsRecordModel> data = new ArrayList<>();
        // Points records come from "Data", one model per element.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new PointsRecordModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 区域列表
     *
     * @param json 需要被解析的data对象
     */
    public static ArrayList<RegionModel> getRegionList(String json) throws HiDataException {
        ArrayList<RegionModel> regions = new ArrayList<>();
        // Region entries come from "Data" in server order.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                regions.add(new RegionModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return regions;
    }

    /**
     * 车型列表
     *
     * @param json 需要被解析的data对象
     */
    public static ArrayList<VehicleModel> getVehicleList(String json) throws HiDataException {
        ArrayList<VehicleModel> vehicles = new ArrayList<>();
        // Each "Data" element becomes one VehicleModel.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                vehicles.add(new VehicleModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehicles;
    }

    public static ArrayList<VinValueModel> getVinList(String json) throws HiDataException {
        ArrayList<VinValueModel> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // The array sits under "VinList" in the Result object, not under "Data".
        JSONArray jsonArray = jsonObject.optJSONArray("VinList");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new VinValueModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<CalledRecord>
     */
    public static ArrayList<CalledRecord> getCalledRecords(String json) throws HiDataException {
        ArrayList<CalledRecord> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // Call records sit under "RecordList" in the Result object.
        JSONArray jsonArray = jsonObject.optJSONArray("RecordList");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new CalledRecord((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 从图像识别结果中获取VIN码
     *
     * @param data 数据
     * @return VIN码
     * @throws HiDataException e
     */
    public static String getVinNum(String data) throws HiDataException {
        // Starts empty so that the finally block can tell whether any line matched.
        String vin = "";
        try {
            // Parsed directly rather than through parseData, because this answer has no Result or
            // Status wrapper; its lines are under "words_result".
            JSONObject jsonObject = new JSONObject(data);
            JSONArray wordsResult = jsonObject.optJSONArray("words_result");
            // Lines are tested in order and the first one that StringUtil.isVIN accepts wins, so
            // any later candidates are ignored.
            for (int i = 0; i < wordsResult.length(); i++) {
                JSONObject wordsLine = (JSONObject) wordsResult.opt(i);
                // Trimmed before the test, so leading or trailing spaces in a recognised line do
                // not stop a match.
                String words = wordsLine.optString("words").trim();
                if (StringUtil.isVIN(words)) {
                    vin = words.trim();
                    break;
                }
            }
        } catch (JSONException e) {
            // A malformed answer is only logged here; the finally block still turns it into the
            // failure the user sees.
            Log.d("getVinNum", "getVinNum: " + e.getMessage());
        } finally {
            // Runs after the try or the catch in every case, so no match, a parse failure and any
            // other exception raised in the loop all end as the one HiDataException asking the
            // user to place the VIN in the frame; throwing here replaces any exception still
            // pending.
            if (vin.isEmpty()) {
                HiDataException e = new HiDataException();
                e.Message = "未能识别出VIN码，请把VIN码放入指示框内！";
                throw e;
            }
        }
        // Reached only when a line matched, so the returned string is never empty.
        return vin;
    }

    /**
     * 我的收藏商品ArrayList
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<FavoriteProductModel>
     */
    public static ArrayList<FavoriteProductModel> getProducts(String json) throws HiDataException {
        ArrayList<FavoriteProductModel> data = new ArrayList<>();
        // Favourite products come from "Data", one model per element.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new FavoriteProductModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 供应商列表
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<AppSuppliers>
     */
    public static ArrayList<AppSuppliers> getSuppliers(String json) throws HiDataException {
        ArrayList<AppSuppliers> data = new ArrayList<>();
        // Suppliers come from "Data" in server order.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new AppSuppliers((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 朋友圈
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<FriendCircleModel>
     * @throws HiDataException
     */
    public static ArrayList<FriendCircleModel> getFriendCircleList(String json) throws
            HiDataException {
        ArrayList<FriendCircleModel> data = new ArrayList<>();
        // Friend circle posts come from "Data", one model per element.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new FriendCircleModel((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * @param json 需要被解析的data对象
     * @return ArrayList<Letter>
     */
    public static ArrayList<Letter> getLetters(String json) throws HiDataException {
        ArrayList<Letter> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // The letters sit under "Letters" in the Result object rather than under "Data".
        JSONArray jsonArray = jsonObject.optJSONArray("Letters");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new Letter((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * app的品牌
     *
     * @param json 需要被解析的data对象
     * @return ArrayList<AppBrands>
     */
    public static ArrayList<AppBrands> getBrands(String json) throws HiDataException {
        ArrayList<AppBrands> data = new ArrayList<>();
        // Each "Data" element becomes one AppBrands.
        JSONArray jsonArray = getArrayData(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                data.add(new AppBrands((JSONObject) jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 获取市
     *
     * @param json json数据
     * @return ArrayList<CityModel>
     * @throws HiDataException
     */
    public static ArrayList<CityModel> getCities(String json) throws HiDataException {
        ArrayList<CityModel> data = new ArrayList<>();
        JSONObject jsonObject = parseData(json);
        // Unlike getArrayData, a missing or non-array "Data" makes this method return null instead
        // of an empty list, so callers must check for null.
        JSONArray jsonArray = jsonObject.optJSONArray("Data");
        if (jsonArray == null) return null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonResult = (JSONObject) jsonArray.opt(i);
            if (jsonResult == null) continue;
            CityModel cityModel = new CityModel();
            // The fields are filled by hand instead of through a JSON constructor; a missing key
            // gives "".
            cityModel.CityIds = jsonResult.optString("CityIds");
            cityModel.CityName = jsonResult.optString("CityName");
            data.add(cityModel);
        }
        return data;
    }

    /**
     * @param data 需要被解析的data对象
     * @return UserModel
     */
    public static UserModel getUser(String data) throws HiDataException {
        // The whole Result object, not its "Data", is handed to UserModel.
        JSONObject jsonObject = parseData(data);
        return new UserModel(jsonObject);
    }

    /**
     * 获取Data中数组
     *
     * @param data 需要被解析的data对象
     * @return JSONArray
     */
    public static JSONArray getArrayData(String data) throws HiDataException {
        // Any failure from parseData propagates, so every list reader built on this throws for a
        // failed response rather than returning an empty list.
        JSONObject jsonObject = parseData(data);
        // An empty array when "Data" is absent, null or not an array.
        JSONArray array = jsonObject.optJSONArray("Data");
        return array != null ? array : new JSONArray();
    }

    /**
     * 获取Data中JSONObject
     *
     * @param data 需要被解析的data对象
     * @return JSONObject
     */
    public static JSONObject getJsonData(String data) throws HiDataException {
        // Shorthand for the two-argument form with "Data" as the key.
        return getJsonData(data, "Data");
    }

    public static JSONObject getJsonData(String data, @NonNull String key) throws
            HiDataException {
        JSONObject jsonObject = parseData(data);
        // optJSONObject returns null when the key is missing or holds something other than an
        // object, and that null is passed on to the caller.
        return jsonObject.optJSONObject(key);
    }

    /**
     * @param data 需要被解析的data对象
     * @return String
     */
    public static String getMessage(String data) throws HiDataException {
        JSONObject jsonObject = parseData(data);
        // Only reachable for successful responses: a failed status throws from parseData, and that
        // exception already carries the same Msg.
        return jsonObject.optString("Msg");
    }

    /**
     * @param data 需要被解析的data对象
     * @return int
     */
    public static int getTotalCount(String data) throws HiDataException {
        JSONObject jsonObject = parseData(data);
        // "Total" is read beside "Data" in the Result object; optInt gives 0 when it is absent.
        return jsonObject.optInt("Total");
    }

    /**
     * 对服务端返回的data的数据进行解析
     *
     * @param data 被解析的data对象
     * @return JSON
     * @throws HiDataException 自定义
     */
    public static JSONObject parseData(String data) throws HiDataException {
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject dataJsonObj = null;
        try {
            dataJsonObj = new JSONObject(jsonParser);
        } catch (JSONException e) {
            // A body that is not JSON (an error page, an empty answer) fails like a refused request.
            e.printStackTrace();
            HiDataException exception = new HiDataException();
            exception.Message = "数据解析失败";
            throw exception;
        }
        // Only the "Result" object is returned and keys outside it are dropped; e.g.
        // {"Result":{"Status":true,"Data":[...]}} returns the inner object, and callers read
        // "Data" from it.
        JSONObject jsonObject = dataJsonObj.optJSONObject("Result");
        // optBoolean treats a missing or unreadable Status as false, so a response passes only
        // when it says true; otherwise its Msg becomes the exception message, "" if Msg is absent.
        if (!jsonObject.optBoolean("Status")) {
            HiDataException exception = new HiDataException();
            exception.Message = jsonObject.optString("Msg");
            throw exception;
        }
        return jsonObject;
    }

    /**
     * 对服务端返回的code/result格式的数据进行解析
     *
     * @param data 被解析的data对象
     * @return JSON
     * @throws HiDataException 自定义
     */
    public static JSONObject parseSealData(String data) throws HiDataException {
        JSONTokener jsonParser = new JSONTokener(data);
        JSONObject dataJsonObj = null;
        try {
            dataJsonObj = new JSONObject(jsonParser);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure gets the same message as in parseData, so callers cannot tell the
            // two response shapes apart when parsing fails.
            HiDataException exception = new HiDataException();
            exception.Message = "数据解析失败";
            throw exception;
        }
        // Read before the code check but returned only on success; it is null when "result" is
        // missing or not an object.
        JSONObject jsonObject = dataJsonObj.optJSONObject("result");
        // Success means a code of exactly 200, and a missing code defaults to 0 and so fails; e.g.
        // {"code":200,"result":{...}} returns the inner object, while {"code":400,"message":"x"}
        // throws with "x".
        if (dataJsonObj.optInt("code", 0) != 200) {
            HiDataException exception = new HiDataException();
            exception.Message = dataJsonObj.optString("message", "");
            throw exception;
        }
        return jsonObject;
    }

    /**
     * Toast显示错误信息并且做业务处理
     *
     * @param context 上下文
     * @param e       错误信息
     */
    public static void resolveDataException(Context context, HiDataException e) {
        // The toast is shown only for an Activity context, but the navigation below runs for any
        // context.
        if (context instanceof Activity) {
            if (!TextUtils.isEmpty(e.Message)) {
                Toast.makeText(context, e.Message, Toast.LENGTH_LONG).show();
            }
        }

        // Messages are compared exactly, punctuation included, so the server text must match these
        // strings for a redirect to happen; the login-required and password-changed messages both
        // lead to the login flow.
        if (e.Message.equals("请先登录!")) {
            ExitApplication.getInstance().goLogin(context);
        } else if (e.Message.equals("个人信息未填充完整！")) {
            // The incomplete-profile message opens the profile edit page in WebViewActivity, with
            // its address passed under the "webUrl" extra.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webUrl", "https://www.shop.example/appshop//UserInfo.aspx?edit=true");
            context.startActivity(intent);
        } else if (e.Message.equals("密码已更改，请重新登录!")) {
            ExitApplication.getInstance().goLogin(context);
        }
    }
}
