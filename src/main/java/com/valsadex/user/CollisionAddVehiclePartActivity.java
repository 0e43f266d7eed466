/*
 * Lists the replacement parts proposed for a collision order and keeps them in step with the cart
 * bar. initData reads the order id, the series title and a map of collided position codes to state
 * codes from the intent. getCollisionParts then queries the server, and OnSuccess fills the
 * adapter. The activity stays registered on EventBus from onCreate to onDestroy, and a
 * RefreshEvent with request code 0x10 reloads both the parts list and the cart bar.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.valsadex.user.adapter.CollisionInquiryPartAdapter;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.CollisionPartsCartView;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.NavigationBarView;
import com.valsadex.user.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollisionAddVehiclePartActivity extends BaseActivity
    implements HttpUtil.HttpEventListener{
    private ListView listView;
    private CollisionInquiryPartAdapter adapter;

    private CollisionPartsCartView cartBar;

    private NavigationBarView navigationBar;
    /**
     * 请求参数
     */
    public final static String INTENT_PARAMS_COLLIDING_PARTS = "collidingParts";
    /**
     * Maps each collided position code to its state code; when the launcher passed none this is
     * null, and the query then sends no codes.
     */
    private HashMap<String, String> collidingParts;
    private ArrayList<InquiryPartModel> selectedParts;
    /**
     * 订单编号
     */
    private String orderId = "";
    /**
     * 请求任务
     */
    private final static int REQUEST_SELECT_PARTS = 0x1A1;
    private final static int REQUEST_ADD_COMMON_PART = 0x106;
    private final static int REQUEST_DELETE_PART = 0x286;
    private final static int REQUEST_ADD_PART = 0x38E;

    /**
     * Starts without a result; the map travels as a Serializable extra, which is why initData
     * casts it back to HashMap.
     */
    public static void start(Context context, HashMap<String, String> collidingParts, String orderId, String seriesName){
        Intent intent = new Intent(context, CollisionAddVehiclePartActivity.class);
        intent.putExtra(INTENT_PARAMS_COLLIDING_PARTS, collidingParts);
        intent.putExtra("seriesName", seriesName);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collision_add_vehicle_part);

        // Registered here and unregistered in onDestroy, so refresh events only reach a live
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new CollisionInquiryPartAdapter(this);
        listView.setAdapter(adapter);
        navigationBar = findViewById(R.id.navigationBar);

        cartBar = findViewById(R.id.cartBar);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        // Unchecked cast: the extra must be the HashMap<String, String> put by start.
        collidingParts = (HashMap<String, String>) getIntent().getSerializableExtra(INTENT_PARAMS_COLLIDING_PARTS);
        orderId = getIntent().getStringExtra("orderId");

        adapter.setOrderId(orderId);
        cartBar.setOrderId(orderId);
        String seriesName = getIntent().getStringExtra("seriesName");
        if (seriesName != null)
            navigationBar.setTitle(seriesName);
        getCollisionParts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn){
            // The close button leaves the flow via ExitApplication.goMain(-1) rather than just
            // finishing this screen.
            ExitApplication.getInstance().goMain(-1);
        }
    }

    /**
     * 获取维修配件
     */
    private void getCollisionParts(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        if (collidingParts != null){
            String collisionPositionCodes = "";
            String collisionStateCodes = "";
            // Keys and values are appended in one keySet pass, so the i-th position code pairs
            // with the i-th state code; {A1=2, B3=1} could give "A1,B3," and "2,1,", each with a
            // trailing comma, in HashMap iteration order.
            for (String code : collidingParts.keySet()){
                collisionPositionCodes += code + ",";
                collisionStateCodes += collidingParts.get(code) + ",";
            }
            params.put("collisionPositionCodes", collisionPositionCodes);
            params.put("collisionStateCodes", collisionStateCodes);
        }
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/api/CollisionPart/GetCollisionPart",
                params, REQUEST_SELECT_PARTS, -1);
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int error, String errInfo) {
        showToast(errInfo);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        try{
            switch (requestCode){
                case REQUEST_SELECT_PARTS: {
                        selectedParts = DataParser.getInquiryParts(response);

                        adapter.setParts(selectedParts);
                    }break;
                case REQUEST_ADD_COMMON_PART:
                case REQUEST_DELETE_PART:
                case REQUEST_ADD_PART:{
                        // These replies carry nothing to display; parseData only checks the
                        // response, and any HiDataException it throws lands in the catch below.
                        DataParser.parseData(response);
                    }break;
            }
        } catch (HiDataException e){
            // A failed part lookup shows the server message as a toast at the top centre; failures
            // of the other requests go through resolveDataException.
            if (requestCode == REQUEST_SELECT_PARTS){
                ToastHelper.showToast(this, e.Message, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else
                DataParser.resolveDataException(this, e);
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        // Only refresh events tagged 0x10 are handled; the parts list is requested again and the
        // cart bar reloads its own data.
        if(event.requestCode == 0x10){
            getCollisionParts();
            cartBar.getData();
        }
    }
}
