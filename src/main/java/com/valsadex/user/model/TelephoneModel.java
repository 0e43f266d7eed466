/*
 * Holds one supplier contact entry from JSON: its id, the supplier's id and name field, a contact
 * name and a cellphone number. It has plain getters and setters and no Parcel support.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class TelephoneModel extends BaseModel
{
    public TelephoneModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    private int Id;
    private int SupplierId;
    private int SupplierName;
    private String Name;
    /**
     * Kept as text, so leading zeros and symbols such as + survive unchanged.
     */
    private String Cellphone;

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public int getSupplierId()
    {
        return SupplierId;
    }

    public void setSupplierId(int supplierId)
    {
        SupplierId = supplierId;
    }

    public int getSupplierName()
    {
        return SupplierName;
    }

    public void setSupplierName(int supplierName)
    {
        SupplierName = supplierName;
    }

    public String getName()
    {
        return Name;
    }

    public void setName(String name)
    {
        Name = name;
    }

    public String getCellphone()
    {
        return Cellphone;
    }

    public void setCellphone(String cellphone)
    {
        Cellphone = cellphone;
    }
}
