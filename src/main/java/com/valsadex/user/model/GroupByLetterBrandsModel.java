/*
 * Groups brands under one initial letter: Letters holds the letter and Brands the brands filed
 * under it. They are read from a JSONObject through BaseModel, or filled through setters after the
 * no-argument constructor.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按首字母分类获取品牌返回model
 */
public class GroupByLetterBrandsModel extends BaseModel {
	private String Letters; // 首字母
	
	private ArrayList<Brands> Brands;  // 品牌数据集合

	public GroupByLetterBrandsModel()
	{}
	public GroupByLetterBrandsModel(JSONObject json) {
		super(json);
	}

	public String getLetters() {
		return Letters;
	}

	public void setLetters(String letters) {
		Letters = letters;
	}

	public ArrayList<com.valsadex.user.model.Brands> getBrands() {
		return Brands;
	}

	public void setBrands(ArrayList<com.valsadex.user.model.Brands> brands) {
		Brands = brands;
	}
}
