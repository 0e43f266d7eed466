/*
 * Holds a supplier list response: an advert text, a URL, a total count, a plain supplier list and
 * three graded lists for VIP, gold and normal suppliers. The graded lists are stored as they
 * arrive and converted on every read by parseSupplierObject. It wraps each element in a new
 * AppSuppliers and sets its grade by which list it came from. The plain list is returned as
 * stored.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class SuppliersListModel extends BaseModel
{
    public SuppliersListModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    private String Adv;
    private String URL;
    private int Total;
    /**
     * Filled through setAppSuppliers from the JSON key "AppSuppliers".
     */
    private ArrayList<AppSuppliers> Suppliers;

    private ArrayList<AppSuppliers> VipSupplier; // vip供应商
    private ArrayList<AppSuppliers> GoldSupplier;
    private ArrayList<AppSuppliers> NormalSupplier;

    public String getAdv()
    {
        return Adv;
    }

    public void setAdv(String adv)
    {
        Adv = adv;
    }

    public String getURL()
    {
        return URL;
    }

    public void setURL(String URL)
    {
        this.URL = URL;
    }

    public int getTotal()
    {
        return Total;
    }

    public void setTotal(int total)
    {
        Total = total;
    }

    public ArrayList<AppSuppliers> getAppSuppliers()
    {
        return Suppliers;
    }

    public void setAppSuppliers(ArrayList<AppSuppliers> appSuppliers)
    {
        Suppliers = appSuppliers;
    }

    public ArrayList<AppSuppliers> getVipSupplier()
    {
        return parseSupplierObject(VipSupplier);
    }

    public void setVipSupplier(ArrayList<AppSuppliers> vipSupplier)
    {
        VipSupplier = vipSupplier;
    }

    public ArrayList<AppSuppliers> getGoldSupplier()
    {
        return parseSupplierObject(GoldSupplier);
    }

    public void setGoldSupplier(ArrayList<AppSuppliers> goldSupplier)
    {
        GoldSupplier = goldSupplier;
    }

    public ArrayList<AppSuppliers> getNormalSupplier()
    {
        return parseSupplierObject(NormalSupplier);
    }

    public void setNormalSupplier(ArrayList<AppSuppliers> normalSupplier)
    {
        NormalSupplier = normalSupplier;
    }

    /**
     * 解析数组
     */
    private ArrayList<AppSuppliers> parseSupplierObject(ArrayList listObjects)
    {
        // Returns a fresh list on each call, so grades or other changes made to the returned
        // objects are not kept in the model. Each element must be a JSONObject for the cast.
        ArrayList<AppSuppliers> appSupplierList = new ArrayList<>();
        for (int i = 0 ; i < listObjects.size() ; i ++)
        {
            // The grade test below uses ArrayList.equals, which compares contents rather than
            // identity. Gold is checked first, then VIP, and anything else is graded normal, so a
            // list whose elements equal those of GoldSupplier gets the gold grade.
            AppSuppliers appSuppliers = new AppSuppliers((JSONObject) listObjects.get(i));
            // 按所在列表给供应商设置等级
            if (listObjects.equals(GoldSupplier))
            {
                appSuppliers.setGrade(AppSuppliers.GRADE_GOLD);
            } else if (listObjects.equals(VipSupplier)){
                appSuppliers.setGrade(AppSuppliers.GRADE_VIP);
            } else
            {
                // Reached for NormalSupplier and for any list matching neither GoldSupplier nor
                // VipSupplier.
                appSuppliers.setGrade(AppSuppliers.GRADE_NORMAL);
            }
            appSupplierList.add(appSuppliers);
        }
        return appSupplierList;
    }
}
