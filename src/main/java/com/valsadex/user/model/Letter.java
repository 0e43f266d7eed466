/*
 * Pairs an initial letter for a pricing list with a Num string beside it, both read from a
 * JSONObject through BaseModel and kept as text.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class Letter extends BaseModel {
	private String PricingInitials; // 字母
	private String Num;
	
	public Letter(JSONObject json) {
		super(json);
	}
	public String getPricingInitials() {
		return PricingInitials;
	}

	public void setPricingInitials(String pricingInitials) {
		PricingInitials = pricingInitials;
	}

	public String getNum() {
		return Num;
	}

	public void setNum(String num) {
		Num = num;
	}

	
}
