/*
 * Carries one review of an order (who wrote it, the text, the submit date as a string, a star
 * rating and a picture path), built by handing a JSONObject to BaseModel.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class EvaluationData extends BaseModel {
	private String UserName;
	private String OrderId;
	private String Content;
	private String SubmitDate;
	/**
	 * Held as a float; a whole star in the JSON comes through setStar(int), a half star through
	 * setStar(double).
	 */
	private float Star;
	private String DoorPictureThum100;

	public EvaluationData(JSONObject json) {
		super(json);
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}

	public float  getStar() {
		return Star;
	}

	public void setStar(int star) {
		Star = star;
	}

	/**
	 * Narrowing to float keeps half steps exact, so 4.5 is stored as 4.5f; only values needing
	 * more digits than a float holds lose precision.
	 */
	public void setStar(double star) {
		Star = (float) star;
	}

	public String getDoorPictureThum100() {
		return DoorPictureThum100;
	}

	public void setDoorPictureThum100(String doorPictureThum100) {
		DoorPictureThum100 = doorPictureThum100;
	}
}
