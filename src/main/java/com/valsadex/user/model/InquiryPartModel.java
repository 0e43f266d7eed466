/*
 * Describes one part in a price enquiry: its OE id and code, standard name, quantity, reference
 * price, pictures and remarks, plus selection and item-id state. It can be built from a
 * JSONObject, which goes to BaseModel first before the constructor fills oeId and partPrice where
 * needed. It can also be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, so a field added to one must
 * go into the other at the same position.
 */
package com.valsadex.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 询价参数配件类 Model
 */

public class InquiryPartModel extends BaseModel implements Parcelable {
    private String oeId;					//	配件Oe ID
    private String oe;						//	配件Oe
    private String stdPartName;			//	配件名称
    private int quantity;				//	数量
    /**
     * -1 marks no reference price; the JSON constructor sets it when partPrice is JSON null, and
     * an absent key leaves the value untouched.
     */
    private double partPrice;				//	参考价，-1表示无
    private String picUrl;				//	附加图片
    private String remark;				//	备注
    private String partRemark;
    private String oeName;
    private boolean IsSelect;

    /**
     * Neither imgs, partPrice, quantity nor orderNo goes into a Parcel, so they come back at their
     * defaults after a round trip.
     */
    private ArrayList<String> imgs;		// 图片列表

    private String	partNum;					//配件编码
    private String orderNo;
    private int itemId;

    public InquiryPartModel() {
    }

    public InquiryPartModel(JSONObject json) {
        super(json);

        // If BaseModel left oeId null, it is read as an integer and turned into text, so 123
        // becomes "123" and a missing or non-numeric oeId becomes "0".
        if(oeId == null){
            oeId = json.optInt("oeId", 0) + "";
        }

        // optString turns JSON null into the text "null", which maps to -1. Other non-empty text
        // must parse as a double, so "12.5" gives 12.5 and "abc" throws NumberFormatException.
        String partPriceString = json.optString("partPrice", "");
        if(!partPriceString.isEmpty()){
            if(partPriceString.equals("null")){
                partPrice = -1;
            }
            else
                partPrice = Double.parseDouble(partPriceString);
        }
    }


    /**
     * Reads in exactly the order writeToParcel writes: oeId, stdPartName, remark, partRemark,
     * oeName, IsSelect as one byte, oe, partNum, itemId, picUrl.
     */
    protected InquiryPartModel(Parcel in) {
        oeId = in.readString();
        stdPartName = in.readString();
        remark = in.readString();
        partRemark = in.readString();
        oeName = in.readString();
        // The boolean travels as a byte written as 1 or 0, and any nonzero byte reads back as
        // true.
        IsSelect = in.readByte() != 0;
        oe = in.readString();
        partNum = in.readString();
        itemId = in.readInt();
        picUrl = in.readString();
    }

    public static final Creator<InquiryPartModel> CREATOR
            = new Creator<InquiryPartModel>() {
        public InquiryPartModel createFromParcel(Parcel in) {
            return new InquiryPartModel(in);
        }

        public InquiryPartModel[] newArray(int size) {
            return new InquiryPartModel[size];
        }
    };

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getStdPartName() {
        return stdPartName;
    }

    public void setStdPartName(String partName) {
        this.stdPartName = partName;
    }

    public String getOeId() {
        return oeId;
    }

    public void setOeId(String oeId) {
        this.oeId = oeId;
    }

    public String getOe() {
        return oe;
    }

    public void setOe(String oe) {
        this.oe = oe;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPartPrice() {
        return partPrice;
    }

    public void setPartPrice(double partPrice) {
        this.partPrice = partPrice;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public String getPartNum() {
        return partNum;
    }

    public void setPartNum(String partNum) {
        this.partNum = partNum;
    }

    /**
     * Normalises a null or literal "null" remark to "" and stores it, so later reads and a
     * following writeToParcel see the empty string.
     */
    public String getPartRemark() {
        if (partRemark == null || partRemark.equals("null"))
            partRemark = "";
        return partRemark;
    }

    public void setPartRemark(String partRemark) {
        this.partRemark = partRemark;
    }

    public String getOeName() {
        return oeName;
    }

    public void setOeName(String oeName) {
        this.oeName = oeName;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setIsSelect(boolean select) {
        IsSelect = select;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oeId);
        dest.writeString(stdPartName);
        dest.writeString(remark);
        dest.writeString(partRemark);
        dest.writeString(oeName);
        dest.writeByte((byte) (IsSelect ? 1 : 0));
        dest.writeString(oe);
        dest.writeString(partNum);
        dest.writeInt(itemId);
        dest.writeString(picUrl);
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
