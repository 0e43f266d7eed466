/*
 * Holds one account trade record from JSON: a trade type, a date, and the expense and income
 * amounts, all as strings with plain accessors.
 */
package com.valsadex.user.model;

import org.json.JSONObject;

public class TradeRecordModel extends BaseModel
{
    public TradeRecordModel(JSONObject jsonObject)
    {
        super(jsonObject);
    }

    private String TradeType;
    private String TradeDate;
    /**
     * Amounts stay as text; nothing here parses or adds them, so any arithmetic must convert them
     * first.
     */
    private String Expenses;
    private String Income;

    public String getTradeType()
    {
        return TradeType;
    }

    public void setTradeType(String tradeType)
    {
        TradeType = tradeType;
    }

    public String getTradeDate()
    {
        return TradeDate;
    }

    public void setTradeDate(String tradeDate)
    {
        TradeDate = tradeDate;
    }

    public String getExpenses()
    {
        return Expenses;
    }

    public void setExpenses(String expenses)
    {
        Expenses = expenses;
    }

    public String getIncome()
    {
        return Income;
    }

    public void setIncome(String income)
    {
        Income = income;
    }
}
