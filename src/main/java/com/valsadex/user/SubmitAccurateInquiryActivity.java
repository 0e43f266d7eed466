package com.valsadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.valsadex.user.adapter.AccurateInquiryPartListAdapter;
import com.valsadex.user.adapter.MultiPicturesAdapter;
import com.valsadex.user.application.ExitApplication;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.InquiryPartModel;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.ImagePickerLauncher;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.NavigationBarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布精准询价
 */

public class SubmitAccurateInquiryActivity  extends BaseActivity  implements HttpUtil.HttpEventListener
{
    public static final String INTENT_PARAMS_TITLE = "title";
    private static final String INTENT_PARAMS_PRICING_ORDER_ID = "INTENT_PARAMS_PRICING_ORDER_ID";

    private static final int REQUEST_SELECT_PARTS = 0x1b7;
    private static final int REQUEST_DELETE_PART = 0x17d; //删除配件
    private static final int REQUEST_UPDATE_QUANTITY = 0xe1; //修改数量
    private static final int REQUEST_PART_IMAGE = 0x6f;//上传到配件图片
    private static final int REQUEST_SAVE_PRICING= 199;//发布询价

    private String orderId = "";
    private MyGridView partsGridView;
    private MyGridView pictureGrid;
    private AccurateInquiryPartListAdapter partListAdapter;
    private MultiPicturesAdapter pictureAdapter;
    private Switch switchBtn;
    private RadioGroup qualityRadioGroup;
    private EditText markEdit;
    private ArrayList<String> imgUrls = new ArrayList<>();
    private NavigationBarView navigationBarView;
    private String qualityType = "";

    private String vinPath;//车架图片路径，提交前上传
    private String pricingOrderId = "";

    public static void start(Context context,String orderId,String vinPath,String title){
        SubmitAccurateInquiryActivity.start(context,orderId,null,vinPath,title);
    }

