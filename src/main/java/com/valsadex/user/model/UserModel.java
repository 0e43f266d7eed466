/*
 * A user record: either empty, from the no-argument constructor that Preferences returns when
 * nobody is saved, or built from JSON through BaseModel. SessionId, UserId, UserName and Token are
 * public and read directly; e.g. BaseActivity reads SessionId. The other fields are private and
 * used through accessors.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/**
 * 用户：登录用户（SessionId、UserId、UserName、Token）、子账号、供应商、好友
 */
public class UserModel extends BaseModel {

    public String SessionId;
    public String UserId;
    public String UserName;
    /** IM登录令牌 */
    public String Token;
    /**
     * No field has an initializer, so the values BaseModel assigns in super(json) remain in place.
     * Adding an initializer would overwrite that field after the super call.
     */
    private int SubUserId;
    private String Cellphone;
    private String Id;
    private String Name;
    private String ImageUrl;

    public UserModel() {
    }

    public UserModel(JSONObject json) {
        super(json);
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getSubUserId() {
        return SubUserId;
    }

    public void setSubUserId(int subUserId) {
        SubUserId = subUserId;
    }

    public String getCellphone() {
        return Cellphone;
    }

    public void setCellphone(String cellphone) {
        Cellphone = cellphone;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
