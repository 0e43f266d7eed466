/*
 * Takes the user through three server lists in turn (series, year, then model) for the brand given
 * to start, and returns the three chosen names. step holds the current stage. loadStep sets it,
 * changes the dialog title and requests that stage's list, sending the series and year already
 * picked. Each tap stores the item for the current stage and loads the next one. A tap at the last
 * stage builds the result and finishes.
 */
package com.valsadex.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.adapter.CarModelListAdapter;
import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.CarTypeModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择车型：依次选车系、年款、车型，以结果码RESULT_MODEL返回三者的名称
 */
public class PickModelDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {

    /**
     * Request code used by start. The caller receives it together with RESULT_MODEL.
     */
    public static final int REQUEST_PICK_MODEL = 344;
    /**
     * A custom result code rather than RESULT_OK, so callers must compare against this value.
     */
    public static final int RESULT_MODEL = 345;
    public static final String INTENT_RESULT_SERIES = "INTENT_RESULT_SERIES";
    public static final String INTENT_RESULT_YEAR = "INTENT_RESULT_YEAR";
    public static final String INTENT_RESULT_MODEL = "INTENT_RESULT_MODEL";
    private static final String INTENT_PARAM_BRAND_ID = "INTENT_PARAM_BRAND_ID";

    /**
     * Both arrays are indexed by step and must keep the order series, year, model that the item
     * click listener assumes.
     */
    private static final String[] STEP_ACTIONS = {"GetCarSeries", "GetCarYears", "GetCarStyles"};
    private static final String[] STEP_TITLES = {"选择车系", "选择年款", "选择车型"};

    private TextView titleText;
    private CarModelListAdapter listAdapter;
    private ArrayList<CarTypeModel> items;
    /** 0 车系，1 年款，2 车型 */
    private int step;
    /**
     * series is set at stage 0 and year at stage 1. Both must be set before the last stage can
     * build its result.
     */
    private CarTypeModel series;
    private CarTypeModel year;

    public static void start(Activity activity, int brandId) {
        Intent intent = new Intent(activity, PickModelDialogActivity.class);
        intent.putExtra(INTENT_PARAM_BRAND_ID, brandId);
        activity.startActivityForResult(intent, REQUEST_PICK_MODEL);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_pick_model_dialog;
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.titleText);
        ListView listView = findViewById(R.id.listView);
        listAdapter = new CarModelListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // items holds the list from the most recent successful load, and position indexes
                // into it.
                CarTypeModel item = items.get(position);
                if (step == 0) {
                    series = item;
                } else if (step == 1) {
                    year = item;
                } else {
                    // Only names are returned, not ids. For example, picking series A, year B and
                    // model C gives the three extras A, B and C.
                    Intent data = new Intent();
                    data.putExtra(INTENT_RESULT_SERIES, series.getName());
                    data.putExtra(INTENT_RESULT_YEAR, year.getName());
                    data.putExtra(INTENT_RESULT_MODEL, item.getName());
                    setResult(RESULT_MODEL, data);
                    finish();
                    // return skips loadStep, because there is no stage after 2.
                    return;
                }
                loadStep(step + 1);
            }
        });
    }

    @Override
    protected void initData() {
        loadStep(0);
    }

    private void loadStep(int step) {
        this.step = step;
        titleText.setText(STEP_TITLES[step]);
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", STEP_ACTIONS[step]);
        params.put("SessionId", sessionId);
        // If the intent has no brand extra, 0 is sent as the brandId.
        params.put("brandId", getIntent().getIntExtra(INTENT_PARAM_BRAND_ID, 0));
        // Once chosen, series and year are added to every later request. For example, the stage-2
        // request carries action GetCarStyles with SessionId, brandId, seriesId and year.
        if (series != null) {
            params.put("seriesId", series.getId());
        }
        if (year != null) {
            params.put("year", year.getId());
        }
        DialogUtil.showProgressDlg(this);
        // The stage number is also used as the request code.
        httpUtil.get("https://www.carparts-shop.example/API/MembersHandler.ashx", params, step, -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            finish();
        }
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // Each successful load replaces the list shown and the items used by the click
            // listener.
            items = DataParser.getCarModels(response);
            listAdapter.setTypeModels(items);
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        showToast(message);
    }

    @Override
    public void OnTimeOut(int requestCode) {
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }
}
