package com.valsadex.user.model;

import org.json.JSONObject;

/*
 * 商品收藏model
 */
public class FavoriteProductModel extends BaseModel {
	private int Id;// id
	private String Name;// 商品名称
	private String Intro;// 商品简介
	/**
	 * Held as a float; a whole price comes through setPrice(int), a decimal one through
	 * setPrice(double).
	 */
	private float Price;// 市场价
	private String ImageUrl;// 图片地址
	private int ProductId;// 商品id

	public FavoriteProductModel(JSONObject json) {
		super(json);
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIntro() {
		return Intro;
	}

	public void setIntro(String intro) {
		Intro = intro;
	}

	public float getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public void setPrice(double price) {
		Price = (float) price;
	}

}
