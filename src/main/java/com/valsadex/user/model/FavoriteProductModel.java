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
	 * Held as a float, but setPrice takes an int and drops any fraction.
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

	/**
	 * Only whole prices can be set here, for example 12 is stored as 12.0.
	 */
	public void setPrice(int price) {
		Price = price;
	}

}
