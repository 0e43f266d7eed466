/*
 * Covers supplier search and lists, supplier detail, the phone dialog, call records, comments,
 * favourites and brand categories under Robolectric, against a StubServer whose seed JSON the
 * tests both edit before a request and inspect after one. shown walks an activity's view tree
 * depth first and joins the text of each visible TextView with no separator, so expectations are
 * concatenated labels; awaitShown polls for such a fragment and reports the whole text on failure.
 * Both are package-visible and ShopTest uses them too. Detail screens are built only through
 * detail, which records each controller so tearDown can destroy it before the server stops.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valsadex.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Suppliers, their detail, favourites, call records and brands against the stand-in server; on a
 * tall screen, so that every row of the short seeded lists is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SupplierTest {

    private StubServer server;
    /**
     * The live seed the server answers from and writes to: edits here change what screens load
     * next, and writes by the screens appear here.
     */
    private JSONObject seed;
    /**
     * Every detail screen built by detail, for tearDown to take through pause, stop and destroy.
     */
    private final ArrayList<ActivityController<SupplierDetailActivity>> details = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        seed = server.state.seed;
        Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        for (ActivityController<SupplierDetailActivity> detail : details) {
            detail.pause().stop().destroy();  // leaves EventBus, whose subscribers outlive the test
        }
        server.stop();
    }

    @Test
    public void searchListsSuppliersByGradeWithAdRefreshesAndOpensDetail() throws Exception {
        SearchSupplierActivity search = launch(new Intent(RuntimeEnvironment.getApplication(), SearchSupplierActivity.class));
        ((EditText) search.findViewById(R.id.navSearchEdit)).setText("本田");
        search.findViewById(R.id.navSearchBtn).performClick();
        // getNextStartedActivity takes the list intent that the search screen started with its
        // keyword.
        SuppliersListActivity list = launch(shadowOf(search).getNextStartedActivity());
        awaitShown(list, "天河诚达汽配");
        // Rows are grouped by grade, with the grade's label joined to the first name of its group.
        assertTrue(shown(list).contains("金牌商家深圳宏达配件行"));
        assertTrue(shown(list).contains("普通商家天河诚达汽配"));
        assertFalse(shown(list).contains("广州顺通汽配"));

        list.findViewById(R.id.advImgView).performClick();
        // The ad image opens a web page under the server's base URL.
        assertEquals(server.baseUrl() + "/appshop/SupplierAd.aspx", awaitStarted(list).getStringExtra("webUrl"));

        assertTrue(shown(list).contains("第3年"));
        // Entry 1 is renamed and its year set to 0 before the pull, so the refreshed rows show the
        // change.
        seed.getJSONArray("suppliers").getJSONObject(1).put("Name", "深圳宏达汽配").put("Year", 0);
        ListView listView = list.findViewById(R.id.supplyListView);
        pull(listView);
        awaitShown(list, "深圳宏达汽配");
        assertFalse(shown(list).contains("第3年"));  // its row, bound again, drops the old year
        assertFalse(shown(list).contains("正在刷新"));
        // Child 0 is the refresh header, which after refreshing must take at most one pixel.
        assertTrue(listView.getChildAt(0).getHeight() <= 1);  // the hidden refresh header takes no room

        listView.performItemClick(null, 2, 0);
        // List position 2 opens supplier id 2.
        assertEquals(2, awaitStarted(list).getIntExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 0));
        ((EditText) list.findViewById(R.id.navSearchEdit)).setText("汽配");  // a new search: each grade's header on its first row
        list.findViewById(R.id.navSearchBtn).performClick();
        awaitShown(list, "VIP商家广州顺通汽配");
        assertTrue(shown(list).contains("金牌商家深圳宏达汽配"));
        assertTrue(shown(list).contains("普通商家天河诚达汽配"));
    }

    @Test
    public void detailShowsSupplierExpandsCommentsAndTogglesFavourite() throws Exception {
        // detail(1) runs the screen through setup, so it has loaded before the awaits below.
        SupplierDetailActivity detail = detail(1);
        awaitShown(detail, "广州顺通汽配");
        assertTrue(shown(detail).contains("免费电话：13911110001"));
        assertTrue(shown(detail).contains("(3条)"));
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.detailWebview))
                .getLastLoadDataWithBaseURL().data.contains("主营大众、丰田原厂"));
        AdapterView<?> comments = detail.findViewById(R.id.commentListView);
        // Two of the three comments show until the more button expands the list.
        assertEquals(2, comments.getAdapter().getCount());
        detail.findViewById(R.id.moreBtn).performClick();
        assertEquals(3, comments.getAdapter().getCount());
        detail.findViewById(R.id.bannerImg).performClick(); // 查看大图: both pictures
        assertEquals(2, awaitStarted(detail).getStringArrayExtra("pictures").length);

        detail.findViewById(R.id.favoriteBtn).performClick();
        awaitToast("收藏成功");
        assertEquals("取消收藏", ((TextView) detail.findViewById(R.id.favoriteText)).getText().toString());
        // The seed already holds one favourite, so the new one lands at index 1; cancelling brings
        // the count back to 1.
        assertEquals(1, seed.getJSONArray("supplierFavourites").getJSONObject(1).getInt("SupplierId"));
        detail.findViewById(R.id.favoriteBtn).performClick();
        awaitToast("已取消收藏");
        assertEquals("收藏商家", ((TextView) detail.findViewById(R.id.favoriteText)).getText().toString());
        assertEquals(1, seed.getJSONArray("supplierFavourites").length());
    }

    @Test
    public void callsAreRecordedThenDialledAndListedForCallingAgain() throws Exception {
        SupplierDetailActivity detail = detail(1);
        awaitShown(detail, "广州顺通汽配");
        detail.findViewById(R.id.tel1Text).performClick();
        // Tapping the free phone number starts a tel: intent with it.
        assertEquals("tel:13911110001", awaitStarted(detail).getDataString());

        detail.findViewById(R.id.dialogBtn).performClick();
        SupplierTelephoneDialogActivity phones = launch(shadowOf(detail).getNextStartedActivity());
        awaitShown(phones, "400电话：4008001001");
        ((ListView) phones.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        // Row 2 of the phone dialog dials the 400 number.
        assertEquals("tel:4008001001", awaitStarted(phones).getDataString());

        PhoneRecordActivity records = launch(new Intent(detail, PhoneRecordActivity.class));
        awaitShown(records, "天河诚达汽配广东省广州市天河区2026-12-01 10:20:00");
        // Records read name, address and time; the order shown here is the list's order.
        assertTrue(shown(records).matches(".*广州顺通汽配.*广州顺通汽配.*天河诚达汽配.*"));
        ListView list = records.findViewById(R.id.listView);
        ((ViewGroup) list.getChildAt(3)).findViewById(R.id.iconImg).performClick();
        assertEquals("tel:13911110003", awaitStarted(records).getDataString());
        assertEquals(4, seed.getJSONArray("callRecords").length());
        assertEquals(3, seed.getJSONArray("callRecords").getJSONObject(3).getInt("SupplierId"));
    }

    @Test
    public void commentNeedsStarsAndTextThenShowsOnTheDetail() throws Exception {
        SupplierDetailActivity detail = detail(2);
        awaitShown(detail, "(1条)");
        detail.findViewById(R.id.onlineBtn).performClick();
        // Supplier 2's chat is refused with a toast before the comment check.
        awaitToast("此商家暂未开通此功能，无法进行会话"); // expired
        detail.findViewById(R.id.commentBtn).performClick();
        SupplierCommentDialogActivity comment = launch(shadowOf(detail).getNextStartedActivity());
        comment.findViewById(R.id.submitBtn).performClick();
        // Checks run stars first, then text: each missing one is refused in turn.
        awaitToast("请填写评价星级");
        ((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
        comment.findViewById(R.id.submitBtn).performClick();
        awaitToast("请填写评价内容");

        ((CheckBox) comment.findViewById(R.id.reviewTag1)).setChecked(true);
        ((EditText) comment.findViewById(R.id.commentEdit)).setText("配件齐全");
        comment.findViewById(R.id.submitBtn).performClick();
        awaitToast("评价成功");
        assertTrue(comment.isFinishing());
        awaitShown(detail, "(2条)");
        assertTrue(shown(detail).contains("服务好，配件齐全"));
        // The new comment is stored at index 4 with the 4 stars set.
        assertEquals(4, seed.getJSONArray("supplierComments").getJSONObject(4).getInt("Star"));

        // Supplier 3 has comments closed: the server refuses and the dialog stays open.
        SupplierCommentDialogActivity closed = launch(new Intent(detail, SupplierCommentDialogActivity.class)
                .putExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 3));
        ((RatingBar) closed.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) closed.findViewById(R.id.commentEdit)).setText("好");
        closed.findViewById(R.id.submitBtn).performClick();
        awaitToast("此商家已关闭点评");
        assertFalse(closed.isFinishing());
    }

    @Test
    public void detailStartsChatShareQqAndQuickInquiry() throws Exception {
        SupplierDetailActivity detail = detail(1);
        awaitShown(detail, "广州顺通汽配");
        detail.findViewById(R.id.onlineBtn).performClick();
        Intent chat = awaitStarted(detail);
        // The chat intent's data URI carries the supplier id and name as query parameters.
        assertEquals("1", chat.getData().getQueryParameter("targetId"));
        assertEquals("广州顺通汽配", chat.getData().getQueryParameter("title"));

        detail.findViewById(R.id.shareBtn).performClick();
        Intent share = awaitStarted(detail);
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getExtras().toString().contains("/appshop/SupplierDetails.aspx?supplierId=1"));

        detail.findViewById(R.id.qqText).performClick();
        // Without the package com.tencent.mobileqq installed a toast is shown; after installing it
        // the mqqwpa URI is started.
        awaitToast("请检查是否安装了QQ客户端");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(detail.getPackageManager()).installPackage(qq);
        detail.findViewById(R.id.qqText).performClick();
        assertTrue(awaitStarted(detail).getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin=800001001&"));

        detail.findViewById(R.id.quickOrderBtn).performClick();
        // The quick inquiry first shows a progress dialog; the await waits for the confirmation
        // that replaces it.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("询价已发送，请等待商家报价");
        // The inquiry is stored for supplier 1.
        assertEquals(1, seed.getJSONArray("quickInquiries").getJSONObject(0).getInt("SupplierId"));
    }

    @Test
    public void screensWhoseDataFailedToLoadTakeTapsAndPullsWithoutCrashing() {
        // Supplier 99 does not exist; every tap below must then pass without a crash, and the
        // comment button still opens its dialog.
        SupplierDetailActivity detail = detail(99);
        awaitToast("商家不存在");
        for (int id : new int[]{R.id.onlineBtn, R.id.shareBtn, R.id.quickOrderBtn, R.id.qqText, R.id.tel1Text}) {
            detail.findViewById(id).performClick();
        }
        detail.findViewById(R.id.commentBtn).performClick();
        assertEquals(SupplierCommentDialogActivity.class.getName(), awaitStarted(detail).getComponent().getClassName());

        // server.on replaces this route's handler; the thrown Fail's message reaches the screen as
        // a toast.
        server.on("supplierdataorderbygrades", request -> {
            throw new StubServer.Fail("商家加载失败");
        });
        SuppliersListActivity list = launch(new Intent(RuntimeEnvironment.getApplication(), SuppliersListActivity.class));
        awaitToast("商家加载失败");
        list.findViewById(R.id.advImgView).performClick();
        // Clearing toasts makes the next awaitToast wait for the pull's failure, not the first
        // load's.
        ShadowToast.reset();
        ListView suppliers = list.findViewById(R.id.supplyListView);
        // A 390-pixel downward move after the press brings the header into view before the pull.
        suppliers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        suppliers.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0)); // the header shows
        pull(suppliers);
        awaitToast("商家加载失败");
        // After the failed refresh the "正在刷新" text must be gone.
        assertFalse(shown(list).contains("正在刷新"));

        server.on("BrandTypeDataShow", request -> {
            throw new StubServer.Fail("品牌加载失败");
        });
        BrandCategoryActivity brands = launch(new Intent(RuntimeEnvironment.getApplication(), BrandCategoryActivity.class)
                .putExtra("INTENT_PARAM_BRAND_TYPE", 0));
        // With the brand route failing, the letters grid still shows B, D and F, and tapping a
        // letter still lists "大众".
        awaitShown(brands, "按首字母BDF");
        ((AdapterView<?>) brands.findViewById(R.id.lettersGrid)).performItemClick(null, 1, 0);
        await(() -> shown(brands).endsWith("按首字母BDF大众"));
    }

    @Test
    public void favouritesListShopsBySearchAndProductsThatCanBeDeleted() throws Exception {
        // A second favourite, supplier 3, for the logged-in user 1001.
        seed.getJSONArray("supplierFavourites").put(new JSONObject().put("UserId", "1001").put("SupplierId", 3));
        FavoriteListActivity favourites = launch(new Intent(RuntimeEnvironment.getApplication(), FavoriteListActivity.class));
        awaitShown(favourites, "天河诚达汽配");
        assertTrue(shown(favourites).contains("深圳宏达配件行"));
        ((EditText) favourites.findViewById(R.id.brandEdit)).setText("丰田");
        favourites.findViewById(R.id.searchBtn).performClick();
        await(() -> !shown(favourites).contains("天河诚达汽配"));
        ((ListView) favourites.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertEquals(2, awaitStarted(favourites).getIntExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 0));

        for (int i = 3; i <= 12; i++) {  // a second page, after the shops' tab ended with "no more"
            // Adds ten products, ids 3 to 12, to the two seeded, so the product tab needs a second
            // page; after one deletion 11 remain.
            seed.getJSONArray("productFavourites").put(new JSONObject().put("Id", i).put("UserId", "1001")
                    .put("ProductId", 500 + i).put("Name", "配件" + i).put("Intro", "").put("Price", i).put("Image", "p"));
        }
        favourites.findViewById(R.id.item2).performClick();
        // Product rows read name, intro, price and the delete label.
        awaitShown(favourites, "曼牌机油滤清器适用丰田卡罗拉￥45.00删除");
        ListView list = favourites.findViewById(R.id.listView);
        awaitShown(favourites, "配件12");
        list.performItemClick(null, 1, 0);
        // Row 1 opens the detail page of product 501.
        assertTrue(awaitStarted(favourites).getStringExtra("webUrl").endsWith("/appshop/ProductDetails.aspx?ProductId=501"));
        ((ViewGroup) list.getChildAt(1)).findViewById(R.id.trashBtn).performClick();
        // Confirming the delete removes "博世刹车片" from the list and from the seed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !shown(favourites).contains("博世刹车片") && shown(favourites).contains("配件12"));  // page 1 again, then page 2
        assertTrue(shown(favourites).contains("曼牌机油滤清器"));
        assertEquals(11, seed.getJSONArray("productFavourites").length());
    }

    @Test
    public void brandCategoriesShowHotBrandsAndTypesLeadingToOneTypesBrands() {
        BrandCategoryActivity brands = launch(new Intent(RuntimeEnvironment.getApplication(), BrandCategoryActivity.class));
        // The default type opens on hot categories and hot brands, with no "查看全部" link.
        awaitShown(brands, "热门分类汽车品牌制动系统滤清器热门品牌大众博世");
        assertFalse(shown(brands).contains("查看全部"));

        ((ListView) brands.findViewById(R.id.categoryListView)).performItemClick(null, 2, 0);
        awaitShown(brands, "刹车片查看全部 >博世刹车盘查看全部 >布雷博");
        ((ViewGroup) ((ListView) brands.findViewById(R.id.brandListView)).getChildAt(0)).findViewById(R.id.titleLy).performClick();
        SingleBrandActivity single = launch(awaitStarted(brands));
        awaitShown(single, "刹车片商家返回刹车片博世");
        assertFalse(shown(single).contains("查看全部"));
    }

    @Test
    public void carBrandsByRegionTileOrLetterLeadToTheBrandsSuppliers() {
        // Brand type 0 lists car brands by region tile or by first letter.
        BrandCategoryActivity brands = launch(new Intent(RuntimeEnvironment.getApplication(), BrandCategoryActivity.class)
                .putExtra("INTENT_PARAM_BRAND_TYPE", 0));
        awaitShown(brands, "全部德系日系按首字母BDF大众丰田本田");
        AdapterView<?> tiles = brands.findViewById(R.id.carBrandCategoryGrid);
        // Tile 2 narrows the brands to "丰田" and "本田".
        tiles.performItemClick(null, 2, 0);
        awaitShown(brands, "按首字母BDF丰田本田");

        ((AdapterView<?>) brands.findViewById(R.id.lettersGrid)).performItemClick(null, 1, 0);
        await(() -> shown(brands).endsWith("按首字母BDF大众"));
        ((ViewGroup) brands.findViewById(R.id.allBrandGrid)).getChildAt(0).performClick();
        // A brand cell opens the supplier list for that brand, without "深圳宏达配件行".
        SuppliersListActivity suppliers = launch(awaitStarted(brands));
        awaitShown(suppliers, "天河诚达汽配");
        assertTrue(shown(suppliers).contains("广州顺通汽配"));
        assertFalse(shown(suppliers).contains("深圳宏达配件行"));
    }

    private SupplierDetailActivity detail(int id) {
        // The id goes in the intent extra read by the screen; setup runs it up to resumed.
        details.add(Robolectric.buildActivity(SupplierDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SupplierDetailActivity.class).putExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, id)).setup());
        return details.get(details.size() - 1).get();
    }

    /** Pulls the list down to refresh it (released without a click). */
    static void pull(ListView list) {
        // Both events carry time 0 and meta state 0; moving from y 10 to y 400 gives a 390-pixel
        // downward drag.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 400, 0));
    }

    /** Waits until the screen shows the text (the visible texts joined in layout order). */
    static void awaitShown(Activity activity, String text) {
        try {
            await(() -> shown(activity).contains(text));
        } catch (AssertionError e) {
            // Rethrown with the whole shown text, so a failure reports what the screen held.
            throw new AssertionError("\"" + text + "\" not in " + shown(activity));
        }
    }

    static String shown(Activity activity) {
        StringBuilder text = new StringBuilder();
        // Starts from the decor view, so every view in the activity's window is read.
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked first, so the text of buttons and edit fields, which are TextViews,
        // is included.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
