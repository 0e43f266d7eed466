package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Supplier row of an enquiry reply; the part rows stay raw JSON until getPartList wraps them.
 */
public class EnquirySupplierModel extends BaseModel {

	private int SupplierId;
	private String SupplierName;
	private String SupplierAddress;
	private ArrayList<JSONObject> PartList;// 放EnquirySupplierPartModel类对象
	private ArrayList<EnquirySupplierPartModel> partModels;// getPartList建一次后保留
	/**
	 * Starts expanded; only UI state, not part of the reply data.
	 */
	private boolean isSpread = true;// 是否展开


	public EnquirySupplierModel()
	{}
	public EnquirySupplierModel(JSONObject json) {
		super(json);
	}
	public int getSupplierId() {
		return SupplierId;
	}

	public void setSupplierId(int supplierId) {
		SupplierId = supplierId;
	}

	public String getSupplierName() {
		return SupplierName;
	}

	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}

	public String getSupplierAddress() {
		return SupplierAddress;
	}

	public void setSupplierAddress(String supplierAddress) {
		SupplierAddress = supplierAddress;
	}

	/**
	 * Builds the wrappers on the first call and keeps them, so flags such as isChecked set on a
	 * returned part last. Throws if PartList was never set.
	 */
	public ArrayList<EnquirySupplierPartModel> getPartList() {
		if (partModels != null) return partModels;
		ArrayList<EnquirySupplierPartModel> list = partModels = new ArrayList<>();
		for (JSONObject json : PartList)
		{
			list.add(new EnquirySupplierPartModel(json));
		}
		return list;
	}

	public void setPartList(ArrayList<JSONObject> jsonPartList ) {
		PartList = jsonPartList;
	}

	public boolean isSpread() {
		return isSpread;
	}

	public void setSpread(boolean spread) {
		isSpread = spread;
	}
}
