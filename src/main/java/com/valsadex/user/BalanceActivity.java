/*
 * Shows the account balance and a paged list of trade records, with a button that opens the
 * withdrawal screen. The shared record-screen parent takes the layout, request action and adapter
 * from the overrides here, and hands each page of server data to showPage.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.valsadex.user.adapter.TradeRecordListAdapter;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.TradeRecordModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/** 余额与交易记录，可提现 */
public class BalanceActivity extends RecordsActivity {

    private final TradeRecordListAdapter adapter = new TradeRecordListAdapter(this);
    private ArrayList<TradeRecordModel> records = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, BalanceActivity.class));
    }

    @Override
    protected int layout() {
        return R.layout.activity_balance;
    }

    @Override
    protected String action() {
        return "GetTradeRecords";
    }

    @Override
    protected BaseAdapter adapter() {
        return adapter;
    }

    @Override
    protected int showPage(JSONObject result, String response, boolean first) throws HiDataException {
        // The balance is reread from every page's result and shown with two decimals and a yuan
        // sign, so 12.5 shows as ￥12.50.
        valueText.setText(String.format(Locale.CHINA, "￥%.2f", result.optDouble("Balance")));
        // The first page replaces the list and later pages append. The return value is the number
        // of records loaded so far, not the size of this page.
        if (first) {
            records = DataParser.getTradeRecords(response);
        } else {
            records.addAll(DataParser.getTradeRecords(response));
        }
        adapter.setRecords(records);
        return records.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.withdrawBtn) {
            WithdrawActivity.start(this);
        }
    }
}
