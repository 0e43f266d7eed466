/*
 * Shows one EPC diagram and the parts listed for it under an order. initData reads the order id
 * and diagram model, displays the picture and calls getEPCParts, which sends the order id, session
 * and diagram number by GET. OnSuccess gives the parsed parts and the order id to the list adapter
 * and cart bar, and OnComplete closes the progress dialog. The activity is registered with
 * EventBus from onCreate to onDestroy; a RefreshEvent with code 16 reloads both the parts and the
 * cart bar.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsadex.user.adapter.CollisionInquiryPartAdapter;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.model.PartPicUrlModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.CollisionPartsCartView;
import com.valsadex.user.view.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 添加配件
public class EPCAddVehiclePartActivity  extends BaseActivity implements HttpUtil.HttpEventListener {
    /**
     * Request code for the parts call; OnSuccess acts only on this code.
     */
    private static final int REQUEST_EPC_PARTS = 95;
    private PartPicUrlModel picUrl;
    private ListView listView;
    private CollisionInquiryPartAdapter adapter;
    private ImageView imgView;
    private CollisionPartsCartView cartBar;
    private String orderId;

    /**
     * picUrl must be non-null, since initData reads its picture URL straight away.
     */
    public static void start(Context context, String orderId, PartPicUrlModel picUrl) {
        Intent intent = new Intent(context, EPCAddVehiclePartActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("picUrl", picUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epc_add_vehicle_part);
        // Registered here and unregistered in onDestroy, so only a live screen receives refresh
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        cartBar = findViewById(R.id.cartBar);
        imgView = findViewById(R.id.imgView);
        listView = findViewById(R.id.listView);
        adapter = new CollisionInquiryPartAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        picUrl = getIntent().getParcelableExtra("picUrl");
        imageLoader.displayImage(picUrl.getPicUrl(), imgView);
        // This activity is the listener, so replies come to the On* methods below; httpUtil must
        // exist before getEPCParts runs.
        httpUtil = new HttpUtil(this, this);
        getEPCParts();
    }

    private void getEPCParts() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        params.put("oePicNo", picUrl.getPicNo());
        // Shown before the request and closed in OnComplete.
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/api/EPCSearch/getPartByPicNo", params, REQUEST_EPC_PARTS, -1);
    }

    @Override
    public void onClick(View v) {
        // Both the enlarge button and the diagram itself open the full-size picture.
        if (v.getId() == R.id.scaleBtn || v.getId() == R.id.imgView) {
            BigPictureActivity.start(this, picUrl.getPicUrl(), picUrl.getPicName());
        } else if (v.getId() == R.id.closeBtn) {
            // The close button goes back to the main screen through ExitApplication with -1.
            ExitApplication.getInstance().goMain(-1);
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorString) {
        showToast(errorString);
    }

    @Override
    public void OnSuccess(int requestCode, String jsondata) {
        if (requestCode == REQUEST_EPC_PARTS) {
            try {
                ArrayList<InquiryPartModel> parts = DataParser.getInquiryParts(jsondata);
                adapter.setOrderId(orderId);
                adapter.setParts(parts);
                cartBar.setOrderId(orderId);
            } catch (HiDataException e) {
                DataParser.resolveDataException(this, e);
            }
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    /**
     * Delivered on the main thread; only events with request code 16 trigger a reload, other codes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (event.requestCode == 16) {
            getEPCParts();
            cartBar.getData();
        }
    }
}
