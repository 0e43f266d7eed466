/*
 * Holds one supplier's priced reply for one part in an enquiry: the part's name, price, unit,
 * quantity and remark, plus the supplier's id, name and logo. The JSON constructor hands its
 * object to BaseModel, and the no-argument constructor leaves every field at its default for
 * filling through setters. isChecked is a local selection flag that starts false and changes only
 * through setChecked. Because EnquirySupplierModel.getPartList caches the wrappers it builds, a
 * flag set on one of them is still there on the next call.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class EnquirySupplierPartModel extends BaseModel {
	private int ReplyPricingId;
	private String PartName;
	private double Price;
	private String Type;
	private String Unit;
	private String Remark;
	private int Quantity;
	private String SupplierLogo;
	private String SupplierName;
	private int SupplierId;
	private boolean isChecked = false;// 是否选中

	public EnquirySupplierPartModel()
	{

	}
	public EnquirySupplierPartModel(JSONObject json) {
		super(json);
	}
	public int getReplyPricingId() {
		return ReplyPricingId;
	}

	public void setReplyPricingId(int replyPricingId) {
		ReplyPricingId = replyPricingId;
	}

	public String getPartName() {
		return PartName;
	}

	public void setPartName(String partName) {
		PartName = partName;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		Price = price;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public String getSupplierLogo() {
		return SupplierLogo;
	}

	public void setSupplierLogo(String supplierLogo) {
		SupplierLogo = supplierLogo;
	}

	public String getSupplierName() {
		return SupplierName;
	}

	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}

	public int getSupplierId() {
		return SupplierId;
	}

	public void setSupplierId(int supplierId) {
		SupplierId = supplierId;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}
}
