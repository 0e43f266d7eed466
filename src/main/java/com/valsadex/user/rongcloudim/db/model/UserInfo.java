/*
 * Plain bean for one IM contact: id, display name, portrait address, and whether that person is a
 * friend.
 */
package com.valsadex.user.rongcloudim.db.model;

/**
 * IM好友信息
 */
public class UserInfo {

    private String id;
    private String name;
    private String portraitUri;
    /**
     * false until setIsFriend is called.
     */
    private boolean isFriend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
