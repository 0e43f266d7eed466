/*
 * Exercises the shop home, product categories, product search and the searched-vehicle history
 * under Robolectric, against a StubServer started and logged into before each test. The user JSON
 * returned by the login is kept and edited in place to switch the audit state between two shop
 * starts. Screen text is read with SupplierTest's shown and awaitShown, which join visible texts
 * with no separator, so expected strings run adjacent labels together. Started intents are
 * captured with awaitStarted and either checked or launched by hand to continue the flow.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static com.valsadex.user.Harness.launch;
import static com.valsadex.user.SupplierTest.awaitShown;
import static com.valsadex.user.SupplierTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsadex.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shop, the product search and categories, and the searched vehicles against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShopTest {

    /**
     * Used both as the scan result and as the VIN search; a VIN search also records it first in
     * the seed's vehicleHistory.
     */
    private static final String VIN = "LFV2A21K0K3000001";  // vehicle 101 (速腾 2019)

    private StubServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Kept so a test can change fields the shop reads at start, such as IsAudit.
        user = Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shopIsAuditedAndShowsIndexCategoriesSearchesScanAndHistory() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // While IsAudit is false, starting the shop opens AuditingActivity instead.
        user.put("IsAudit", false);
        ShopCentreActivity.start(host);
        assertEquals(AuditingActivity.class.getName(), awaitStarted(host).getComponent().getClassName());
        user.put("IsAudit", true);
        ShopCentreActivity.start(host);
        ShopCentreActivity shop = launch(awaitStarted(host));
        awaitShown(shop, "博世刹车片");
        // Texts join without separators: "博世刹车片￥168.00 /套已购36件" is a product's name, price, unit
        // and sales in one string.
        assertTrue(shown(shop).contains("制动系统滤清器车身外观更多"));
        assertTrue(shown(shop).contains("博世刹车片￥168.00 /套已购36件"));
        assertFalse(shown(shop).contains("大众原厂前保险杠"));

        GridView categories = shop.findViewById(R.id.categoryGrid);
        // Cell 3 opens the category screen, while cell 1 opens a search with main category id 2.
        categories.performItemClick(null, 3, 0);
        assertEquals(ProductCategoryActivity.class.getName(), awaitStarted(shop).getComponent().getClassName());
        categories.performItemClick(null, 1, 0);
        assertEquals(2, awaitStarted(shop).getIntExtra(ProductSearchActivity.INTENT_PARAMS_MAIN_CATEGORY_ID, 0));
        EditText search = shop.findViewById(R.id.searchBtn);
        search.setText("刹车");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("刹车", awaitStarted(shop).getStringExtra(ProductSearchActivity.INTENT_PARAMS_KEYWORD));
        ((GridView) shop.findViewById(R.id.productGrid)).performItemClick(null, 1, 0);
        assertTrue(awaitStarted(shop).getStringExtra("webUrl").endsWith("productId=502"));

        shop.findViewById(R.id.scanBtn).performClick();
        Intent camera = awaitStarted(shop);
        // An empty RecogResult sends the user to OCRResultActivity for manual entry; its VIN is
        // used even though its result is RESULT_CANCELED.
        shadowOf(shop).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("RecogResult", "").putExtra("uploadPicPath", "/vin.jpg"));
        Intent manual = awaitStarted(shop);
        assertEquals(OCRResultActivity.class.getName(), manual.getComponent().getClassName());
        shadowOf(shop).receiveResult(manual, Activity.RESULT_CANCELED, new Intent().putExtra("VIN_RESULT", VIN));
        assertEquals(VIN, awaitStarted(shop).getStringExtra(ProductSearchActivity.INTENT_PARAMS_VIN));
        shop.findViewById(R.id.historyBtn).performClick();
        assertEquals(VehicleHistoryListActivity.class.getName(), awaitStarted(shop).getComponent().getClassName());
    }

    @Test
    public void categoriesLeadToSearchFilteredByBrandAndSearchesByKeywordAndVin() throws Exception {
        ProductCategoryActivity categories = launch(new Intent(RuntimeEnvironment.getApplication(), ProductCategoryActivity.class));
        awaitShown(categories, "全部刹车片刹车盘");
        ((ListView) categories.findViewById(R.id.categoryList)).performItemClick(null, 1, 0);
        // Row 1 of the category list switches the sub-categories, each list beginning with "全部".
        awaitShown(categories, "全部机油滤清器空气滤清器");
        ((GridView) categories.findViewById(R.id.subCategoryGrid)).performItemClick(null, 0, 0);
        Intent all = awaitStarted(categories);
        assertEquals(2, all.getIntExtra(ProductSearchActivity.INTENT_PARAMS_MAIN_CATEGORY_ID, 0));
        // The "全部" cell passes sub-category id 0 with main category id 2.
        assertEquals(0, all.getIntExtra(ProductSearchActivity.INTENT_PARAMS_SUB_CATEGORY_ID, -1));
        ((ListView) categories.findViewById(R.id.categoryList)).performItemClick(null, 0, 0);
        awaitShown(categories, "全部刹车片刹车盘");
        ((GridView) categories.findViewById(R.id.subCategoryGrid)).performItemClick(null, 1, 0);

        ProductSearchActivity search = launch(awaitStarted(categories));
        awaitShown(search, "丰田原厂前刹车片");
        // The header reads category, sub-category and brand, the brand staying "全部" until one is
        // picked.
        assertTrue(shown(search).contains("分类：制动系统子类：刹车片品牌：全部"));
        assertTrue(shown(search).contains("博世刹车片编号：0986AB1234适用：速腾、迈腾商家：广州顺通汽配￥168.00/套"));
        assertFalse(shown(search).contains("布雷博刹车盘"));
        search.findViewById(R.id.brandBtn).performClick();
        // Brand item 2 is "博世", which removes the "丰田原厂前刹车片" row.
        AccountTest.choose(ShadowDialog.getLatestDialog(), 2);
        await(() -> !shown(search).contains("丰田原厂前刹车片") && shown(search).contains("品牌：博世"));
        search.findViewById(R.id.styleBtn).performClick();
        GridView grid = search.findViewById(R.id.productGrid);
        // The style button switches to big pictures: the grid then lays out a single horizontal
        // row.
        await(() -> grid.getChildCount() == 1 && ((LinearLayout) grid.getChildAt(0)).getOrientation() == LinearLayout.HORIZONTAL);
        assertTrue(shown(search).contains("大图"));
        search.findViewById(R.id.subCategoryBtn).performClick();  // another sub-category or category drops the brand
        AccountTest.choose(ShadowDialog.getLatestDialog(), 2);
        await(() -> shown(search).contains("子类：刹车盘品牌：全部") && shown(search).contains("布雷博刹车盘"));
        search.findViewById(R.id.brandBtn).performClick();
        AccountTest.choose(ShadowDialog.getLatestDialog(), 1);
        await(() -> shown(search).contains("品牌：布雷博"));
        search.findViewById(R.id.categoryBtn).performClick();
        AccountTest.choose(ShadowDialog.getLatestDialog(), 1);
        // Changing the main category also resets the sub-category and brand to "全部".
        await(() -> shown(search).contains("子类：全部品牌：全部") && shown(search).contains("丰田原厂前刹车片"));

        // A keyword-only search; "刹车" matches 3 products.
        ProductSearchActivity.start(search, null, "刹车");
        ProductSearchActivity byKeyword = launch(awaitStarted(search));
        awaitShown(byKeyword, "布雷博刹车盘");
        assertEquals(3, grid(byKeyword).getAdapter().getCount());

        ProductSearchActivity.start(search, VIN);
        ProductSearchActivity byVin = launch(awaitStarted(search));
        // A VIN search shows the matching vehicle's title and 4 products.
        awaitShown(byVin, "适用车型：大众 速腾 2019款 280TSI DSG舒适型");
        assertEquals(4, grid(byVin).getAdapter().getCount());
        assertEquals(VIN, server.state.seed.getJSONArray("vehicleHistory").getJSONObject(0).getString("VIN"));
        // An 8-character VIN is rejected with a format toast.
        ProductSearchActivity.start(search, "LFV2A21K");
        launch(awaitStarted(search));
        awaitToast("VIN码格式不正确");
    }

    @Test
    public void searchedVehiclesLoadEveryPageAndSearchProductsByVehicle() throws Exception {
        JSONArray history = server.state.seed.getJSONArray("vehicleHistory");
        // Adds 45 entries, i from 10 to 54, for user 1001; the list must end with 46 rows.
        for (int i = 10; i < 55; i++) {
            history.put(new JSONObject().put("UserId", "1001").put("VehicleId", "101").put("VIN", "LFV2A21K0K30000" + i));
        }
        VehicleHistoryListActivity vehicles = launch(new Intent(RuntimeEnvironment.getApplication(), VehicleHistoryListActivity.class));
        ListView list = vehicles.findViewById(R.id.listView);
        await(() -> {
            // Each poll selects near the end, which loads the next page, until every page has
            // arrived.
            list.setSelection(list.getCount() - 2);  // scrolled to the last row, the list loads its next page
            return rows(list) == 46;
        });

        list.performItemClick(null, 1, 0);
        ProductSearchActivity search = launch(awaitStarted(vehicles));
        awaitShown(search, "适用车型：丰田 卡罗拉 2018款 1.2T CVT GL");
        assertTrue(shown(search).contains("曼牌机油滤清器"));
        // The chosen vehicle narrows the search to 2 products.
        assertEquals(2, grid(search).getAdapter().getCount());
    }

    private static int rows(ListView list) {
        // The list wraps its adapter to add header and footer views; the wrapped count is the data
        // rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static AdapterView<?> grid(Activity activity) {
        return activity.findViewById(R.id.productGrid);
    }
}
