/*
 * Shows the user's points total and a paged list of points records. It works with the shared
 * record-screen parent the same way as the other record screens: it supplies the layout, action
 * and adapter, and receives each page in showPage.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.valsadex.user.adapter.PointsRecordListAdapter;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.PointsRecordModel;

import org.json.JSONObject;

import java.util.ArrayList;

/** 积分与积分记录 */
public class PointsRecordActivity extends RecordsActivity {

    private final PointsRecordListAdapter adapter = new PointsRecordListAdapter(this);
    private ArrayList<PointsRecordModel> records = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, PointsRecordActivity.class));
    }

    @Override
    protected int layout() {
        return R.layout.activity_points_record;
    }

    @Override
    protected String action() {
        return "GetPointsRecords";
    }

    @Override
    protected BaseAdapter adapter() {
        return adapter;
    }

    @Override
    protected int showPage(JSONObject result, String response, boolean first) throws HiDataException {
        // The total is reread from each page's result. A missing MyPoint shows 0, because optInt
        // returns 0 when the key is absent.
        valueText.setText(String.valueOf(result.optInt("MyPoint")));
        // The first page replaces the list and later pages append. The return value is the running
        // count, not the size of this page.
        if (first) {
            records = DataParser.getPointsRecords(response);
        } else {
            records.addAll(DataParser.getPointsRecords(response));
        }
        adapter.setRecords(records);
        return records.size();
    }

    @Override
    public void onClick(View v) {
    }
}
