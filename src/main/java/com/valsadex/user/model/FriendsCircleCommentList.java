/*
 * Holds one comment on a friends'-circle post: the post it belongs to (FId), a parent comment id
 * (PId), the commenter, the user it answers, the text and the time. It is built from a JSONObject
 * handed to BaseModel and is the element type of FriendCircleModel's comment list.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/*
朋友圈说说评论类
 */
public class FriendsCircleCommentList extends BaseModel {
	private int Id;
	private int FId;// 朋友圈ID
	private int PId;// 父评论
	private int UserId;// 用户Id
	private String UserName;//评论用户昵称
	private int ToUserId;//受影响用户Id
	private String ToUserName;//受影响用户昵称
	private String Content;//评论内容
    private String FriendsCircleReply;//若有回复说说，此处有返回值
	private String CreateDate;//评论时间

	public FriendsCircleCommentList(JSONObject json) {
		super(json);
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getFId() {
		return FId;
	}

	public void setFId(int fId) {
		FId = fId;
	}

	public int getPId() {
		return PId;
	}

	public void setPId(int pId) {
		PId = pId;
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

	public int getToUserId() {
		return ToUserId;
	}

	public void setToUserId(int toUserId) {
		ToUserId = toUserId;
	}

	public String getToUserName() {
		return ToUserName;
	}

	public void setToUserName(String toUserName) {
		ToUserName = toUserName;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	/**
	 * Returns the string as stored. Unlike FriendCircleModel.getCreateDate it does not replace 'T'
	 * with a space, so the two dates can print differently.
	 */
	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getFriendsCircleReply() {
		return FriendsCircleReply;
	}

	public void setFriendsCircleReply(String friendsCircleReply) {
		FriendsCircleReply = friendsCircleReply;
	}
}
