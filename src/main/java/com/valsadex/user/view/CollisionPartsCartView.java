/*
 * Shows a collapsible cart of the parts chosen for a collision order. Setting an order id fetches
 * that order's selected parts over HTTP, and the success callback parses them into the list
 * adapter and shows their count on a badge. The cart button expands the view to full height with
 * the list and top bar shown, and the back button collapses it to wrap its content. The inquiry
 * button opens the submit screen only after a fetch has returned at least one part. getData shows
 * a progress dialog that OnComplete closes.
 */
package com.valsadex.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valsadex.user.R;
import com.valsadex.user.SubmitAccurateInquiryActivity;
import com.valsadex.user.adapter.CollisionInquiryPartAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CollisionPartsCartView extends ConstraintLayout implements HttpUtil.HttpEventListener {

    /**
     * OnSuccess checks this code to recognise the selected-parts response.
     */
    private static final int REQUEST_SELECT_PARTS = 780;

    private ListView listView;
    private View topBar;
    private boolean isShowList = false;
    private CollisionInquiryPartAdapter adapter;

    private String orderId;
    private View contentView;
    private HttpUtil httpUtil;
    /**
     * Read once at construction, so Preferences.getUserInfo must be non-null by then, and later
     * session changes are not seen by this view.
     */
    private String sessionId = Preferences.getUserInfo().getSessionId();
    private BadgeView badgeView;
    private ArrayList<InquiryPartModel> selectedParts;

    public CollisionPartsCartView(Context context) {
        this(context, null);
    }

    public CollisionPartsCartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollisionPartsCartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // inflate with a non-null root returns that root, so contentView is this view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.collision_parts_cart, this);
        initView(contentView);
    }

    private void initView(View view) {
        listView = view.findViewById(R.id.listView);
        badgeView = view.findViewById(R.id.badgeView);
        topBar = view.findViewById(R.id.topBar);
        view.findViewById(R.id.cartBtn).setOnClickListener(this::onClick);
        view.findViewById(R.id.backBtn).setOnClickListener(this::onClick);
        view.findViewById(R.id.inquiryBtn).setOnClickListener(this::onClick);
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cartBtn:
                setShowList(true);
                break;
            case R.id.backBtn:
                setShowList(false);
                break;
            case R.id.inquiryBtn:
                // selectedParts stays null until a fetch parses, so an early tap or an empty
                // result only shows the hint.
                if(selectedParts == null || selectedParts.isEmpty()){
                    ToastHelper.showToast(getContext(), "请添加询价配件");
                } else {
                    SubmitAccurateInquiryActivity.start(getContext(), orderId, null, null);
                }
                break;
        }
    }

    public void setOrderId(String orderId){
        // Compares references, not contents, so an equal but distinct string still starts a new
        // fetch.
        if(orderId == this.orderId){
            return;
        }
        this.orderId = orderId;
        getData();
    }

    public void getData() {
        // Without an order id there is no request and no progress dialog.
        if(orderId == null){
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(getContext());
        // The HttpUtil is created on the first fetch and reused afterwards.
        if(httpUtil == null) {
            httpUtil = new HttpUtil(getContext(), this);
        }
        httpUtil.get("https://www.autoparts.example/api/CollisionPart/GetSelectParts", params, REQUEST_SELECT_PARTS, -1);
    }

    public void setShowList(boolean showList) {
        // Repeat calls return early, so layout changes only on a real toggle.
        if(isShowList == showList){
            return;
        }
        isShowList = showList;
        listView.setVisibility(isShowList ? View.VISIBLE : View.GONE);
        topBar.setVisibility(listView.getVisibility());
        // The cast needs this view's parent to supply ConstraintLayout params.
        ConstraintLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.height = isShowList ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(params);
        ViewGroup.LayoutParams rootParams = getLayoutParams();
        // Because contentView is this view, rootParams is the same object as params and already
        // holds this height.
        rootParams.height = params.height;
        setLayoutParams(rootParams);
        requestLayout();
    }

    @Override
    public void OnTimeOut(int requestCode) {
        ToastHelper.showToast(getContext(), "请求超时");
    }

    /**
     * A timeout or an error only shows a toast, and the list keeps its earlier contents.
     */
    @Override
    public void OnError(int requestCode, int errorCode, String error) {
        ToastHelper.showToast(getContext(), error);
    }

    @Override
    public void OnSuccess(int requestCode, String response) {
        if(requestCode == REQUEST_SELECT_PARTS){
            try {
                if(adapter == null) {
                    // Assumes the context is a BaseActivity. The adapter is built on the first
                    // success and reused after that.
                    adapter = new CollisionInquiryPartAdapter((BaseActivity) getContext());
                    adapter.setShowShadow(true);
                    listView.setAdapter(adapter);
                }
                // A parse failure throws HiDataException, handled below, which leaves the list and
                // badge as they were.
                selectedParts = DataParser.getInquiryParts(response);
                adapter.setOrderId(orderId);
                adapter.setParts(selectedParts);
                badgeView.setVisibility(View.VISIBLE);
                // The badge becomes visible with the parsed count, even when that count is 0.
                badgeView.setText("" + selectedParts.size());
            } catch (HiDataException e) {
                DataParser.resolveDataException(getContext(), e);
            }
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the dialog opened in getData.
        DialogUtil.closeProgressDlg();
    }
}
