/*
 * Robolectric tests drive the user app's inquiry screens against a stub server, with a fresh
 * server and a logged-in seeded user for each test. Flows that span several activities are chained
 * by hand: the Intent that awaitStarted returns is either launched or answered through
 * shadowOf(...).receiveResult. Assertions read the views and also the order JSON in
 * server.state.seed. The tests read an order object after UI steps, so they expect the stub server
 * to change that same object in place. Orders are built directly through InquiryActions whenever a
 * test needs a starting state.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.server.InquiryActions;
import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inquiries: the inquiry tab, vehicle choice, parts, submitting, my enquiries, quotes. */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

    /**
     * A 17-character VIN that the seeded server resolves to one vehicle. order() also attaches it
     * to vehicle 101, and the detail screen shows it after 车架号：.
     */
    private static final String VIN = "LFV2A21K5K3012345";
    private StubServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so orders made in one test never reach the next. The user
        // object is kept for InquiryActions.newOrder.
        server = Harness.startServer();
        user = Harness.loginSeeded(server);
        // This runs before any screen is built, so every activity starts with the stored privacy
        // agreement already set to true.
        Preferences.setAgreePrivacy(true);
    }

    @After
    public void tearDown() {
        // The server started in setUp is stopped after every test, including failed ones.
        server.stop();
    }

    @Test
    public void accurateInquiryByVinOrHistoryVehicleOpensNewOrder() throws Exception {
        MainActivity main = inquiryTab();
        AdapterView<?> history = main.findViewById(R.id.historyListView);
        // The seeded history holds exactly one vehicle, the one whose VIN and series are checked
        // at the end.
        await(() -> history.getCount() == 1);
        search(main.findViewById(R.id.vinEdit), VIN);
        // The search is scoped to searchResultLy because the quick inquiry tab has its own
        // vehicleResultLy, and findViewById would otherwise return whichever comes first.
        AdapterView<?> results = main.findViewById(R.id.searchResultLy).findViewById(R.id.vehicleResultLy);
        await(() -> results.getCount() == 1);
        click(results, 0);
        main.findViewById(R.id.accurateInquiryBtn).performClick();
        // startedOrder asserts that AddVehiclePartActivity was started and fetches the new order
        // from the seed by its orderId extra.
        JSONObject vehicle = startedOrder(main).getJSONObject("Vehicle");
        assertEquals(VIN, vehicle.getString("VIN"));
        assertEquals("速腾", vehicle.getString("SeriesName"));

        // Tapping the history row starts a second order on its own, without the accurate-inquiry
        // button.
        click(history, 0);
        vehicle = startedOrder(main).getJSONObject("Vehicle");
        assertEquals("LFMAP22C5J0123456", vehicle.getString("VIN"));
        assertEquals("卡罗拉", vehicle.getString("SeriesName"));
    }

    @Test
    public void invalidVinIsRefusedAndUnknownVinToastedOnce() {
        MainActivity main = inquiryTab();
        EditText vinEdit = main.findViewById(R.id.vinEdit);
        // This VIN has 16 characters, so it is refused before any request is made; that is why the
        // toast is asserted at once, without waiting.
        search(vinEdit, "LFV2A21K5K301234");
        assertEquals("请输入有效VIN码", ShadowToast.getTextOfLatestToast());
        // The count is taken before the unknown 17-character VIN is searched, so the last
        // assertion proves the reply adds exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        search(vinEdit, "LFV2A21K5A3012345");
        awaitToast("未查询到该VIN码对应的车型");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void vehiclePickedByBrandSeriesAndModelOpensNewOrder() throws Exception {
        MainActivity main = inquiryTab();
        main.findViewById(R.id.manualPickBtn).performClick();
        Intent pick = awaitStarted(main);
        ChooseVehicleActivity choose = launch(pick);
        AdapterView<?> brands = choose.findViewById(R.id.brandListView);
        await(() -> brands.getCount() == 4);
        // Brand rows hold a grid (brandsGrid), so the tap goes to the first cell of the first
        // row's grid rather than to the row itself.
        clickInRow(brands, 0, R.id.brandsGrid, 0);
        AdapterView<?> series = choose.findViewById(R.id.seriesListView);
        await(() -> series.getCount() == 2);
        // Series rows use the same brandsGrid layout; this picks the second series in the first
        // row.
        clickInRow(series, 0, R.id.brandsGrid, 1);
        AdapterView<?> models = choose.findViewById(R.id.modelListView);
        await(() -> models.getCount() == 1);
        click(models, 0);
        // Results are not delivered between activities here, so the chooser's result code and
        // intent are handed to main by hand.
        shadowOf(main).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        JSONObject vehicle = startedOrder(main).getJSONObject("Vehicle");
        assertEquals("迈腾", vehicle.getString("SeriesName"));
        // A vehicle picked by brand, series and model has no VIN, so the order stores an empty
        // string.
        assertEquals("", vehicle.getString("VIN"));
    }

    @Test
    public void partsAreAddedFromCommonPartsAndSearchAndDeleted() throws Exception {
        // Status 0 makes order() skip submitting, which leaves an order that is still being
        // edited.
        JSONObject order = order(0);
        AddVehiclePartActivity add = launch(intent(AddVehiclePartActivity.class).putExtra("orderId", id(order)));
        AdapterView<?> common = add.findViewById(R.id.commonPartsGridView);
        AdapterView<?> selected = add.findViewById(R.id.selectedPartsListView);
        // The seed offers five common parts; tapping one adds it to the selected list.
        await(() -> common.getCount() == 5);
        click(common, 0);
        await(() -> selected.getCount() == 1);
        search(add.findViewById(R.id.searchEdit), "大灯");
        AdapterView<?> found = add.findViewById(R.id.searchedPartsListView);
        await(() -> found.getCount() == 2);
        click(found, 1);
        await(() -> selected.getCount() == 2);
        // The header count follows the selected list: one common part plus one search hit gives 2.
        assertEquals("已添加配件(2)", text(add, R.id.partsCountText));
        click(selected, 0);
        await(() -> selected.getCount() == 1);
        // The server's order follows the deletion, so one part remains; it is the search hit's oe,
        // 5GD941005.
        JSONArray parts = order.getJSONArray("Parts");
        assertEquals(1, parts.length());
        assertEquals("5GD941005", parts.getJSONObject(0).getString("oe"));
        add.findViewById(R.id.nextBtn).performClick();
        assertEquals(SubmitAccurateInquiryActivity.class.getName(), awaitStarted(add).getComponent().getClassName());
    }

    @Test
    public void accurateInquiryIsSavedAsDraftThenSubmittedAndQuoted() throws Exception {
        JSONObject order = order(0, "前刹车片", "机油滤清器");
        String vinPhoto = photo();
        SubmitAccurateInquiryActivity submit = launch(intent(SubmitAccurateInquiryActivity.class)
                .putExtra("orderId", id(order)).putExtra("vinImg", vinPhoto));
        ViewGroup parts = submit.findViewById(R.id.partGrid);
        // partGrid is a plain ViewGroup whose children are the part rows, so rows are reached with
        // getChildAt rather than through an adapter.
        await(() -> parts.getChildCount() == 2);
        parts.getChildAt(0).findViewById(R.id.addBtn).performClick();
        // addPart set the quantity to 1, and one tap on addBtn raises the server's copy to 2.
        await(() -> part(order, 0).optInt("quantity") == 2);
        parts.getChildAt(0).findViewById(R.id.markText).performClick();
        // Tapping the remark text opens UpdatePartRemarkActivity for that part. Saving there
        // updates the row in this screen.
        UpdatePartRemarkActivity remark = launch(awaitStarted(submit));
        await(() -> "前刹车片".equals(text(remark, R.id.partNameText)));
        ((EditText) remark.findViewById(R.id.remarkEdit)).setText("要原厂");
        remark.findViewById(R.id.saveBtn).performClick();
        await(() -> "要原厂".equals(((TextView) parts.getChildAt(0).findViewById(R.id.markText)).getText().toString()));
        // Deleting the second part leaves only 前刹车片, which has quantity 2 and the remark.
        parts.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        await(() -> order.optJSONArray("Parts").length() == 1);

        ((ViewGroup) submit.findViewById(R.id.qualityRadioGroup)).getChildAt(3).performClick();
        submit.findViewById(R.id.switchBtn).performClick();
        ((EditText) submit.findViewById(R.id.markEdit)).setText("周五前要货");
        addPicture(submit, submit.findViewById(R.id.imagesGrid));
        // Saving a draft opens the enquiry list on status 1 and sets the order to STATUS_DRAFT.
        submit.findViewById(R.id.saveDraftBtn).performClick();
        Intent drafts = awaitStarted(submit);
        assertEquals(MyEnquiryListActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals(1, drafts.getIntExtra("status", 0));
        assertEquals(InquiryActions.STATUS_DRAFT, order.getInt("Status"));

        // The reopened screen gets no vinImg extra. VinPic is still an upload URL at the end, so
        // the photo must already be stored with the draft.
        SubmitAccurateInquiryActivity again = launch(intent(SubmitAccurateInquiryActivity.class) // 继续编辑
                .putExtra("orderId", id(order)));
        ((ViewGroup) again.findViewById(R.id.qualityRadioGroup)).getChildAt(3).performClick();
        again.findViewById(R.id.switchBtn).performClick();
        // The submit must wait until the grid shows the draft's single remaining part.
        await(() -> ((ViewGroup) again.findViewById(R.id.partGrid)).getChildCount() == 1);
        again.findViewById(R.id.submitBtn).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(again, true).getComponent().getClassName());
        // After submit, the stub server's order is in STATUS_QUOTED with three quotes. The first
        // quote carries the part's quantity of 2.
        assertEquals(InquiryActions.STATUS_QUOTED, order.getInt("Status"));
        assertEquals("不限", order.getString("Quality"));
        assertEquals(1, order.getInt("OpenInvoice"));
        assertEquals("周五前要货", order.getString("Remark"));
        assertEquals(1, order.getJSONArray("Images").length());
        assertTrue(order.getString("VinPic").startsWith(server.baseUrl() + "/upload/"));
        assertEquals("要原厂", part(order, 0).getString("remark"));
        JSONArray quotes = order.getJSONArray("Quotes");
        assertEquals(3, quotes.length());
        assertEquals(2, quotes.getJSONObject(0).getInt("Quantity"));
    }

    @Test
    public void rowOfTheNextPartKeepsNoOldRemarkAndItsEmptyPictureTakesNoTap() throws Exception {
        JSONObject order = order(0, "前刹车片", "机油滤清器");
        // The remark is put straight into the server's order, so the first row is bound with it
        // when the screen loads.
        part(order, 0).put("remark", "要原厂");
        SubmitAccurateInquiryActivity submit = launch(intent(SubmitAccurateInquiryActivity.class).putExtra("orderId", id(order)));
        ViewGroup parts = submit.findViewById(R.id.partGrid);
        await(() -> parts.getChildCount() == 2);
        parts.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        await(() -> order.optJSONArray("Parts").length() == 1 && parts.getChildCount() == 1);
        AccountTest.awaitProgressClosed(); // the list loaded again
        // The row now showing 机油滤清器 must show the default 添加备注 and not the remark of the deleted
        // row before it.
        assertEquals("添加备注", ((TextView) parts.getChildAt(0).findViewById(R.id.markText)).getText().toString());
        View picture = parts.getChildAt(0).findViewById(R.id.markImgView); // a tap on the part's empty remark picture
        // getLeft and getTop are relative to the parent, so a touch at these coordinates,
        // dispatched to the parent, lands on the middle of the picture.
        float x = picture.getLeft() + picture.getWidth() / 2f, y = picture.getTop() + picture.getHeight() / 2f;
        ((View) picture.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) picture.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Click handlers run from posted messages, so the main looper is drained before checking
        // that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(submit).getNextStartedActivity());
    }

    @Test
    public void quickInquiryFromTabAndPendingDraftPopup() throws Exception {
        // A draft that exists before the tab opens makes the tab show the pending-draft dialog.
        order(InquiryActions.STATUS_DRAFT, "前刹车片");
        MainActivity main = inquiryTab();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("大众 速腾 2019款 280TSI DSG舒适型", ((TextView) alert.findViewById(R.id.vehicleText)).getText().toString());
        alert.findViewById(R.id.deleteBtn).performClick();
        awaitToast("已删除");
        // Deleting from the dialog removes the only order in the seed, leaving the list empty.
        assertEquals(0, server.state.seed.getJSONArray("inquiryOrders").length());

        // item2 switches main to the quick inquiry tab, whose views sit inside quickInquiryLy.
        main.findViewById(R.id.item2).performClick();
        View quick = main.findViewById(R.id.quickInquiryLy);
        search(quick.findViewById(R.id.searchEdit), VIN);
        AdapterView<?> vehicles = quick.findViewById(R.id.vehicleResultLy);
        await(() -> vehicles.getCount() == 1);
        click(vehicles, 0);
        AccountTest.awaitProgressClosed();
        ((ViewGroup) quick.findViewById(R.id.qualityRadioGroup)).getChildAt(0).performClick();
        ((EditText) quick.findViewById(R.id.markEdit)).setText("前杠破损");
        quick.findViewById(R.id.quickInquiryBtn).performClick();
        // A quick inquiry opens the enquiry list on status 2.
        assertEquals(2, awaitStarted(main).getIntExtra("status", 0));
        JSONObject saved = lastOrder();
        // Quick inquiries are saved with Type 2, while order() creates accurate ones with Type 1.
        assertEquals("2", saved.getString("Type"));
        assertEquals(InquiryActions.STATUS_WAITING, saved.getInt("Status"));
        assertEquals("原厂件", saved.getString("Quality"));
        // The VIN search resolved to vehicle 101, and the saved order keeps that id.
        assertEquals("101", saved.getJSONObject("Vehicle").getString("VehicleId"));
    }

    @Test
    public void quickInquiryIsRepublishedWithNewPicture() throws Exception {
        JSONObject old = InquiryActions.newOrder(server, user, "2", InquiryActions.vehicle(server, "104"))
                .put("Quality", "品牌件").put("Remark", "更换机油");
        InquiryActions.submit(server, old, InquiryActions.STATUS_WAITING);
        // Status 2 is the list where the waiting quick inquiry shows a republicBtn.
        MyEnquiryListActivity list = launch(intent(MyEnquiryListActivity.class).putExtra("status", 2));
        ViewGroup rows = list.findViewById(R.id.listView);
        await(() -> find(rows, R.id.republicBtn) != null);
        find(rows, R.id.republicBtn).performClick();
        QuickInquiryActivity quick = launch(awaitStarted(list));
        // The republished form is filled from the old order, and its remark shows in markEdit.
        await(() -> "更换机油".equals(text(quick, R.id.markEdit)));
        ((ViewGroup) quick.findViewById(R.id.qualityRadioGroup)).getChildAt(1).performClick();
        addPicture(quick, quick.findViewById(R.id.imagesGrid));
        quick.findViewById(R.id.quickInquiryBtn).performClick();
        awaitToast("询价成功");
        JSONObject saved = lastOrder();
        // Republishing appends a new order object to the seed instead of changing the old one.
        assertTrue(saved != old);
        assertEquals("104", saved.getJSONObject("Vehicle").getString("VehicleId"));
        assertEquals(1, saved.getJSONArray("Images").length());
    }

    @Test
    public void myEnquiriesInspectRepublishAndCancel() throws Exception {
        JSONObject order = order(InquiryActions.STATUS_WAITING, "前刹车片");
        // Status 3 is the list that shows the waiting accurate inquiry with its quote count.
        MyEnquiryListActivity list = launch(intent(MyEnquiryListActivity.class).putExtra("status", 3));
        ViewGroup rows = list.findViewById(R.id.listView);
        await(() -> find(rows, R.id.titleText) != null);
        assertEquals("前刹车片", ((TextView) find(rows, R.id.titleText)).getText().toString());
        // 已有3报价 matches the three quotes the stub server gives a waiting order.
        assertEquals("已有3报价", ((TextView) find(rows, R.id.supplierCountText)).getText().toString());
        find(rows, R.id.inspectBtn).performClick();
        // Inspect opens the detail by PricingOrderId, not by OrderId.
        assertEquals(order.getString("PricingOrderId"), awaitStarted(list).getStringExtra("orderId"));
        find(rows, R.id.republicBtn).performClick();
        // Republishing creates a copy in the seed, found by the orderId extra; it keeps the
        // original's part.
        JSONObject copy = order(awaitStarted(list).getStringExtra("orderId"));
        assertEquals("前刹车片", part(copy, 0).getString("stdPartName"));

        find(rows, R.id.stopBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("已删除");
        assertEquals(InquiryActions.STATUS_CLOSED, order.getInt("Status"));
        await(() -> find(rows, R.id.titleText) == null); // the tab's reload after the cancel
        // item4 shows the closed order, with expiredImg visible and no stopBtn.
        list.findViewById(R.id.item4).performClick();
        await(() -> find(rows, R.id.expiredImg) != null && find(rows, R.id.expiredImg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(rows, R.id.stopBtn).getVisibility());
    }

    @Test
    public void quotesArePickedWithQuantitiesAndTotalledOnce() throws Exception {
        JSONObject order = order(InquiryActions.STATUS_WAITING, "前刹车片", "机油滤清器");
        MyEnquiryDetailActivity detail = launch(intent(MyEnquiryDetailActivity.class)
                .putExtra("type", "1").putExtra("orderId", order.getString("PricingOrderId")));
        // The VIN text appears only once the detail has loaded, so the later taps act on filled
        // lists.
        await(() -> ("车架号：" + VIN).equals(text(detail, R.id.vinText)));
        ViewGroup list = detail.findViewById(R.id.listView);
        // Looked up inside submitLy so that the total in that bar is read.
        TextView total = detail.findViewById(R.id.submitLy).findViewById(R.id.priceText);
        detail.findViewById(R.id.item2).performClick(); // grouped by part
        // Grouped by part, one ticked quote costs ￥360.0.
        tickFoldAndOpen(list, total);
        detail.findViewById(R.id.item1).performClick(); // grouped by supplier: the picks are cleared
        // After the regrouping clears the picks, the same quote is ticked again and the total
        // returns to ￥360.0.
        View quote = tickFoldAndOpen(list, total);
        quote.findViewById(R.id.addBtn).performClick();
        // Raising the ticked quote's quantity from 1 to 2 doubles the total: 2 × 360 gives ￥720.0.
        await(() -> "￥720.0".equals(total.getText().toString()));
        detail.findViewById(R.id.submitBtn).performClick();
        Intent web = awaitStarted(detail);
        JSONObject picked = order.getJSONArray("Quotes").getJSONObject(0);
        // The web page's URL ends with the ticked quote's ReplyPricingId, and the server stores
        // the chosen quantity of 2 on that quote.
        assertTrue(web.getStringExtra(WebViewActivity.INTENT_PARAM_URL).endsWith("replyIds=" + picked.getInt("ReplyPricingId")));
        assertEquals(2, picked.getInt("Quantity"));
        assertEquals("￥720.0", total.getText().toString());
    }

    @Test
    public void foldedSupplierOpensWithOneTapAfterTheGroupingIsSwitched() throws Exception {
        JSONObject order = order(InquiryActions.STATUS_WAITING, "前刹车片", "机油滤清器");
        MyEnquiryDetailActivity detail = launch(intent(MyEnquiryDetailActivity.class)
                .putExtra("type", "1").putExtra("orderId", order.getString("PricingOrderId")));
        ViewGroup list = detail.findViewById(R.id.listView);
        await(() -> find(list, R.id.checkBtn) != null);
        // This folds the first supplier's group; the fold must outlive two regroupings.
        find(list, R.id.arrowBtn).performClick(); // the first supplier folded
        detail.findViewById(R.id.item2).performClick();
        // Grouped by part, the first row's grid shows the three quotes of 前刹车片.
        await(() -> ((AdapterView<?>) find(list, R.id.gridView)).getCount() == 3); // 前刹车片's three quotes
        detail.findViewById(R.id.item1).performClick();
        // Back in supplier grouping, the first supplier is still folded, so its grid is empty.
        await(() -> ((AdapterView<?>) find(list, R.id.gridView)).getCount() == 0);
        find(list, R.id.arrowBtn).performClick();
        // One tap unfolds it; that supplier has two quotes, one for each part.
        await(() -> ((AdapterView<?>) find(list, R.id.gridView)).getCount() == 2);
    }

    @Test
    public void vinTypedByHandFromPhotoWhenRecognitionFindsNothing() {
        MainActivity main = inquiryTab();
        main.findViewById(R.id.scanBtn1).performClick();
        Intent scan = awaitStarted(main);
        // The scan button targets the recognizer activity by class name alone.
        assertEquals("ocr.VinOcrActivity", scan.getComponent().getClassName());
        // An empty RecogResult that comes with a photo makes main start the manual input screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", "").putExtra("uploadPicPath", photo()));
        Intent manual = awaitStarted(main);
        OCRResultActivity input = launch(manual);
        ViewGroup letters = input.findViewById(R.id.inputLayout);
        // inputLayout holds one EditText per character, so the 17 characters of the VIN are typed
        // one box at a time.
        for (int i = 0; i < VIN.length(); i++) {
            ((EditText) letters.getChildAt(i)).setText(VIN.substring(i, i + 1));
        }
        input.findViewById(R.id.confirmBtn).performClick();
        shadowOf(main).receiveResult(manual, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AdapterView<?> results = main.findViewById(R.id.searchResultLy).findViewById(R.id.vehicleResultLy);
        await(() -> results.getCount() == 1);
        // The row is built fresh from the adapter, so this reads the bound VIN even if the row is
        // not yet laid out.
        assertEquals(VIN, ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.vinText)).getText());
    }

    @Test
    public void vehicleButtonsWaitForTheOrdersVehicle() {
        // Order 999 is not in the seed, so neither screen ever receives a vehicle.
        AddVehiclePartActivity add = launch(intent(AddVehiclePartActivity.class).putExtra("orderId", "999"));
        awaitToast("询价单不存在");  // no vehicle came
        add.findViewById(R.id.epcBtn).performClick();
        add.findViewById(R.id.collisionBtn).performClick();
        add.findViewById(R.id.copyBtn).performClick();
        // Clears recorded toasts, so the second 询价单不存在 must come from the detail screen.
        ShadowToast.reset();
        MyEnquiryDetailActivity detail = launch(intent(MyEnquiryDetailActivity.class).putExtra("type", "1").putExtra("orderId", "999"));
        awaitToast("询价单不存在");
        detail.findViewById(R.id.copyBtn).performClick();
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void scannedVinPhotoGoesOnlyWithTheScannedVehicle() throws Exception {
        MainActivity main = inquiryTab();
        scan(main, main.findViewById(R.id.scanBtn1));
        // A vehicle picked by hand after a scan must start its order without the scanned photo as
        // vinImg.
        main.findViewById(R.id.searchResultLy).findViewById(R.id.manualPickBtn1).performClick();
        shadowOf(main).receiveResult(awaitStarted(main), Activity.RESULT_OK, new Intent().putExtra("vehicleId", "102"));
        assertNull(awaitStarted(main).getStringExtra("vinImg"));
        AccountTest.awaitProgressClosed();
        // A second scan is discarded by going back and choosing the history vehicle; that order
        // also starts without vinImg.
        scan(main, main.findViewById(R.id.searchResultLy).findViewById(R.id.scanBtn));
        main.findViewById(R.id.searchResultLy).findViewById(R.id.backBtn).performClick();
        click(main.findViewById(R.id.historyListView), 0);
        assertNull(awaitStarted(main).getStringExtra("vinImg"));
        AccountTest.awaitProgressClosed();

        main.findViewById(R.id.item2).performClick();
        View quick = main.findViewById(R.id.quickInquiryLy);
        scan(main, quick.findViewById(R.id.scanBtn));
        AdapterView<?> vehicles = quick.findViewById(R.id.vehicleResultLy);
        await(() -> vehicles.getCount() == 1);
        click(vehicles, 0);
        AccountTest.awaitProgressClosed();
        ((ViewGroup) quick.findViewById(R.id.qualityRadioGroup)).getChildAt(0).performClick();
        quick.findViewById(R.id.quickInquiryBtn).performClick();
        awaitStarted(main);
        // Only the scanned vehicle's quick inquiry uploads the photo as VinPic.
        assertTrue(lastOrder().getString("VinPic").startsWith(server.baseUrl() + "/upload/"));
        quick.findViewById(R.id.manualPickBtn1).performClick();
        // Picking vehicle 102 by hand replaces the scanned result, and the next quick inquiry
        // stores an empty VinPic.
        shadowOf(main).receiveResult(awaitStarted(main), Activity.RESULT_OK, new Intent().putExtra("vehicleId", "102"));
        await(() -> vehicles.getCount() == 1);
        ((ViewGroup) quick.findViewById(R.id.qualityRadioGroup)).getChildAt(0).performClick();
        quick.findViewById(R.id.quickInquiryBtn).performClick();
        awaitStarted(main);
        assertEquals("102", lastOrder().getJSONObject("Vehicle").getString("VehicleId"));
        assertEquals("", lastOrder().getString("VinPic"));
    }

    @Test
    public void quickInquiryRecreatedShowsOneForm() throws Exception {
        InquiryActions.submit(server, InquiryActions.newOrder(server, user, "2", InquiryActions.vehicle(server, "104"))
                .put("Quality", "品牌件"), InquiryActions.STATUS_WAITING);
        MyEnquiryListActivity list = launch(intent(MyEnquiryListActivity.class).putExtra("status", 2));
        ViewGroup rows = list.findViewById(R.id.listView);
        await(() -> find(rows, R.id.republicBtn) != null);
        find(rows, R.id.republicBtn).performClick();
        ActivityController<QuickInquiryActivity> quick = Robolectric.buildActivity(QuickInquiryActivity.class, awaitStarted(list)).setup();
        // After recreation the fragments container must hold one form, not a restored one plus a
        // new one.
        quick.recreate();  // as a rotation does
        assertEquals(1, ((ViewGroup) quick.get().findViewById(R.id.fragments)).getChildCount());
    }

    @Test
    public void myEnquiriesLoadTheNextPage() throws Exception {
        // 21 waiting orders: one more than the first page shows.
        for (int i = 0; i < 21; i++) {
            order(InquiryActions.STATUS_WAITING, "前刹车片");
        }
        MyEnquiryListActivity list = launch(intent(MyEnquiryListActivity.class).putExtra("status", 3));
        ListView rows = list.findViewById(R.id.listView);
        // 20 orders plus the header and footer rows make 22.
        await(() -> rows.getCount() == 22);  // 20, with the list's header and footer
        await(() -> {
            // The selection is set inside the condition, so every evaluation scrolls again until
            // the second page adds the 21st order: 22 + 1 = 23.
            rows.setSelection(rows.getCount() - 2);  // scrolled to the last row, the list loads its next page
            return rows.getCount() == 23;
        });
    }

    /** Scans the VIN with a photo through the scan button. */
    private static void scan(MainActivity main, View scanBtn) {
        // The result carries the VIN as RecogResult and the picked image's path as uploadPicPath,
        // like a successful scan.
        scanBtn.performClick();
        shadowOf(main).receiveResult(awaitStarted(main), Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", VIN).putExtra("uploadPicPath", photo()));
    }

    /** Ticks the first quote, folds its group (收起) and opens it again: the quote, bound anew, stays ticked. */
    private static View tickFoldAndOpen(ViewGroup list, TextView total) {
        await(() -> find(list, R.id.checkBtn) != null);
        // The quote cell is the check box's parent, so it can later be told apart from a cell
        // bound anew.
        View quote = (View) find(list, R.id.checkBtn).getParent();
        quote.findViewById(R.id.checkBtn).performClick();
        quote.requestLayout(); // a relayout (the keyboard, a logo loading) measures the grid and binds the quote again
        // One ticked quote at quantity 1 makes the total ￥360.0.
        await(() -> "￥360.0".equals(total.getText().toString()));
        find(list, R.id.arrowBtn).performClick();
        // Two taps on the same arrow fold the group and open it again, which rebinds its cells.
        find(list, R.id.arrowBtn).performClick();
        // The wait ends only when a new cell holds the check box, so the assertion reads the
        // rebound view.
        await(() -> find(list, R.id.checkBtn) != null && find(list, R.id.checkBtn).getParent() != quote);
        View again = (View) find(list, R.id.checkBtn).getParent();
        assertTrue(((CheckBox) again.findViewById(R.id.checkBtn)).isChecked());
        return again;
    }

    private MainActivity inquiryTab() {
        // Tab 1 is the inquiry tab; setup() runs the activity through to resumed.
        return Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class).putExtra(MainActivity.INTENT_PARAM_TAB, 1))
                .setup().get();
    }

    private static Intent intent(Class<?> activity) {
        // An explicit component in the app's package, so the intent names exactly one activity.
        return new Intent().setClassName("com.valsadex.user", activity.getName());
    }

    private static void search(EditText edit, String text) {
        edit.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key after
        // the text is set.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks an item as a user's tap does (the row view comes from the adapter). */
    private static void click(AdapterView<?> list, int position) {
        // The row view is made fresh by the adapter. The item id passed is always 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void clickInRow(AdapterView<?> list, int row, int gridId, int position) {
        // Builds the row's view from the adapter and taps a cell of the grid inside it, so the
        // grid is bound to that row's data.
        click(list.getAdapter().getView(row, null, list).findViewById(gridId), position);
    }

    /** The first view with the id among the list's rows on screen. */
    private static View find(ViewGroup list, int id) {
        // Only children attached to the list are searched, so rows scrolled off screen are never
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void addPicture(Activity host, AbsListView grid) {
        // Cell 0 is taken as the add-picture cell; a null view is passed because only the position
        // is used.
        grid.performItemClick(null, 0, 0);
        shadowOf(host).receiveResult(awaitStarted(host), Activity.RESULT_OK, AccountTest.pickedImage());
        // The picked picture plus the add cell make two items, and both must be laid out as
        // children.
        await(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
        // 80dp in pixels: at a density of 2.0 this is 160, which each cell's height must equal.
        int cell = Math.round(80 * host.getResources().getDisplayMetrics().density);  // the item's own height
        assertEquals(cell, grid.getChildAt(0).getHeight());
        assertEquals(cell, grid.getChildAt(1).getHeight());
    }

    private static String photo() {
        // The first selected path from the image-picker result that AccountTest builds.
        return AccountTest.pickedImage().getStringArrayListExtra("extra_result_selection_path").get(0);
    }

    /** An order of the seeded user for the Sagitar (VIN), with parts, saved in the given status. */
    private JSONObject order(int status, String... parts) throws Exception {
        // Type 1 with vehicle 101 and the VIN: an accurate inquiry for the seeded user.
        JSONObject order = InquiryActions.newOrder(server, user, "1", InquiryActions.vehicle(server, "101").put("VIN", VIN));
        for (String part : parts) {
            // Each part is added with quantity 1.
            InquiryActions.addPart(server, order, part, 1);
        }
        // Status 0 leaves the order unsubmitted. Any other status submits it with Quality 不限.
        if (status > 0) {
            InquiryActions.submit(server, order.put("Quality", "不限"), status);
        }
        return order;
    }

    private JSONObject startedOrder(Activity activity) throws Exception {
        Intent started = awaitStarted(activity);
        assertEquals(AddVehiclePartActivity.class.getName(), started.getComponent().getClassName());
        return order(started.getStringExtra("orderId"));
    }

    private JSONObject order(String orderId) throws Exception {
        // A linear search of the seed by the string form of OrderId; a missing id fails the test
        // with AssertionError.
        JSONArray all = server.state.seed.getJSONArray("inquiryOrders");
        for (int i = 0; i < all.length(); i++) {
            if (id(all.getJSONObject(i)).equals(orderId)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray all = server.state.seed.getJSONArray("inquiryOrders");
        // The order appended most recently. On an empty array, getJSONObject(-1) throws
        // JSONException.
        return all.getJSONObject(all.length() - 1);
    }

    private static String id(JSONObject order) {
        // optInt yields 0 when OrderId is missing, so such an order's id is "0".
        return String.valueOf(order.optInt("OrderId"));
    }

    private static JSONObject part(JSONObject order, int index) {
        // The opt calls return null instead of throwing when Parts or the index is missing.
        return order.optJSONArray("Parts").optJSONObject(index);
    }
}
