/*
 * Loads one supplier's detail with a GET request keyed by the id from the launching intent, parses
 * the reply into supplierDetailModel and binds it to the screen in refreshView. The detail,
 * favourite and quick-inquiry requests share one HttpUtil and are told apart only by their request
 * code in the OnSuccess switch. A progress dialog opens before each request and OnComplete closes
 * it. A RefreshEvent arriving over EventBus after a comment is submitted reloads the detail, so
 * the registration in onCreate and the unregistration in onDestroy have to stay paired.
 */
package com.valsadex.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.api.internal.util.StringUtils;
import com.valsadex.user.adapter.CommentListAdapter;
import com.valsadex.user.adapter.ViewPagerAdapter;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.base.BaseActivity;
import com.valsadex.user.event.RefreshEvent;
import com.valsadex.user.exception.HiDataException;
import com.valsadex.user.model.DataParser;
import com.valsadex.user.model.SupplierDetailModel;
import com.valsadex.user.utils.AppUtils;
import com.valsadex.user.utils.ClipboardHelper;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.utils.HttpUtil;
import com.valsadex.user.utils.SessionHelper;
import com.valsadex.user.view.DialogUtil;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.MyViewPager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows one supplier's profile, contacts, comments and HTML intro, and runs favourite toggle and
 * quick inquiry. Until the detail request has succeeded, onClick ignores the taps whose handlers
 * read supplierDetailModel.
 */
public class SupplierDetailActivity extends BaseActivity implements HttpUtil.HttpEventListener {

    /**
     * Extra key that SupplierTelephoneDialogActivity also reads, so both screens get the supplier
     * id under the same name.
     */
    public static final String INTENT_PARAM_SUPPLIER_ID = "INTENT_PARAM_SUPPLIER_ID";
    /**
     * Request codes are the only thing OnSuccess uses to route replies, so each one has to differ
     * from the others.
     */
    private static final int REQUEST_SUPPLIER_FAVORITE = 102;
    private static final int REQUEST_SUPPLIER_DETAIL = 110;
    private static final int REQUEST_QUICK_INQUIRY = 605;

    private int supplierId;
    /**
     * Read once when the activity object is built, so every request this screen sends uses the
     * session id from that moment.
     */
    private String sessionId = Preferences.getUserInfo().SessionId;
    private HttpUtil httpUtil;

    /**
     * Null until the detail request succeeds, then replaced by a new object on every successful
     * reload.
     */
    private SupplierDetailModel supplierDetailModel;

    private TextView titleText;
    private TextView addressText;
    private TextView frightText;
    private TextView infoText;
    private TextView tel1Text;
    private TextView tel2Text;
    private TextView tel3Text;
    private TextView wxText;
    private TextView qqText;
    private TextView commentCountText;
    private MyGridView commentListView;
    private CommentListAdapter commentListAdapter;
    private WebView detailWebView;
    private TextView favoriteText;
    private ImageView favoriteImg;
    private TextView moreBtn;
    private TextView verifyLogo;
    private TextView otherGrade;
    private TextView gradeText;
    private RatingBar ratingBar;
    private MyViewPager banner;
    private LinearLayout bannerIndicator;
    private ImageView bannerImg;

    /**
     * The id travels as an int extra; initData falls back to 0 when the extra is absent.
     */
    public static void start(Context context, int supplierId) {
        Intent intent = new Intent(context, SupplierDetailActivity.class);
        intent.putExtra(INTENT_PARAM_SUPPLIER_ID, supplierId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_detail);
        // Registered so that onEvent can reload the detail after a comment is submitted elsewhere.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.titleText);
        addressText = findViewById(R.id.addressText);
        frightText = findViewById(R.id.frightText);
        infoText = findViewById(R.id.infoText);
        tel1Text = findViewById(R.id.tel1Text);
        tel2Text = findViewById(R.id.tel2Text);
        tel3Text = findViewById(R.id.tel3Text);
        wxText = findViewById(R.id.wxText);
        qqText = findViewById(R.id.qqText);
        commentCountText = findViewById(R.id.commentCountText);
        commentListView = findViewById(R.id.commentListView);
        commentListAdapter = new CommentListAdapter(this);
        commentListView.setAdapter(commentListAdapter);
        detailWebView = findViewById(R.id.detailWebview);
        favoriteImg = findViewById(R.id.favoriteImg);
        favoriteText = findViewById(R.id.favoriteText);
        moreBtn = findViewById(R.id.moreBtn);
        verifyLogo = findViewById(R.id.verifyLogo);
        otherGrade = findViewById(R.id.otherGrade);
        gradeText = findViewById(R.id.gradeText);
        ratingBar = findViewById(R.id.starImg);
        banner = findViewById(R.id.bannerViewPager);
        bannerIndicator = findViewById(R.id.dots_llView);
    }