    public static void start(Context context,String orderId,String pricingOrderId,String vinPath,String title){
        Intent intent = new Intent(context,SubmitAccurateInquiryActivity.class);
        intent.putExtra("orderId",orderId);
        if (title != null){
            intent.putExtra(INTENT_PARAMS_TITLE,title);
        }
        if(pricingOrderId != null)
        {
            intent.putExtra(INTENT_PARAMS_PRICING_ORDER_ID,pricingOrderId);
        }
        if (vinPath != null){
            intent.putExtra("vinImg",vinPath);
        }
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_accurate_inquiry);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getSelectParts();
    }

    @Override
    protected void initViews()
    {
        navigationBarView = findViewById(R.id.navigationBar);
        partsGridView = findViewById(R.id.partGrid);
        switchBtn = findViewById(R.id.switchBtn);
        qualityRadioGroup = findViewById(R.id.qualityRadioGroup);
        markEdit = findViewById(R.id.markEdit);
        pictureGrid = findViewById(R.id.imagesGrid);
        qualityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton button = group.findViewById(checkedId);
                qualityType = button.getText().toString();
            }
        });
        partListAdapter = new AccurateInquiryPartListAdapter(this);
        partsGridView.setAdapter(partListAdapter);
        partListAdapter.setPartItemChangedListener(new AccurateInquiryPartListAdapter.OnPartItemChangedListener()
        {
            @Override
            public void partQuantityChanged(InquiryPartModel inquiryPart, int quantity)
            {
                updatePartQuantity(inquiryPart,quantity);
            }

            @Override
            public void partDelete(InquiryPartModel inquiryPart)
            {
                deletePart(inquiryPart);
            }

            @Override
            public void partUpdateRemark(InquiryPartModel inquiryPart)
            {
                UpdatePartRemarkActivity.start(SubmitAccurateInquiryActivity.this,orderId,inquiryPart.getItemId());
            }
        });


        pictureAdapter = new MultiPicturesAdapter(mContext);
        pictureAdapter.setShowAddBtn(true);
        pictureAdapter.setShowDeleteBtn(true);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == imgUrls.size()){
                    // 选择图片
                    ImagePickerLauncher.selectImage((Activity) mContext,REQUEST_PART_IMAGE,9-imgUrls.size());
                }
            }
        });
        pictureAdapter.setOnItemBtnsClickListener(new MultiPicturesAdapter.OnItemBtnsClickListener()
        {
            @Override
            public void onDeleteBtnClick(int position)
            {
                imgUrls.remove(position);
                pictureAdapter.setShowAddBtn(true);
                pictureAdapter.setPictures(imgUrls);
            }
        });
    }

    @Override
    protected void initData()
    {
        String title = getIntent().getStringExtra(INTENT_PARAMS_TITLE);
        navigationBarView.setTitle(title != null ? title : "发布询价");
        orderId = getIntent().getStringExtra("orderId");
        pricingOrderId = getIntent().getStringExtra(INTENT_PARAMS_PRICING_ORDER_ID);
        vinPath = getIntent().getStringExtra("vinImg");
        httpUtil = new HttpUtil(this, this);
    }

    /**
     * 获取询价配件列表
     */
    private void getSelectParts(){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("action", "GetSelectParts");
        params.put("orderId", orderId);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx", params, REQUEST_SELECT_PARTS, -1);
    }

    /**
     * 删除配件
     */
    private void deletePart(InquiryPartModel part){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("action","DeletePart");
        params.put("SessionId",sessionId);
        params.put("orderId",orderId);
        params.put("itemId",part.getItemId());
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx",params,REQUEST_DELETE_PART,-1);
    }

    private void updatePartQuantity(InquiryPartModel part,int quantity){
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("action","UpdatePartQuantity");
        params.put("SessionId",sessionId);
        params.put("orderId",orderId);
        params.put("itemId",part.getItemId());
        params.put("quantity",quantity);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx",params,REQUEST_UPDATE_QUANTITY,-1);
    }

    /**
     * 保存草稿或发布询价单
     * @param status 1：保存草稿，2：提交询价
     */
    private void saveInquiry(int status){
        saveInquiry(status,null);
    }
    /**
     * 保存草稿或发布询价单
     * @param status 1：保存草稿，2：提交询价
     */
    private void saveInquiry(int status,String vinPic){
        if (qualityType.isEmpty()){
            showToast("请选择品质类型");
            return;
        }
        if (partListAdapter.isEmpty()){
            showToast("请选择配件");
            return;
        }
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("action", "SavePricing");
        params.put("SessionId", sessionId);
        params.put("openInvoice", switchBtn.isChecked() ? "1" : ""); //是否开发票
        params.put("type", qualityType); //品质类型
        params.put("orderId", orderId);
        params.put("orderstatus", status); //1：保存草稿
        if (!TextUtils.isEmpty(vinPic))
        {
            params.put("vinPic", vinPic);
        }
        if(pricingOrderId != null)
        {
            params.put("pricingOrderId", pricingOrderId);
        }
        if (!TextUtils.isEmpty(markEdit.getText().toString().trim())){
            params.put("remark", markEdit.getText().toString().trim());
        }
        if (!imgUrls.isEmpty()){
            String pics = "";
            for (String pic : imgUrls)
            {
                pics += pic+",";
            }
            params.put("img", pics);
        }
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts-api.example/API/MembersHandler.ashx",params,status+REQUEST_SAVE_PRICING,-1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.addPartBtn: //添加配件
                AddVehiclePartActivity.start(this,orderId,true);
                break;
            case R.id.saveDraftBtn: //保存草稿
                if (vinPath != null){
                    CommonRequest.uploadImage(this, vinPath, new CommonRequest.OnMultiImageUploadCompletedListener()
                    {
                        @Override
                        public void onSuccess(int requestCode, ArrayList<String> filePaths)
                        {
                            saveInquiry(1, filePaths.get(0));
                        }
                    });
                }else {
                    saveInquiry(1);
                }
                break;
            case R.id.submitBtn: //提交询价
                if (vinPath != null){
                    CommonRequest.uploadImage(this, vinPath, new CommonRequest.OnMultiImageUploadCompletedListener()
                    {
                        @Override
                        public void onSuccess(int requestCode, ArrayList<String> filePaths)
                        {
                            saveInquiry(2,filePaths.get(0));
                        }
                    });
                }else {
                    saveInquiry(2);
                }

                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode)
    {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorCode, String errorMsg)
    {
        showToast(errorMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String responseInfo)
    {
        HiDataException exception = null;
        switch (requestCode){
            case REQUEST_SELECT_PARTS: //查询询价的配件
                try
                {
                    partListAdapter.setParts(DataParser.getInquiryParts(responseInfo));
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;
            case REQUEST_DELETE_PART:
                try
                {
                    DataParser.parseData(responseInfo);
                    getSelectParts();
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;

            case (1+REQUEST_SAVE_PRICING):
                try
                {
                    DataParser.parseData(responseInfo);
                    showToast("已保存为草稿");
                    MyEnquiryListActivity.start(this,1);
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;

            case (2+REQUEST_SAVE_PRICING):
                try
                {
                    DataParser.parseData(responseInfo);
                    showToast("询价已发布");
                    ExitApplication.getInstance().goHome();
                } catch (HiDataException e)
                {
                    exception = e;
                }
                break;



        }
        if (exception != null){
            DataParser.resolveDataException(this,exception);
        }
    }

    @Override
    public void OnComplete(int requestCode)
    {
        DialogUtil.closeProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_PART_IMAGE){
            CommonRequest.uploadImage(mContext, data, new CommonRequest.OnMultiImageUploadCompletedListener()
            {
                @Override
                public void onSuccess(int requestCode, ArrayList<String> filePaths)
                {
                    if (filePaths != null && !filePaths.isEmpty()){
                        imgUrls.addAll(filePaths);
                        pictureAdapter.setShowAddBtn(imgUrls.size() < 9);
                        pictureAdapter.setPictures(imgUrls);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event)
    {
        // 配件备注修改后刷新列表
        if (event.requestCode == UpdatePartRemarkActivity.REFRESH_PART_REMARK){

            getSelectParts();

        }
    }
}
