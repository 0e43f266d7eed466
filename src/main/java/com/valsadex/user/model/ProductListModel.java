/*
 * Holds one page of a product listing: products, main and sub categories, brands, the selected
 * vehicle and a total. The category and brand getters each build a fresh list. Each one puts an
 * extra unselected entry named 全部 with id 0 at index 0, ahead of the stored entries, so every
 * filter list starts with that choice.
 */
package com.valsadex.user.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductListModel extends BaseModel {
    private ArrayList<AppProducts> AppProducts;
    /**
     * Raw lists. The two category lists must hold JSONObject elements, and Brands must already
     * hold Brands objects.
     */
    private ArrayList MainCategoires;
    private ArrayList SubCategoires;
    private ArrayList Brands;
    private String SelectVehicle;
    private int Total;

    public ProductListModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ArrayList<AppProducts> getAppProducts() {
        return AppProducts;
    }

    public void setAppProducts(ArrayList<AppProducts> appProductModels) {
        AppProducts = appProductModels;
    }

    /**
     * Example: two stored categories give a three-item list whose first entry has id 0, and a null
     * MainCategoires still gives that single entry. The result is a copy, so later
     * setMainCategoires calls do not change a list already returned.
     */
    public ArrayList<AppCategoires> getMainCategoires() {
        ArrayList<AppCategoires> models = new ArrayList<>();
        if (MainCategoires != null) {
            for (int i = 0; i < MainCategoires.size(); i++) {
                models.add(new AppCategoires((JSONObject) MainCategoires.get(i)));
            }
        }
        AppCategoires model = new AppCategoires();
        model.setCategoryId(0);
        model.setName("全部");
        model.setIsSelect(false);
        models.add(0, model);
        return models;
    }

    public void setMainCategoires(ArrayList mainCategoires) {
        MainCategoires = mainCategoires;
    }

    /**
     * Same construction as getMainCategoires but over SubCategoires, with its own separate id-0
     * entry.
     */
    public ArrayList<AppCategoires> getSubCategoires() {
        ArrayList<AppCategoires> models = new ArrayList<>();
        if (SubCategoires != null) {
            for (int i = 0; i < SubCategoires.size(); i++) {
                models.add(new AppCategoires((JSONObject) SubCategoires.get(i)));
            }
        }
        AppCategoires model = new AppCategoires();
        model.setCategoryId(0);
        model.setName("全部");
        model.setIsSelect(false);
        models.add(0, model);
        return models;
    }

    public void setSubCategoires(ArrayList subCategoires) {
        SubCategoires = subCategoires;
    }

    public String getSelectVehicle() {
        return SelectVehicle;
    }

    public void setSelectVehicle(String selectVehicle) {
        SelectVehicle = selectVehicle;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int total) {
        Total = total;
    }

    /**
     * Copies the stored elements as they are, without any JSON conversion, then places the id-0
     * entry first. Because the field is a raw list, a non-Brands element only fails later, when it
     * is read as Brands.
     */
    public ArrayList<Brands> getBrands() {
        ArrayList<Brands> models = new ArrayList<>();
        if (Brands != null) {
            models.addAll(Brands);
        }
        Brands model = new Brands();
        model.setBrandId(0);
        model.setName("全部");
        model.setIsSelect(false);
        models.add(0, model);
        return models;
    }

    public void setBrands(ArrayList brands) {
        Brands = brands;
    }
}
