/*
 * Models one post in a friends' circle feed, read from a JSONObject through BaseModel: its author,
 * text, picture lists, time, and the comments and likes attached to it. Picture fields are held as
 * comma-joined strings and split on each read. The like list holds raw JSONObjects keyed by
 * UserName. addMyZan and removeMyZan change that list in place using the current user's name from
 * Preferences.getUserInfo(), so getFriendsCircleZanListString reflects the change without a
 * reload. isCommenting, isDelete and myself start false and change only through their setters.
 */
package com.valsadex.user.model;

import com.valsadex.user.application.Preferences;
import com.valsadex.user.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
朋友圈说说类
 */
public class FriendCircleModel extends BaseModel {
    private int Id;
    private int ProvinceRegionId;//省份
    private int UserId;
    private String UserName;
    private String MyPicture;
    private String Content;
    private String Pictures;
    private String smartPictures;
    private String CreateDate;
    private boolean HasZan;// true赞过/false 未赞过
    private boolean IsSupplier;//供应商
    private String Mobile;// 手机
    private boolean isCommenting = false;//是否处于评论中
    private boolean isDelete = false;//是否允许删除
    private boolean myself;//是否自己发布的
    private int ShowPort;//跳转类型
    private String URL;//跳转地址
    private ArrayList<FriendsCircleCommentList> FriendsCircleCommentList;// 评论数组
    /**
     * Raw list whose elements must all be JSONObjects, since each reader here casts them and any
     * other type throws ClassCastException.
     */
    private ArrayList FriendsCircleZanList;// 赞数组

    public FriendCircleModel(JSONObject json) {
        super(json);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getProvinceRegionId() {
        return ProvinceRegionId;
    }

    public void setProvinceRegionId(int provinceRegionId) {
        ProvinceRegionId = provinceRegionId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMyPicture() {
        return MyPicture;
    }

    public void setMyPicture(String myPicture) {
        MyPicture = myPicture;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * Splits on every comma without trimming, so "a.jpg,b.jpg" gives {"a.jpg", "b.jpg"} and a
     * trailing comma adds no empty entry. It returns null, not an empty array, when
     * StringUtil.isEmpty accepts the value.
     */
    public String[] getPictures() {
        if (StringUtil.isEmpty(Pictures))
            return null;
        return Pictures.split(",");
    }

    public void setPictures(String pictures) {
        Pictures = pictures;
    }

    /**
     * Same comma split as getPictures, applied to smartPictures; callers must check for null.
     */
    public String[] getSmartPictures() {
        if (StringUtil.isEmpty(smartPictures))
            return null;
        return smartPictures.split(",");
    }

    public void setSmartPictures(String smartPictures) {
        this.smartPictures = smartPictures;
    }

    /**
     * Replaces every 'T' with a space, so a timestamp with a T between date and time reads with a
     * space instead. Throws NullPointerException if CreateDate was never set.
     */
    public String getCreateDate() {
        return CreateDate.replace("T", " ");
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public boolean isHasZan() {
        return HasZan;
    }

    public void setHasZan(boolean hasZan) {
        HasZan = hasZan;
    }

    public boolean isSupplier() {
        return IsSupplier;
    }

    public void setIsSupplier(boolean isSupplier) {
        IsSupplier = isSupplier;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public int getShowPort() {
        return ShowPort;
    }

    public void setShowPort(int showPort) {
        ShowPort = showPort;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public ArrayList<FriendsCircleCommentList> getFriendsCircleCommentList() {
        return FriendsCircleCommentList;
    }

    public void setFriendsCircleCommentList(ArrayList<FriendsCircleCommentList> friendsCircleCommentList) {
        this.FriendsCircleCommentList = friendsCircleCommentList;
    }

    /**
     * Joins the liker names with a full-width comma and no spaces, so likes from A and B give
     * "A，B". A null or empty list gives "", and an entry without UserName adds an empty name.
     */
    public String getFriendsCircleZanListString() {
        String nickNames = "";
        if (FriendsCircleZanList != null) {
            for (int i = 0; i < FriendsCircleZanList.size(); i++) {
                JSONObject zan = (JSONObject) FriendsCircleZanList.get(i);
                if (i > 0) {
                    nickNames += "，";
                }
                nickNames += zan.optString("UserName");
            }
        }
        return nickNames;
    }

    /**
     * Removes entries whose UserName equals the current user's name; Preferences.getUserInfo()
     * must return a user, or this throws.
     */
    public void removeMyZan() {
        if (FriendsCircleZanList != null) {
            for (int i = 0; i < FriendsCircleZanList.size(); i++) {
                JSONObject zan = (JSONObject) FriendsCircleZanList.get(i);
                if (zan.optString("UserName").equals(Preferences.getUserInfo().UserName))
                    FriendsCircleZanList.remove(zan);
            }
        }
    }

    /**
     * Appends a like carrying the current user's name, creating the list first when none was set.
     * If put fails, the exception is printed and the entry is still added, without a name.
     */
    public void addMyZan() {
        JSONObject zan = new JSONObject();
        try {
            zan.put("UserName", Preferences.getUserInfo().UserName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (FriendsCircleZanList == null)
            FriendsCircleZanList = new ArrayList();
        FriendsCircleZanList.add(zan);
    }

    public ArrayList getFriendsCircleZanList() {
        return FriendsCircleZanList;
    }

    public void setFriendsCircleZanList(ArrayList friendsCircleZanList) {
        this.FriendsCircleZanList = friendsCircleZanList;
    }

    public boolean isCommenting() {
        return isCommenting;
    }

    public void setCommenting(boolean commenting) {
        isCommenting = commenting;
    }
}
