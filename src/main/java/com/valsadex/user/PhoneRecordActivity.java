/*
 * Lists previously called suppliers page by page and lets the user call one of them again. The
 * record-screen parent sends the action named here and passes each page to showPage. Taps on an
 * item's call button come back through onCallButtonClicked.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.valsadex.user.adapter.CalledRecordListAdapter;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.CalledRecord;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.CommonRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/** 通话记录：拨打过的商家，可再次拨打 */
public class PhoneRecordActivity extends RecordsActivity implements CalledRecordListAdapter.OnCallButtonClickListener {

    private final CalledRecordListAdapter adapter = new CalledRecordListAdapter(this);
    private ArrayList<CalledRecord> records = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, PhoneRecordActivity.class));
    }

    @Override
    protected int layout() {
        return R.layout.activity_phone_record;
    }

    @Override
    protected String action() {
        return "GetSupplierCallRecord";
    }

    @Override
    protected BaseAdapter adapter() {
        // The listener is set before the adapter is handed to the parent, so call-button taps
        // reach this screen.
        adapter.setOnCallButtonClickListener(this);
        return adapter;
    }

    @Override
    protected int showPage(JSONObject result, String response, boolean first) throws HiDataException {
        // The first page replaces the list and later pages append. The return value is the running
        // total, for example 20 after two pages of 10.
        if (first) {
            records = DataParser.getCalledRecords(response);
        } else {
            records.addAll(DataParser.getCalledRecords(response));
        }
        adapter.setRecords(records);
        return records.size();
    }

    @Override
    public void onCallButtonClicked(CalledRecord record) {
        // Passes the record's mobile number and supplier id to the shared call-record request.
        CommonRequest.addCallRecord(this, record.getMobile(), record.getSupplierId());
    }

    @Override
    public void onClick(View v) {
    }
}