    @Override
    protected void initData() {
        httpUtil = new HttpUtil(this, this);
        supplierId = getIntent().getIntExtra(INTENT_PARAM_SUPPLIER_ID, 0);
        getDetailData();
    }


    private void getDetailData() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "SupplierInfo");
        // The id is sent as a string, so 42 becomes "42".
        param.put("Id", supplierId + "");
        param.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        // Request code 110 routes the reply to the REQUEST_SUPPLIER_DETAIL branch of OnSuccess.
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", param, REQUEST_SUPPLIER_DETAIL, -1);
    }

    private void refreshView() {
        // banner
        ViewPagerAdapter.AdvertisementHolder bannerHolder = new ViewPagerAdapter.AdvertisementHolder(banner, bannerIndicator);
        // On a reload the existing adapter is reused and only its ads are replaced. The holder
        // built above is used only when the first adapter is created.
        ViewPagerAdapter bannerAdapter = (ViewPagerAdapter) banner.getAdapter();
        if (bannerAdapter == null) {
            bannerAdapter = new ViewPagerAdapter(this, bannerHolder);
            banner.setAdapter(bannerAdapter);
        }
        bannerAdapter.setAds(supplierDetailModel.getBanners());
        bannerAdapter.start();
        titleText.setText(supplierDetailModel.getName());
        addressText.setText(supplierDetailModel.getAddress());
        frightText.setText(supplierDetailModel.getFright());
        // Hidden when the fright text is null or empty, so no blank line is left behind.
        frightText.setVisibility(TextUtils.isEmpty(supplierDetailModel.getFright()) ? View.GONE : View.VISIBLE);
        infoText.setText(supplierDetailModel.getShortIntroduction());

        // Each contact row hides its parent container, not just the text view, so the label and
        // anything beside it vanish together. The label prefix is set even when the row is then
        // hidden.
        tel1Text.setText("免费电话：" + supplierDetailModel.getTel1());
        ((View) tel1Text.getParent()).setVisibility(TextUtils.isEmpty(supplierDetailModel.getTel1()) ? View.GONE : View.VISIBLE);
        tel2Text.setText("免费电话：" + supplierDetailModel.getTel2());
        ((View) tel2Text.getParent()).setVisibility(TextUtils.isEmpty(supplierDetailModel.getTel2()) ? View.GONE : View.VISIBLE);
        tel3Text.setText("免费电话：" + supplierDetailModel.getCellPhone400());
        ((View) tel3Text.getParent()).setVisibility(TextUtils.isEmpty(supplierDetailModel.getCellPhone400()) ? View.GONE : View.VISIBLE);
        wxText.setText("微信：" + supplierDetailModel.getWeixin());
        ((View) wxText.getParent()).setVisibility(TextUtils.isEmpty(supplierDetailModel.getWeixin()) ? View.GONE : View.VISIBLE);
        qqText.setText("QQ：" + supplierDetailModel.getLinkQQ());
        ((View) qqText.getParent()).setVisibility(TextUtils.isEmpty(supplierDetailModel.getLinkQQ()) ? View.GONE : View.VISIBLE);
        gradeText.setText(supplierDetailModel.getGradeName());
        ratingBar.setRating(supplierDetailModel.getStar());
        verifyLogo.setVisibility(supplierDetailModel.getIsCertified() ? View.VISIBLE : View.GONE);
        // Shown only for a non-null, non-empty guarantee grade name; the next line writes empty
        // text when the name is null.
        otherGrade.setVisibility(supplierDetailModel.getGuaranteeGradeName() != null && !supplierDetailModel.getGuaranteeGradeName().isEmpty()
                ? View.VISIBLE : View.GONE);
        otherGrade.setText(supplierDetailModel.getGuaranteeGradeName() != null ? supplierDetailModel.getGuaranteeGradeName() : "");

        if (supplierDetailModel.getEvaluationData() != null) {
            // The count is the size of the list as returned, so 5 comments gives "(5条)". When the
            // list is null, only this count text is changed.
            commentCountText.setText("(" + supplierDetailModel.getEvaluationData().size() + "条)");
            commentListAdapter.setComments(supplierDetailModel.getEvaluationData());

            // The expand button appears only with three or more comments; with 2 it stays hidden.
            moreBtn.setVisibility(supplierDetailModel.getEvaluationData().size() >= 3 ? View.VISIBLE : View.GONE);
        } else {
            commentCountText.setText("(0条)");
        }

        if (!StringUtils.isEmpty(supplierDetailModel.getDetailsIntro())) {
            String data;
            // 限制图片宽度以适应屏幕
            data = supplierDetailModel.getDetailsIntro().replace("<img", "<img style='max-width:100%;height:auto' ");
            // Called with no base URL and no history URL. HTML is loaded only for a non-empty
            // intro.
            detailWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }

        // Favourite state is drawn last here, and drawn again on its own after each toggle.
        refreshFavoriteBtn();
    }

    /**
     * Reads the model's favourite flag, so it may only run once the model is non-null. It is
     * called from refreshView and from the favourite success branch.
     */
    private void refreshFavoriteBtn() {
        favoriteImg.setImageResource(supplierDetailModel.getIsFavourite() ? R.mipmap.icon_favorited : R.mipmap.icon_favorite);
        favoriteText.setText(supplierDetailModel.getIsFavourite() ? "取消收藏" : "收藏商家");
    }

    /**
     * The same action is sent for adding and for removing. The success handler flips the local
     * flag instead of reading a state from the response.
     */
    private void setFavoriteState() {
        if (supplierDetailModel == null)
            return;
        HashMap<String, Object> param = new HashMap<>();
        param.put("action", "AddSupplierFavourite");
        param.put("Id", supplierDetailModel.getId() + "");
        param.put("SessionId", sessionId);
        DialogUtil.showProgressDlg(this);
        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", param, REQUEST_SUPPLIER_FAVORITE, -1);
    }

    @Override
    public void onClick(View view) {
        // The four exempt ids open screens keyed by supplierId, toggle the comment adapter, or
        // copy view text, so they work before the detail arrives. Every other case dereferences
        // the model.
        if (supplierDetailModel == null && view.getId() != R.id.commentBtn && view.getId() != R.id.moreBtn
                && view.getId() != R.id.wxText && view.getId() != R.id.dialogBtn)
            return;
        switch (view.getId()) {
            // 收藏商家
            case R.id.favoriteBtn:
                setFavoriteState();
                break;
            // 在线洽谈
            case R.id.onlineBtn:
                // An expired supplier gets a toast and no chat session is started.
                if(supplierDetailModel.getIsExpire() ){
                    showToast("此商家暂未开通此功能，无法进行会话");
                    return;
                }
                SessionHelper.startP2PSession(this, String.valueOf(supplierDetailModel.getId()), supplierDetailModel.getName());
                break;
            // 添加点评
            case R.id.commentBtn:
                SupplierCommentDialogActivity.start(this, supplierId);
                break;
            // 快捷询价
            case R.id.quickOrderBtn:
                goQuickInquiry();
                break;
            // 查看更多
            case R.id.moreBtn:
                showMoreComments();
                break;
            // 分享
            case R.id.shareBtn:
                ShareDialogActivity.start(this, supplierDetailModel.getTitle(),
                            supplierDetailModel.getContent(), supplierDetailModel.getPictures(),supplierDetailModel.getHref());
                break;
            // QQ
            case R.id.qqText:
                goQQService();
                break;
            // 图片预览
            case R.id.bannerImg:
                showBannerPreview();
                break;
            // 拨打电话-1
            case R.id.tel1Text:
                CommonRequest.addCallRecord(this, (supplierDetailModel.getTel1()), supplierId);
                break;
            // 拨打电话-2
            case R.id.tel2Text:
                CommonRequest.addCallRecord(this, (supplierDetailModel.getTel2()), supplierId);
                break;
            // 拨打电话-3
            case R.id.tel3Text:
                CommonRequest.addCallRecord(this, (supplierDetailModel.getCellPhone400()), supplierId);
                break;
            // 复制WX
            case R.id.wxText:
                // Copies the displayed text with its label prefix removed.
                ClipboardHelper.copyText(this, wxText.getText().toString().replace("微信：", ""));
                break;
            case R.id.dialogBtn:
                SupplierTelephoneDialogActivity.start(this, supplierId);
                break;
        }
    }

    private void showBannerPreview() {
        // Image URLs arrive as one comma-separated string, so "a.jpg,b.jpg" opens a gallery of two
        // starting at index 0.
        if (TextUtils.isEmpty(supplierDetailModel.getImageUrl())) {
            return;
        }

        PicturesGalleryActivity.start(this, supplierDetailModel.getImageUrl().split(","), 0);
    }

    private void showMoreComments() {
        // The tag holds the toggle state: null or "hide" means collapsed, so the first tap
        // expands. Each later tap flips both the tag and the label.
        boolean show = moreBtn.getTag() == null || moreBtn.getTag().equals("hide");
        commentListAdapter.setSpread(show);
        if (show) {
            moreBtn.setTag("show");
            moreBtn.setText(R.string.little);
        } else {
            moreBtn.setTag("hide");
            moreBtn.setText(R.string.more);
        }
    }

    private void goQQService() {
        if (!AppUtils.isInstalledQQ(this)) {
            showToast("请检查是否安装了QQ客户端");
            return;
        }
        Intent intent = new Intent();
        // The supplier's QQ number goes into the uin parameter of the deep link. The
        // installed-client check above guards against a link that nothing can open.
        intent.setData(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + supplierDetailModel.getLinkQQ() + "&version=1&src_type=web&web_src=qq.com"));
        startActivity(intent);
    }

    private void goQuickInquiry() {
        if (!supplierDetailModel.getIsQuickInquiry()) {
            showToast("此商家暂未开通此功能，无法快捷询价");
            return;
        }

        // A negative expire-day count ends the flow without any message.
        if (supplierDetailModel.getExpireDay() < 0) {
            return;
        }

        // Only users who pass the admin verification reach the confirmation dialog; all others are
        // sent to AuditingActivity. The request itself goes out only after the user confirms.
        CommonRequest.checkUserPermission(this, new CommonRequest.OnCheckPermissionCompletedListener() {
            @Override
            public void onCompleted(boolean isVerify, boolean isVerifyAdmin) {
                if (!isVerifyAdmin) {
                    AuditingActivity.start(SupplierDetailActivity.this);
                    return;
                }
                DialogUtil.showConfirmAlertDialog(SupplierDetailActivity.this, "确定快捷下单吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("action", "SaveQuickInquiry");
                        // The model's int id is sent as-is here, unlike the detail and favourite
                        // requests, which send the id as a string.
                        param.put("supplierId", supplierDetailModel.getId());
                        param.put("SessionId", sessionId);
                        DialogUtil.showProgressDlg(SupplierDetailActivity.this);
                        httpUtil.get("https://www.autoparts.example/API/MembersHandler.ashx", param, REQUEST_QUICK_INQUIRY, -1);
                    }
                });
            }

            @Override
            public void onError(String message) {
                showToast(message);
            }
        });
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
        switch (requestCode) {
            case REQUEST_SUPPLIER_FAVORITE:
                try {
                    showToast(DataParser.getMessage(response));
                    // Flips the flag locally after a success reply: true becomes "N" and false
                    // becomes "Y", passed to the setter in its string form.
                    supplierDetailModel.setIsFavourite(supplierDetailModel.getIsFavourite() ? "N" : "Y");
                    refreshFavoriteBtn();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;

            case REQUEST_SUPPLIER_DETAIL:
                try {
                    JSONObject jsonObject = DataParser.parseData(response);
                    // optJSONObject yields null when "Data" is missing or is not an object, and
                    // that null goes straight to the model constructor.
                    supplierDetailModel = new SupplierDetailModel(jsonObject.optJSONObject("Data"));
                    refreshView();
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;

            case REQUEST_QUICK_INQUIRY:
                try {
                    showToast(DataParser.getMessage(response));
                } catch (HiDataException e) {
                    DataParser.resolveDataException(this, e);
                }
                break;
        }
    }

    @Override
    public void OnComplete(int requestCode) {
        // Closes the progress dialog for any request code.
        DialogUtil.closeProgressDlg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        // Only a submitted comment triggers a reload; other event codes are ignored.
        switch (event.requestCode) {
            case SupplierCommentDialogActivity.REQUEST_SUBMIT_COMMENT:
                getDetailData();
                break;
        }
    }
}
