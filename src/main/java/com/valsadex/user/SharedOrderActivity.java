/*
 * Shows the user's shared orders as a paged list that can be pulled to refresh and filtered by a
 * status tab, with the total shared amount and the red packets received shown above it. Each time
 * the screen resumes, two GET requests go out through the same httpUtil, one for page 1 of the
 * list and one for the totals, and OnSuccess tells them apart by request code. getOrders and
 * OnSuccess share page and status: a response for page 1 replaces orders, and later pages are
 * appended to it. Each request opens the progress dialog, and OnComplete closes it.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.ShareOrderModel;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyListView;
import com.valsadex.user.view.roundedImageView.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SharedOrderActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Request codes passed to httpUtil.get and handed back in the callbacks. OnSuccess tells the
     * two responses apart only by these values, so they must stay distinct.
     */
    private static final int REQUEST_SHARED_ORDERS = 0x45;
    private static final int REQUEST_SHARE_TOTAL = 0x2FD;
    private MyListView listView;
    SharedOrdersAdapter adapter;
    private RadioGroup topBar;
    /**
     * Null until the first list response arrives, and the adapter shows zero rows while it is
     * null. A page-1 response replaces it, and later pages append to it.
     */
    private ArrayList<ShareOrderModel> orders;
    /**
     * page is the 1-based index sent as pageIndex. getOrders resets it or increments it before
     * each request, and OnSuccess reads it to choose between replacing and appending. size is the
     * fixed page size.
     */
    private int page =1,size=20;
    /**
     * Status filter sent with every list request. It starts at "2" and is replaced by the Tag of
     * whichever tab gets checked.
     */
    private String status="2";
    private TextView totalPriceText,redpacketText;

    public static void start(Context context){
        Intent intent = new Intent(context,SharedOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_order);
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 and fetches the totals again each time the screen comes back to the
        // foreground, for example after ShareOrderPictureActivity. It relies on listView and
        // httpUtil already being assigned in initViews and initData.
        super.onResume();
        getOrders(true);
        getTotalPrice();
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new SharedOrdersAdapter();
        listView.setAdapter(adapter);
        totalPriceText = findViewById(R.id.totalPriceText);
        redpacketText= findViewById(R.id.redpacketText);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the indexes in orders, so position 1 opens
                // orders.get(0). Positions beyond orders.size() are ignored.
                if(position>orders.size())return;
                PicturesGalleryActivity.start(SharedOrderActivity.this,new String[]{orders.get(position-1).getImageUrl()},0);
            }
        });
        listView.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getOrders(false);
            }
        });
        listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders(true);
            }
        });

        topBar = findViewById(R.id.topTapBar);
        topBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's Tag must be a String, because it becomes the new status.
                // The null check skips the callback when no button matches checkedId.
                RadioButton radioButton = group.findViewById(checkedId);
                if(radioButton!=null)
                {
                    status = (String) radioButton.getTag();
                    getOrders(true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this,this);
    }

    /**
     * Fetches the shared amount and the red packet balance shown above the list. The result comes
     * back to OnSuccess under REQUEST_SHARE_TOTAL.
     */
    private void getTotalPrice(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("SessionId",sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/api/shareOrder/getUserShareTotal",params,REQUEST_SHARE_TOTAL,-1);
    }

    private void getOrders(boolean isRefresh){
        // A refresh rewinds to page 1 and re-enables load-more on the list, while any other call
        // requests the next page. page changes before the request goes out, so OnSuccess sees the
        // page the response belongs to.
        if(isRefresh){
            page =1;
            listView.resetLoadMore();
        }else{
            page++;
        }

        HashMap<String,Object> params = new HashMap<>();
        params.put("pageIndex",page);
        params.put("pageSize",size);
        params.put("SessionId",sessionId);
        params.put("status",status);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.partsmall.example/api/shareOrder/getList",params,REQUEST_SHARED_ORDERS,-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shareBtn:ShareOrderPictureActivity.start(this);break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        showToast("请求超时");
    }

    @Override
    public void OnError(int requestCode, int errorNo, String strMsg) {
        showToast(strMsg);
    }

    @Override
    public void OnSuccess(int requestCode, String strResult) {
        switch (requestCode){
            case REQUEST_SHARED_ORDERS:try{
                // Page 1 replaces the whole list, whether it comes from a refresh, a tab switch or
                // onResume, and ends the pull-to-refresh. Later pages are appended.
                if(page==1) {
                    orders = DataParser.getSharedOrders(strResult);
                    listView.onRefreshComplete();
                }
                else
                    orders.addAll(DataParser.getSharedOrders(strResult));

                // Load-more is marked complete once the loaded count equals the server's total.
                // With size 20 and a total of 45, pages 1 and 2 leave 40 rows, and page 3 brings
                // the count to 45, which ends paging.
                if(orders.size()==DataParser.getTotalCount(strResult))listView.onLoadMoreComplete();

                adapter.notifyDataSetChanged();
            }catch (HiDataException exp){
                // Parse failures go to resolveDataException, and orders keeps its previous
                // contents.
                DataParser.resolveDataException(this,exp);
            }
                break;
            case REQUEST_SHARE_TOTAL:try {
                JSONObject shareTotal = DataParser.getJsonData(strResult);
                // Missing fields fall back to 0, and both amounts are shown with two decimals, so
                // 12.5 appears as 12.50.
                double totalPrice = shareTotal.optDouble("ShareAmount",0);
                double redpacketPrice = shareTotal.optDouble("Balance",0);
                totalPriceText.setText(String.format("晒单总金额：%.2f元",totalPrice));
                redpacketText.setText(String.format("已领取红包：%.2f元",redpacketPrice));
            }catch (HiDataException exp){
                DataParser.resolveDataException(this,exp);
            }
            break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        DialogUtil.closeProgressDlg();
    }

    /**
     * Reads straight from the activity's orders field and keeps no copy of its own, so every
     * change to orders must be followed by notifyDataSetChanged.
     */
    class SharedOrdersAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            if(orders!=null)return orders.size();
            return  0;
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder stored as the row's tag, and a recycled row reuses that holder.
            if(convertView == null){
                convertView =View.inflate(SharedOrderActivity.this,R.layout.ly_shared_order_list_item,null);
                holder = new ViewHolder();
                holder.imgView = convertView.findViewById(R.id.imgView);
                holder.priceText = convertView.findViewById(R.id.priceText);
                holder.couponText = convertView.findViewById(R.id.couponText);
                holder.timeText = convertView.findViewById(R.id.timeText);
                holder.statusText = convertView.findViewById(R.id.statusText);
                holder.remarkText = convertView.findViewById(R.id.remarkText);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            ShareOrderModel order = orders.get(position);
            ImageLoader.getInstance().displayImage(order.getImageUrl(),holder.imgView);
            holder.priceText.setText(String.format("红包金额：¥%.2f",order.getBalance()));
            holder.couponText.setText(String.format("优惠券：%d张",order.getCouponQuantity()));
            holder.timeText.setText("晒单时间："+order.getCreateTime());
            holder.statusText.setText(order.getStrStatus());
            // Status 0 gets the green badge, status 2 the theme badge, and any other value the
            // gray one.
            holder.statusText.setBackground(getDrawable(order.getStatus()==0?R.drawable.green_round_bg:(order.getStatus()==2?R.drawable.theme_round_bg_10:R.drawable.gray_round_bg)));
            // Status 1 shows the audit remark and grays the amounts, while every other status
            // hides the remark and shows the amounts in dark red. These are set on every bind
            // because a recycled row may still carry another status's styling.
            holder.remarkText.setVisibility(order.getStatus()==1?View.VISIBLE:View.GONE);
            holder.priceText.setTextColor(getResources().getColor(order.getStatus()==1? R.color.grayText:R.color.red_dark));
            // The coupon line takes the color just applied to the price line.
            holder.couponText.setTextColor(holder.priceText.getCurrentTextColor());
            // The remark text is only rewritten for status 1. In other rows the remark is hidden,
            // so any old text left in a recycled row never shows.
            if(order.getStatus()==1){
                holder.remarkText.setText("拒绝理由："+order.getAuditRemark());
            }
            return convertView;
        }

        class ViewHolder{
            RoundedImageView imgView;
            TextView priceText,couponText,timeText,statusText,remarkText;

        }
    }
}
