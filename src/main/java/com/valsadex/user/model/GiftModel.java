/*
 * Describes a gift that can be redeemed with points, together with the viewer's own point totals,
 * read from a JSONObject through BaseModel. Every field, prices and point counts included, is kept
 * as a String. Any check such as whether MyPoint covers NeedPoint therefore needs the caller to
 * parse both values first.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

/*
礼品类Model
 */
public class GiftModel extends BaseModel {
	private String Id;// 商品id
	private String Name; // 商品名称
	private String Unit;// 商品计量单位
	private String ThumbnailUrl160;// 缩略图
	/**
	 * Kept as text, and comparing "9" with "10" as strings puts "10" first, so parse before any
	 * numeric comparison.
	 */
	private String CostPrice;// 成本价
	private String MarketPrice;// 市场价
	private String NeedPoint;// 所需积分
	private String ShortDescription; //商品简短描述
	private String LongDescription; //商品详细描述
	/**
	 * MyPoint and MyUsedPoint belong to the viewing user rather than to the gift, and travel
	 * alongside it in this model.
	 */
	private String MyPoint; // 我的积分
	private String MyUsedPoint; // 我已使用的积分


	public GiftModel(JSONObject json) {
		super(json);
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

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getCostPrice() {
		return CostPrice;
	}

	public void setCostPrice(String costPrice) {
		CostPrice = costPrice;
	}

	public String getThumbnailUrl160() {
		return ThumbnailUrl160;
	}

	public void setThumbnailUrl160(String thumbnailUrl160) {
		ThumbnailUrl160 = thumbnailUrl160;
	}

	public String getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		MarketPrice = marketPrice;
	}

	public String getNeedPoint() {
		return NeedPoint;
	}

	public void setNeedPoint(String needPoint) {
		NeedPoint = needPoint;
	}

	public String getShortDescription() {
		return ShortDescription;
	}

	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}

	public String getLongDescription() {
		return LongDescription;
	}

	public void setLongDescription(String longDescription) {
		LongDescription = longDescription;
	}

	public String getMyPoint() {
		return MyPoint;
	}

	public void setMyPoint(String myPoint) {
		MyPoint = myPoint;
	}

	public String getMyUsedPoint() {
		return MyUsedPoint;
	}

	public void setMyUsedPoint(String myUsedPoint) {
		MyUsedPoint = myUsedPoint;
	}
}
