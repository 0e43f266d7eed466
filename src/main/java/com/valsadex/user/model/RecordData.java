/*
 * Holds one record with its status, vehicle id, up to five image paths, mileage, fees, description
 * and item lines. Fields come from the JSON handed to BaseModel or from the setters. getPictures
 * folds the five separate image fields into one ordered list.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecordData extends BaseModel {
    private int Id;
    private String CreateTime;	//创建时间
    private String Status;	//工单状态
    private int VehicleId;	//车辆ID
    private String ImageUrl;	//工单图片路径
    private String ImageUrl2;	//工单图片路径2
    private String ImageUrl3;	//工单图片路径3
    private String ImageUrl4;	//工单图片路径4
    private String ImageUrl5;	//工单图片路径5
    /**
     * Mileage is a double while both fees are ints, so fee values carry no fraction.
     */
    private double Mileage;	//里程数
    private int RepairFees;	//维修费用
    private int LaborFees;//服务费用
    private String Des;	//描述
    /**
     * Item lines of this record. The getter returns this same list reference, not a copy.
     */
    private ArrayList<RecordItemData> RecordItemData;

    public RecordData(JSONObject jsonObject) {
        super(jsonObject);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(int vehicleId) {
        VehicleId = vehicleId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getImageUrl2() {
        return ImageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        ImageUrl2 = imageUrl2;
    }

    public String getImageUrl3() {
        return ImageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        ImageUrl3 = imageUrl3;
    }

    public String getImageUrl4() {
        return ImageUrl4;
    }

    public void setImageUrl4(String imageUrl4) {
        ImageUrl4 = imageUrl4;
    }

    public String getImageUrl5() {
        return ImageUrl5;
    }

    public void setImageUrl5(String imageUrl5) {
        ImageUrl5 = imageUrl5;
    }

    public double getMileage() {
        return Mileage;
    }

    public void setMileage(double mileage) {
        Mileage = mileage;
    }

    public int getRepairFees() {
        return RepairFees;
    }

    public void setRepairFees(int repairFees) {
        RepairFees = repairFees;
    }

    public int getLaborFees() {
        return LaborFees;
    }

    public void setLaborFees(int laborFees) {
        LaborFees = laborFees;
    }

    public String getDes() {
        return Des;
    }

    public void setDes(String des) {
        Des = des;
    }

    public ArrayList<RecordItemData> getRecordItemData() {
        return RecordItemData;
    }

    public void setRecordItemData(ArrayList<RecordItemData> recordItemData) {
        RecordItemData = recordItemData;
    }

    /**
     * Keeps the five image paths in slot order and drops empty ones. Example: ImageUrl "a",
     * ImageUrl2 "", ImageUrl3 "c" and empty ImageUrl4 and ImageUrl5 give ["a", "c"]. Every slot
     * must be non-null, since isEmpty is called on each one.
     */
    public ArrayList<String> getPictures(){
        ArrayList<String> pictures=new ArrayList<>();
        if(!ImageUrl.isEmpty()){
            pictures.add(ImageUrl);
        }
        if(!ImageUrl2.isEmpty()){
            pictures.add(ImageUrl2);
        }
        if(!ImageUrl3.isEmpty()){
            pictures.add(ImageUrl3);
        }
        if(!ImageUrl4.isEmpty()){
            pictures.add(ImageUrl4);
        }
        if(!ImageUrl5.isEmpty()){
            pictures.add(ImageUrl5);
        }
        return pictures;
    }
}
