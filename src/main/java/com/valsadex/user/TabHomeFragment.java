/*
 * Drives the home tab: it builds the banner, brand, supplier and product grids, badges and
 * shortcut buttons, then sends several GET requests to the member API through one HttpUtil and
 * fills the views from the replies. Each request carries its own request code, and the OnSuccess,
 * OnError, OnTimeOut and OnComplete callbacks branch on that code to parse the reply, update views
 * or chain the next request. The home data reply fills the shared homeModel and then triggers the
 * brand request. The region list reply fills regions, which the region picker needs before it can
 * open. A pull to refresh, a chosen region or a matching RefreshEvent reloads home data, and a
 * floating button can be dragged or tapped.
 */
package com.valsadex.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valsadex.user.adapter.GroupBrandsAdapter;
import com.valsadex.user.adapter.ViewPagerAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseFragment;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.AppBrands;
import com.valsadex.user.model.AppProducts;
import com.valsadex.user.model.AppSuppliers;
import com.valsadex.user.model.CouponModel;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.HomeModel;
import com.valsadex.user.model.RegionModel;
import com.valsadex.user.model.ShareModel;
import com.valsadex.user.utils.AppUtils;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TabHomeFragment extends BaseFragment implements HttpUtil.HttpEventListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Read once when the fragment is constructed and sent as SessionId with every request, so this
     * instance keeps using the value it started with.
     */
    private String sessionId = Preferences.getUserInfo().SessionId;
    /**
     * Request codes tag each HTTP call so the shared callbacks can tell the replies apart; they
     * must stay distinct from one another.
     */
    private static final int REQUEST_SHARE_PLATFORM = 104;
    private static final int REQUEST_EXTEND_REGION = 205;
    private static final int REQUEST_BRAND_DATA_SHOW = 272;
    private static final int REQUEST_INIT_DATA = 674;
    private static final int REQUEST_UPDATE_REGION = 761;
    private static final int REQUEST_RECEIVE_COUPONS = 762;
    private SwipeRefreshLayout refresh;
    private MyViewPager banner;
    private LinearLayout bannerIndicator;
    private EditText searchEdit;
    private ImageView onlineBtn;
    private MyGridView brandGrid;
    private GroupBrandsAdapter.BrandGridAdapter brandGridAdapter;
    private MyGridView supplyListView, productListView;
    private SupplierGridAdapter supplierGridAdapter;
    private ProductGridAdapter productGridAdapter;
    private TextView regionText, cartBadge, inquiryBadge, couponBadge, productBadge, giftBadge;
    private HttpUtil http;
    /**
     * Last parsed home data; null until the first home data reply parses, and read later by the
     * region picker and the product click handler.
     */
    private HomeModel homeModel;
    /**
     * Brands from the last brand reply, with the catch-all entry appended at the end.
     */
    private ArrayList<AppBrands> allBrand;
    /**
     * Built on the first picker open and reused afterwards.
     */
    private OptionsPickerView pickerView;
    /**
     * Regions from the last region list reply; while null, the region picker will not open.
     */
    private ArrayList<RegionModel> regions;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime so RefreshEvent posts reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from holding a reference to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tab_home, container, false);
        refresh = root.findViewById(R.id.refresh);
        // A pull reloads home data and the region list; OnComplete clears the spinner when a
        // request finishes.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refresh.setColorSchemeResources(R.color.colorTheme);
        regionText = root.findViewById(R.id.regionText);
        banner = root.findViewById(R.id.bannerViewPager);
        bannerIndicator = root.findViewById(R.id.dots_llView);
        brandGrid = root.findViewById(R.id.brandGrid);
        brandGridAdapter = new GroupBrandsAdapter.BrandGridAdapter(getContext());
        brandGrid.setAdapter(brandGridAdapter);
        brandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the adapter's brand list, so the trailing
                // catch-all entry passes id -1.
                AppBrands item = (AppBrands) brandGridAdapter.getItem(position);
                BrandCategoryActivity.start(mContext, item.getId());
            }
        });
        supplyListView = root.findViewById(R.id.supplyListView);
        supplierGridAdapter = new SupplierGridAdapter();
        supplyListView.setAdapter(supplierGridAdapter);
        supplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSuppliers item = (AppSuppliers) supplierGridAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), SupplierDetailActivity.class);
                intent.putExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, item.getId());
                startActivity(intent);
            }
        });
        productListView = root.findViewById(R.id.productListView);
        productGridAdapter = new ProductGridAdapter();
        productListView.setAdapter(productGridAdapter);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads homeModel's product list, the same list the product adapter was given, so
                // grid positions line up with it.
                AppProducts products = homeModel.getAppProducts().get(position);
                WebViewActivity.start(getContext(), products.getUrl());
            }
        });

        // The search field is wired as a button; taps go to onClick, which opens the supplier
        // search screen.
        searchEdit = root.findViewById(R.id.searchBtn);
        searchEdit.setOnClickListener(this);
        cartBadge = root.findViewById(R.id.cartBadge);
        inquiryBadge = root.findViewById(R.id.inquiryBadge);
        productBadge = root.findViewById(R.id.productBadge);
        giftBadge = root.findViewById(R.id.giftBadge);
        couponBadge = root.findViewById(R.id.couponBadge);
        onlineBtn = root.findViewById(R.id.onlineBtn);
        // The floating online button gets a touch listener instead of a click listener so it can
        // be dragged; onTouch tells a drag from a tap.
        onlineBtn.setOnTouchListener(this);

        root.findViewById(R.id.shoppingBtn).setOnClickListener(this);
        root.findViewById(R.id.pointsBtn).setOnClickListener(this);
        root.findViewById(R.id.vinBtn).setOnClickListener(this);
        root.findViewById(R.id.phoneRecordBtn).setOnClickListener(this);
        root.findViewById(R.id.messageImg).setOnClickListener(this);
        root.findViewById(R.id.secondCarBtn).setOnClickListener(this);
        root.findViewById(R.id.oeBtn).setOnClickListener(this);
        root.findViewById(R.id.epcBtn).setOnClickListener(this);
        root.findViewById(R.id.enquiryOrderBtn).setOnClickListener(this);
        root.findViewById(R.id.couponBtn).setOnClickListener(this);
        root.findViewById(R.id.collisionBtn).setOnClickListener(this);
        root.findViewById(R.id.shareOrderBtn).setOnClickListener(this);
        root.findViewById(R.id.repairsRecordBtn).setOnClickListener(this);
        root.findViewById(R.id.subUsersBtn).setOnClickListener(this);
        root.findViewById(R.id.fullTimePunchBtn).setOnClickListener(this);
        root.findViewById(R.id.temporaryPunchBtn).setOnClickListener(this);
        root.findViewById(R.id.channelPunchBtn).setOnClickListener(this);
        root.findViewById(R.id.settingBtn).setOnClickListener(this);

        regionText.setOnClickListener(this);
        return root;
    }

    @Override
    protected void initData() {
        // The HttpUtil must exist before any request method runs, because each of them sends
        // through it; home data, regions, share data and coupons are then requested.
        http = new HttpUtil(getActivity(), this);
        loadData();
        getPlatformShare();
        getReceiveCoupons();
    }

    /**
     * 加载所有接口数据
     */
    private void loadData() {
        // Requests home data and the region list; shared by the first load, pull to refresh and a
        // successful region change.
        getInitData();
        getCities();
    }

    private void getPlatformShare() {

        // Shows the progress dialog and asks for platform share data; a parsed reply opens the
        // share dialog screen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "getplatformshare");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_SHARE_PLATFORM, -1);


    }

    /**
     * 可领取的优惠券
     */
    private void getReceiveCoupons() {
        // No progress dialog is shown for this call, and OnComplete does not close one for it
        // either.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetReceiveCoupons");
        params.put("SessionId", sessionId);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_RECEIVE_COUPONS, -1);
    }

    /**
     * 首页初始数据
     */
    private void getInitData() {

        // Sends the app version name along with the session; the reply fills homeModel and then
        // triggers the brand request.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "InitData");
        params.put("SessionId", sessionId);
        params.put("version", AppUtils.getVersionName(mContext));
        DialogUtil.showProgressDlg(mContext);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_INIT_DATA, -1);


    }

    private void getBrandDataShow() {

        // Called only after a successful home data reply, so the brand grid fills after the rest
        // of the page.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetNewBrandTypeShow");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_BRAND_DATA_SHOW, -1);


    }

    /**
     * 城市选择
     */
    private void showRegionPicker() {
        // Until the region list reply has arrived, a tap on the region label does nothing and
        // shows no message.
        if (regions == null) {
            return;
        }
        // The picker and its listener are built once; later opens reuse them and only refresh the
        // option data.
        if (pickerView == null) {

            //条件选择器
            pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    RegionModel model = regions.get(options1);
                    // Picking the region already shown in the home data skips the server call;
                    // while homeModel is still null, any pick is sent.
                    if (homeModel != null && homeModel.getRegionName().equals(model.getText())) {
                        return;
                    }
                    // Sends the region's value rather than its display text; a successful reply
                    // reloads the page.
                    updateRegion(model.getValue());
                }
            }).build();
        }

        // The option list is set again on each open, so a newer region reply shows up in the
        // picker.
        pickerView.setPicker(regions);
        // Avoids showing the picker a second time while it is already up.
        if (!pickerView.isShowing()) {
            pickerView.show(true);
        }
    }


    /**
     * 获取可分配的城市列表
     */
    private void getCities() {

        // The reply only stores the list in regions; nothing is drawn until the user taps the
        // region label.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "getextendregions");
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_EXTEND_REGION, -1);


    }


    /**
     * 更新用户所在地区域
     */
    private void updateRegion(String regionId) {

        // The progress dialog shown here is not closed in OnComplete; after a successful reply the
        // reload shows and closes it, and on error, timeout or a parse failure it is closed
        // directly.
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "updateregions");
        params.put("regionId", regionId);
        params.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(mContext);
        http.get("https://www.autoparts-shop.example/API/MembersHandler.ashx", params, REQUEST_UPDATE_REGION, -1);
    }

    private void gotoSearch() {
        Intent intent = new Intent(getActivity(), SearchSupplierActivity.class);
        getActivity().startActivity(intent);
    }

    private void gotoWeb(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.INTENT_PARAM_URL, url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches each clickable view by id; ids not listed reach the default branch and do
        // nothing.
        switch (v.getId()) {
            case R.id.shoppingBtn:              //商城
                ShopCentreActivity.start(mContext);
                break;
            case R.id.pointsBtn:                //积分
                PointsStoreActivity.start(getActivity());
                break;
            case R.id.vinBtn:                   //VIN查询
                VinSearchActivity.start(getActivity());
                break;
            case R.id.phoneRecordBtn:           //车牌识别
                PhoneRecordActivity.start(getActivity());
                break;
            case R.id.messageImg:               //购物车
                WebViewActivity.start(getActivity(), "https://www.autoparts-shop.example/appshop/shoppingCart.aspx?");
                break;
            case R.id.searchBtn:                //搜索
                gotoSearch();
                break;
            case R.id.secondCarBtn:             //二手车
                SecondCarsActivity.start(mContext);
                break;
            case R.id.oeBtn:                    //OE
                OESearchActivity.start(mContext);
                break;
            case R.id.epcBtn:                   //EPC
                EPCSearchActivity.start(mContext);
                break;
            case R.id.enquiryOrderBtn:          //询价
                MyEnquiryListActivity.start(mContext, 3);
                break;
            case R.id.couponBtn:
                WebViewActivity.start(mContext, "https://www.autoparts-shop.example/appshop/MemberCoupons.aspx?usedType=1");
                break;
            case R.id.collisionBtn:             //碰撞件
                EPCSearchActivity.start(mContext, true);
                break;
            case R.id.shareOrderBtn:            //晒单
                SharedOrderActivity.start(mContext);
                break;
            case R.id.regionText:
                showRegionPicker();
                break;
            case R.id.repairsRecordBtn:         //维修记录
                RepairsRecordActivity.start(mContext);
                break;
            case R.id.subUsersBtn:              //子账号
                SubUsersListActivity.start(mContext);
                break;
            case R.id.fullTimePunchBtn:         //打卡
            case R.id.temporaryPunchBtn:
            case R.id.channelPunchBtn:
                // Maps the three punch buttons to types 1, 2 and 3; for example temporaryPunchBtn
                // passes 2.
                SubmitPunchCardActivity.start(mContext, v.getId() == R.id.fullTimePunchBtn ? 1 : v.getId() == R.id.temporaryPunchBtn ? 2 : 3);
                break;
            case R.id.settingBtn:               //设置
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void OnTimeOut(int requestCode) {
        // Shows a timeout toast for any request; only the region update closes its dialog here,
        // and the other codes leave closing to OnComplete.
        showToast("请求超时");
        if (requestCode == REQUEST_UPDATE_REGION) DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnError(int requestCode, int errorCode, String message) {
        // Shows the reported message as a toast; the dialog rule is the same as for timeouts.
        showToast(message);
        if (requestCode == REQUEST_UPDATE_REGION) DialogUtil.closeProgressDlg();
    }

    @Override
    public void OnSuccess(int requestCode, String content) {
        // Routes each reply by request code; for every code a HiDataException from parsing is
        // handed to DataParser.resolveDataException.
        switch (requestCode) {
            case REQUEST_SHARE_PLATFORM: {
                try {
                    JSONObject jsonObject = DataParser.parseData(content);
                    ShareModel shareModel = new ShareModel(jsonObject);
                    PlatformShareDialogActivity.start(mContext, shareModel);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(getActivity(), e);
                }
                return;
            }
            case REQUEST_RECEIVE_COUPONS: {
                try {
                    // An empty coupon list shows nothing; otherwise the deadline and background
                    // are parsed from the same content and passed to the coupon dialog screen.
                    ArrayList<CouponModel> coupons = DataParser.getCouponList(content);
                    if (!coupons.isEmpty()) {
                        CouponsDialogActivity.start(mContext, coupons, DataParser.getCouponsDeadLine(content), DataParser.getCouponsBG(content));
                    }
                } catch (HiDataException e) {
                    DataParser.resolveDataException(getActivity(), e);
                }
                break;
            }
            case REQUEST_UPDATE_REGION: {
                try {
                    // The reply is only checked for errors; on failure the dialog is closed here
                    // because OnComplete skips closing it for this code.
                    DataParser.parseData(content);
                    loadData();
                } catch (HiDataException e) {
                    DialogUtil.closeProgressDlg();
                    DataParser.resolveDataException(getActivity(), e);
                }
                break;
            }
            case REQUEST_EXTEND_REGION: {
                try {
                    // On failure regions keeps its earlier value, so a list loaded before stays
                    // usable by the picker.
                    regions = DataParser.getRegionList(content);
                } catch (HiDataException e) {
                    DataParser.resolveDataException(getActivity(), e);
                }
                break;
            }
            case REQUEST_INIT_DATA: {
                try {
                    // If parsing throws, homeModel and every view keep their previous content,
                    // because the assignment and the view updates come after the parse.
                    JSONObject jsonObject = DataParser.parseData(content);
                    homeModel = new HomeModel(jsonObject);
                    regionText.setText(homeModel.getRegionName());
                    // Counts are made into text by string concatenation, so a count of zero shows
                    // as 0.
                    cartBadge.setText("" + homeModel.getCartNum());
                    inquiryBadge.setText("" + homeModel.getPricingOrderCount());
                    couponBadge.setText("" + homeModel.getCouponNum());
                    // Each tip badge is hidden when its text is empty and shown with that text
                    // otherwise.
                    if (TextUtils.isEmpty(homeModel.getShopTip())) {
                        productBadge.setVisibility(View.GONE);
                    } else {
                        productBadge.setVisibility(View.VISIBLE);
                        productBadge.setText(homeModel.getShopTip());
                    }
                    if (TextUtils.isEmpty(homeModel.getGiftTip())) {
                        giftBadge.setVisibility(View.GONE);
                    } else {
                        giftBadge.setVisibility(View.VISIBLE);
                        giftBadge.setText(homeModel.getGiftTip());
                    }
                    ViewPagerAdapter.AdvertisementHolder holder = new ViewPagerAdapter.AdvertisementHolder(banner, bannerIndicator);
                    // The banner adapter is created on the first reply and reused afterwards;
                    // later replies only replace its ads and start it again.
                    ViewPagerAdapter adapter = (ViewPagerAdapter) banner.getAdapter();
                    if (adapter == null) {
                        adapter = new ViewPagerAdapter(getActivity(), holder);
                        banner.setAdapter(adapter);
                    }
                    adapter.setAds(homeModel.getData());
                    adapter.start();

                    // 加载供应商
                    supplierGridAdapter.setSuppliers(homeModel.getAppSuppliers());
                    // 加载商品列表
                    productGridAdapter.setProducts(homeModel.getAppProducts());

                    // 处理红包雨
                    if (!TextUtils.isEmpty(homeModel.getRedPacketRainId()) && !homeModel.getRedPacketRainId().equals("0")) {
                        // Reached only when the red packet rain id is neither empty nor the string
                        // 0.
                        RedpacketRainDialogActivity.start(mContext, homeModel.getRedPacketRainId());
                    }

                    // Brands are requested only after a home reply parses, so a failed home reply
                    // also leaves the brand grid unchanged.
                    getBrandDataShow();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(getActivity(), e);
                }
                break;
            }
            case REQUEST_BRAND_DATA_SHOW: {
                try {
                    allBrand = DataParser.getBrands(content);
                    // A catch-all entry with id -1 and the ic_all icon is added after the server
                    // brands, so it always sits last in the grid.
                    AppBrands brands = new AppBrands("全部");
                    brands.setId(-1);
                    brands.setIcon("ic_all");
                    allBrand.add(brands);
                    brandGridAdapter.setBrands(allBrand);
                    // Asks the custom grid to lay itself out again once the brand data has
                    // changed.
                    brandGrid.reLayout();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(getActivity(), e);
                }
                break;

            }

            default:
                break;
        }

    }

    @Override
    public void OnComplete(int requestCode) {
        // Stops the pull spinner whenever any request completes, whatever its code or outcome.
        refresh.setRefreshing(false);
        switch (requestCode) {
            // These codes skip closing the dialog here: the coupon request never opens one, and
            // the region update's dialog carries on into the reload it starts.
            case REQUEST_UPDATE_REGION:
            case REQUEST_SHARE_PLATFORM:
            case REQUEST_RECEIVE_COUPONS:
                break;
            default:
                DialogUtil.closeProgressDlg();
                break;
        }
    }


    /**
     * Touch-down point in the button's own coordinates; moves and the release are measured from
     * it.
     */
    private PointF startPoint = new PointF();
    private static final int NONE = 0; // 初始状态
    private static final int DRAG = 1; // 拖动状态
    /**
     * DRAG from a down event until a finger lifts, NONE otherwise.
     */
    private int mode = NONE; // 默认状态

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the floating button is handled; other views get false so their own touch handling
        // goes on.
        if (v != onlineBtn) {
            return false;
        }
        float movedY = event.getY() - startPoint.y;
        float movedX = event.getX() - startPoint.x;
        // A touch counts as a click only when the current point equals the down point exactly. For
        // example, a press at (10,20) and a release at (10,20) opens the service screen; a release
        // at (10,21) does not.
        boolean isClick = Math.abs(movedX) == 0 && Math.abs(movedY) == 0;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 手指按下
                // On a down event the deltas above were measured from the previous touch, so they
                // are ignored and only the new start point is stored.
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:// 手指移动
                if (mode == DRAG && !isClick) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) onlineBtn.getLayoutParams();
                    // Shifts the top and left margins by the offset from the down point; the cast
                    // needs the parent to use margin layout params.
                    params.topMargin += movedY;
                    params.leftMargin += movedX;
                    onlineBtn.setLayoutParams(params);
                    // 重新绘制控件
                    onlineBtn.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:// 手指离开
            case MotionEvent.ACTION_POINTER_UP:
                // Both a last finger lift and a secondary finger lift end the drag; only a release
                // at the exact down point opens the service screen.
                mode = NONE;
                if (isClick) {
                    OnlineServiceActivity.start(mContext);
                }
                break;
        }
        // Returns true for each action on the button so it keeps receiving the move and up events
        // that follow.
        return true;
    }

    /**
     * Runs on the main thread, so it can start a request directly; only events with request code
     * 415 re-request home data, and all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (event.requestCode == 415) {
            getInitData();
        }
    }

    /**
     * Supplier grid adapter whose whole list is replaced by setSuppliers; getCount reports 0 until
     * then, so no item is requested before data arrives.
     */
    class SupplierGridAdapter extends BaseAdapter {
        ArrayList<AppSuppliers> suppliers;

        public void setSuppliers(ArrayList<AppSuppliers> suppliers) {
            this.suppliers = suppliers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return suppliers != null ? suppliers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No bounds check here; the grid only asks for positions below getCount.
            return suppliers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated once and its children are kept in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ly_home_supplier_grid_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.nameText = convertView.findViewById(R.id.nameText);
                holder.imgView = convertView.findViewById(R.id.imgView);
                holder.activityText = convertView.findViewById(R.id.activityText);
                holder.bgView = convertView.findViewById(R.id.bgView);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppSuppliers item = (AppSuppliers) getItem(position);
            holder.nameText.setText(item.getName());
            // The activity line shows the supplier's getFright text.
            holder.activityText.setText(item.getFright());
            // The shared ImageLoader instance loads the logo URL into the row's image view.
            ImageLoader.getInstance().displayImage(item.getLogoImageUrl(), holder.imgView);
            return convertView;
        }

        class ViewHolder {
            CardView bgView;
            TextView nameText;
            ImageView imgView;
            TextView activityText;
        }
    }

    /**
     * Product grid adapter built like the supplier adapter; its list is the one homeModel holds,
     * which the product click handler also reads by position.
     */
    class ProductGridAdapter extends BaseAdapter {
        ArrayList<AppProducts> products;

        public void setProducts(ArrayList<AppProducts> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 while no list has been set, so the grid draws nothing before the first
            // home reply.
            return products != null ? products.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ly_home_product_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.imgView = convertView.findViewById(R.id.imgView);
                holder.nameText = convertView.findViewById(R.id.nameText);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads the list field directly instead of through getItem; both give the same product
            // for a position.
            AppProducts products = this.products.get(position);

            holder.nameText.setText(products.getName());
            ImageLoader.getInstance().displayImage(products.getPic(), holder.imgView);
            return convertView;
        }

        class ViewHolder {
            ImageView imgView;
            TextView nameText;
        }
    }
}
