/*
 * Fetches a supplier's telephone list and shows it in a dialog, where tapping a row logs a call
 * through CommonRequest.addCallRecord. initData reads the supplier id under
 * SupplierDetailActivity's extra key, builds the HttpUtil and sends the single request. OnSuccess
 * replaces dataList and notifies TelephoneAdapter, which reads that field directly. The list shows
 * no rows until a reply arrives, because getCount counts a null list as zero.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.user.base.BaseDialogActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.TelephoneModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SupplierTelephoneDialogActivity extends BaseDialogActivity implements HttpUtil.HttpEventListener {

    private static final int REQUEST_TELEPHONE_LIST = 491;

    private int supplierId;
    private ListView listView;
    private TelephoneAdapter adapter;
    /**
     * Null until the first successful reply. Both the adapter and the row click listener read it.
     */
    private ArrayList<TelephoneModel> dataList;

    public static void start(Context context, int supplierId) {
        Intent intent = new Intent(context, SupplierTelephoneDialogActivity.class);
        intent.putExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, supplierId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int contentViewResource() {
        return R.layout.activity_supplier_telephone_dialog;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new TelephoneAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index straight into dataList, because the adapter exposes that list
                // unfiltered and in order.
                TelephoneModel model = dataList.get(position);
                CommonRequest.addCallRecord(SupplierTelephoneDialogActivity.this, (model.getCellphone()), supplierId);
            }
        });
    }

    @Override
    protected void initData() {
        supplierId = getIntent().getIntExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 0);
        httpUtil= new HttpUtil(this, this);
        getTelephoneList();
    }

    private void getTelephoneList() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "suppliercellphone");
        // Unlike the detail screen, the id is sent as an Integer under a lower-case key.
        param.put("id", supplierId);
        param.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", param, REQUEST_TELEPHONE_LIST, -1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
    }

    @Override
    public void OnError(int requestCode, int statusCode, String error) {
        showToast(error);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try {
            // Only one request is ever sent from here, so the request code is not checked.
            dataList = DataParser.getTelephones(response);
            adapter.notifyDataSetChanged();
        } catch (HiDataException e) {
            DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    private class TelephoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Treating null as zero rows lets the list render empty before data arrives.
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as-is, and its child views are looked up again on every
            // bind.
            if (convertView == null)
                convertView = LayoutInflater.from(SupplierTelephoneDialogActivity.this).inflate(R.layout.ly_simple_list_item, parent, false);

            ImageView iconImg = convertView.findViewById(R.id.iconImg);
            TextView titleText = convertView.findViewById(R.id.titleText);

            TelephoneModel model = (TelephoneModel) getItem(position);
            iconImg.setVisibility(View.VISIBLE);
            iconImg.setImageResource(R.mipmap.phone);
            // The row text joins name and number with a full-width colon, so name A and number 123
            // give "A：123".
            titleText.setText(model.getName() + "：" + model.getCellphone());
            return convertView;
        }
    }
}
