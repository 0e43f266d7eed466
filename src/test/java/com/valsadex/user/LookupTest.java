/*
 * Robolectric tests cover the look-up screens: EPC search and diagrams, collision parts, OE search
 * and part detail, and the VIN decoder. Each test runs against a fresh stub server with the seeded
 * user logged in. Every screen is started through open(), which passes its intent through a Parcel
 * and keeps the controller so tearDown can end the screen. Results between screens are handed over
 * with receiveResult, and assertions read the views and the orders, history and searches in
 * server.state.seed. The static helpers tap rows as a user would and read texts from views the
 * adapter builds fresh.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.server.InquiryActions;
import com.valsadex.server.StubServer;
import com.valsadex.user.adapter.VinListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** EPC, collision, OE and VIN look-ups and the part detail. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    /**
     * The VIN the seed resolves to vehicle 101; newOrder attaches it to the order's vehicle.
     */
    private static final String VIN = "LFV2A21K5K3012345";
    private StubServer server;
    private JSONObject user;
    /**
     * The controllers of every screen open() starts, kept so that tearDown can destroy them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        user = Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        server.stop();
        // screens left open would still take the EventBus refreshes of the next test
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy, in the order the lifecycle requires.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void epcSearchByHistoryTypedVinOrBrandLetter() {
        EPCSearchActivity search = open(intent(EPCSearchActivity.class));
        AdapterView<?> history = search.findViewById(R.id.listView);
        await(() -> history.getCount() == 1);
        // A history row's title is the VIN, two spaces, then the vehicle's name.
        assertEquals("LFMAP22C5J0123456  丰田 卡罗拉 2018款 1.2T CVT GL", rowText(history, 0, R.id.titleText));
        click(history, 0);
        Intent result = awaitStarted(search);
        assertEquals(EPCSearchResultActivity.class.getName(), result.getComponent().getClassName());
        // The history vehicle is 104. A tapped row opens the result screen with its vehicleId.
        assertEquals("104", result.getStringExtra("vehicleId"));

        search.findViewById(R.id.cameraBtn).performClick();
        // A recognized VIN opens the results for vehicle 101 and passes the VIN along.
        shadowOf(search).receiveResult(awaitStarted(search), Activity.RESULT_OK, new Intent().putExtra("RecogResult", VIN));
        result = awaitStarted(search);
        assertEquals("101", result.getStringExtra("vehicleId"));
        assertEquals(VIN, result.getStringExtra("vin"));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("LFMAP22C5J0123456");
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals("LFMAP22C5J0123456", awaitStarted(search).getStringExtra("vin"));

        search.findViewById(R.id.clearBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdapterView<?> brands = search.findViewById(R.id.brandListView);
        // Once history is cleared, the brand list is the one checked, with three brands.
        await(() -> brands.getCount() == 3);
        AdapterView<?> letterList = search.findViewById(R.id.letterListView);
        // Letter 1 scrolls or filters the brands so the first shows D; letter 0 brings back B.
        click(letterList, 1);
        await(() -> "D".equals(text(brands.getChildAt(0), R.id.titleText)));
        click(letterList, 0);
        await(() -> "B".equals(text(brands.getChildAt(0), R.id.titleText)));

        search.findViewById(R.id.manualPickBtn).performClick();
        Intent pick = awaitStarted(search);
        assertEquals(ChooseVehicleActivity.class.getName(), pick.getComponent().getClassName());
        // The result code is 0, the value of RESULT_CANCELED, yet the vehicleId extra still opens
        // results for 102, with no vin.
        shadowOf(search).receiveResult(pick, 0, new Intent().putExtra(ChooseVehicleActivity.RESULT_VEHICLE_ID, "102"));
        result = awaitStarted(search);
        assertEquals("102", result.getStringExtra("vehicleId"));
        assertNull(result.getStringExtra("vin"));
    }

    @Test
    public void epcGroupDiagramPartsGoIntoOrderAndOnToInquiry() throws Exception {
        JSONObject order = newOrder();
        EPCSearchResultActivity result = open(intent(EPCSearchResultActivity.class).putExtra("orderId", id(order))
                .putExtra("vehicleId", "101").putExtra("vin", VIN));
        await(() -> "速腾 2019款 280TSI DSG舒适型".equals(text(result, R.id.titleText)));
        result.findViewById(R.id.setBtn).performClick();
        // setBtn starts a screen that gets the VIN.
        assertEquals(VIN, awaitStarted(result).getStringExtra("vin"));
        AdapterView<?> groups = result.findViewById(R.id.groupListView);
        await(() -> groups.getCount() == 3);
        // Tapping the third group expands it and shows a childrenGrid inside its row.
        click(groups, 2);
        await(() -> find(groups, R.id.childrenGrid) != null);
        click((AdapterView<?>) find(groups, R.id.childrenGrid), 0);
        AdapterView<?> diagrams = result.findViewById(R.id.imagesGrid);
        await(() -> diagrams.getCount() == 2);
        assertEquals("发动机盖", rowText(diagrams, 1, R.id.nameText));
        click(diagrams, 0);

        // Tapping the first diagram opens its parts list for the same order.
        EPCAddVehiclePartActivity add = open(awaitStarted(result));
        AdapterView<?> parts = add.findViewById(R.id.listView);
        await(() -> parts.getCount() == 2);
        assertEquals("5GD807221", rowText(parts, 0, R.id.oeText));
        row(parts, 0).findViewById(R.id.checkBox).performClick();
        // Checking a part adds it to the server's order, and the badge counts it.
        await(() -> ((Checkable) row(parts, 0).findViewById(R.id.checkBox)).isChecked());
        assertEquals("前保险杠", part(order, 0).getString("stdPartName"));
        TextView badge = add.findViewById(R.id.badgeView);
        await(() -> "1".contentEquals(badge.getText()));
        row(parts, 0).findViewById(R.id.checkBox).performClick();
        await(() -> "0".contentEquals(badge.getText()));
        // Unchecking removes the part from the server's order, and the badge returns to 0.
        assertEquals(0, order.getJSONArray("Parts").length());
        row(parts, 1).findViewById(R.id.checkBox).performClick();
        await(() -> "1".contentEquals(badge.getText()));
        add.findViewById(R.id.inquiryBtn).performClick();
        assertEquals(SubmitAccurateInquiryActivity.class.getName(), awaitStarted(add).getComponent().getClassName());
        add.findViewById(R.id.scaleBtn).performClick();
        // scaleBtn opens the diagram's full image by its URL.
        assertEquals(server.imageUrl("epc_bumper_front"), awaitStarted(add).getStringExtra("url"));
        // Opening the results recorded the VIN as the first look-up history entry.
        assertEquals(VIN, server.state.seed.getJSONArray("lookupHistory").getJSONObject(0).getString("VIN"));

        // Choosing another group replaces the child grid, and its child shows a single diagram.
        click(groups, 1);
        await(() -> "前轮制动器".equals(rowText((AdapterView<?>) find(groups, R.id.childrenGrid), 0, R.id.nameText)));
        click((AdapterView<?>) find(groups, R.id.childrenGrid), 0);
        await(() -> diagrams.getChildCount() == 1 && "前轮制动器".equals(text(diagrams.getChildAt(0), R.id.nameText)));
    }

    @Test
    public void collisionPositionAndLevelGivePartsThatArePublished() throws Exception {
        EPCSearchActivity search = open(intent(EPCSearchActivity.class).putExtra("isCollision", true));
        AdapterView<?> history = search.findViewById(R.id.listView);
        await(() -> history.getCount() == 1);
        ((EditText) search.findViewById(R.id.searchEdit)).setText(VIN);
        search.findViewById(R.id.searchBtn).performClick();
        // The typed VIN starts a screen that the test drops; the flow continues from the history
        // row.
        awaitStarted(search);
        click(history, 0);
        Intent started = awaitStarted(search);
        JSONArray orders = server.state.seed.getJSONArray("inquiryOrders");
        // The history row made a new order at the end of the seed, and its vehicle has an empty
        // VIN.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("", order.getJSONObject("Vehicle").getString("VIN"));
        CollisionPartSelectActivity select = open(started);
        select.findViewById(R.id.inspectBtn).performClick();
        // Inspecting before any position is chosen only shows this toast.
        assertEquals("请选择碰撞部位", ShadowToast.getTextOfLatestToast());
        // Checking a position opens the level dialog; the chosen level is handed back as its
        // result.
        box(select, "右前").performClick();
        Intent levelPick = awaitStarted(select);
        CollidingLevelDialogActivity level = open(levelPick);
        level.findViewById(R.id.level2).performClick();
        shadowOf(select).receiveResult(levelPick, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
        select.findViewById(R.id.inspectBtn).performClick();

        CollisionAddVehiclePartActivity add = open(awaitStarted(select));
        AdapterView<?> parts = add.findViewById(R.id.listView);
        // The right-front position at level 2 gives two parts, 右前翼子板 first.
        await(() -> parts.getCount() == 2);
        assertEquals("右前翼子板", rowText(parts, 0, R.id.nameText));
        assertEquals("前保险杠", rowText(parts, 1, R.id.nameText));
        row(parts, 0).findViewById(R.id.checkBox).performClick();
        // Checking a part adds it to the order straight away.
        await(() -> order.optJSONArray("Parts").length() == 1);
        row(parts, 1).findViewById(R.id.checkBox).performClick();
        await(() -> "2".equals(text(add, R.id.badgeView)));
        add.findViewById(R.id.cartBtn).performClick();
        // The cart lists the order's parts; unchecking its second row removes that part and the
        // badge drops to 1.
        row((AdapterView<?>) add.findViewById(R.id.cartBar).findViewById(R.id.listView), 1).findViewById(R.id.checkBox).performClick();
        await(() -> "1".equals(text(add, R.id.badgeView)));

        add.findViewById(R.id.inquiryBtn).performClick();
        Intent next = awaitStarted(add);
        assertEquals(SubmitAccurateInquiryActivity.class.getName(), next.getComponent().getClassName());
        SubmitAccurateInquiryActivity submit = open(next);
        ViewGroup list = submit.findViewById(R.id.partGrid);
        await(() -> list.getChildCount() == 1);
        ((ViewGroup) submit.findViewById(R.id.qualityRadioGroup)).getChildAt(3).performClick();
        submit.findViewById(R.id.submitBtn).performClick();
        // After submit, the order holds only 右前翼子板 and is in STATUS_WAITING.
        assertEquals(MainActivity.class.getName(), awaitStarted(submit, true).getComponent().getClassName());
        assertEquals("右前翼子板", part(order, 0).getString("stdPartName"));
        assertEquals(InquiryActions.STATUS_WAITING, order.getInt("Status"));
    }

    @Test
    public void collisionBoxLeftWithoutLevelIsUnchecked() {
        CollisionPartSelectActivity select = open(intent(CollisionPartSelectActivity.class).putExtra("orderId", "1"));
        box(select, "右前").performClick();
        // A cancelled level dialog returns no data, and the position must be unchecked again.
        shadowOf(select).receiveResult(awaitStarted(select), Activity.RESULT_CANCELED, null);  // the level dialog cancelled
        assertFalse(box(select, "右前").isChecked());
        select.findViewById(R.id.inspectBtn).performClick();
        // With no position left, inspecting shows the same toast as before any choice.
        assertEquals("请选择碰撞部位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oeSearchHistoryResultsAndDetailForChosenVehicle() throws Exception {
        OESearchActivity search = open(intent(OESearchActivity.class));
        AdapterView<?> history = search.findViewById(R.id.listView);
        await(() -> history.getCount() == 1);
        // An OE history row shows the number, two spaces, then the part name.
        assertEquals("04E115561H  机油滤清器", rowText(history, 0, R.id.titleText));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("5QD698151");
        search.findViewById(R.id.searchBtn).performClick();
        OESearchResultActivity result = open(awaitStarted(search));
        VehiclePartDetailActivity detail = oeDetail(result, 0);
        await(() -> "4S店参考价：¥420.00".equals(text(detail, R.id.priceText)));
        assertEquals("2019款 280TSI DSG舒适型", text(detail, R.id.vehicleText));
        // The search was recorded on the server under Oe.
        assertEquals("5QD698151", server.state.seed.getJSONArray("oeSearches").getJSONObject(0).getString("Oe"));

        search.findViewById(R.id.clearBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> history.getCount() == 0);
        // Once the history list is empty, its whole section is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.historyLy).getVisibility());
    }

    @Test
    public void partDetailInOrderShowsPricesAndPictureAndAddsRemovesPart() throws Exception {
        JSONObject order = newOrder();
        // The colliding parts extra maps a position to a level; this one gives a single part.
        HashMap<String, String> hit = new HashMap<>();
        hit.put("front", "light");
        CollisionAddVehiclePartActivity add = open(intent(CollisionAddVehiclePartActivity.class)
                .putExtra("collidingParts", hit).putExtra("orderId", id(order)));
        AdapterView<?> parts = add.findViewById(R.id.listView);
        await(() -> parts.getCount() == 1);
        // Tapping the part's name opens its detail screen for the same order.
        row(parts, 0).findViewById(R.id.nameText).performClick();
        VehiclePartDetailActivity detail = open(awaitStarted(add));
        await(() -> "4S店参考价：¥1150.00".equals(text(detail, R.id.priceText)));
        assertEquals("¥989.00", text(detail, R.id.priceText1));
        assertEquals("位置号：1", text(detail, R.id.orderNoText));
        // The copy button puts the part's oe number into the clipboard.
        detail.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5GD807221", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ImageView picture = detail.findViewById(R.id.brandImgView);
        CheckedTextView check = detail.findViewById(R.id.checkBox);
        // The test waits for the picture, so the later check proves that toggling the part keeps
        // it.
        await(() -> picture.getDrawable() != null);
        check.performClick();
        await(() -> check.isChecked());
        assertEquals("前保险杠", part(order, 0).getString("stdPartName"));
        assertNotNull(picture.getDrawable());
        check.performClick();
        await(() -> !check.isChecked());
        // Unchecking removes the part, so the order is left with no parts.
        assertEquals(0, order.getJSONArray("Parts").length());
        detail.findViewById(R.id.scaleBtn).performClick();
        assertEquals(server.imageUrl("part_bumper_front"), awaitStarted(detail).getStringExtra("url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oePartDetailShowsBrandSwitchesVehicleAndSavesScreenshot() {
        OESearchResultActivity result = open(intent(OESearchResultActivity.class).putExtra("oe", "5QD698151"));
        VehiclePartDetailActivity detail = oeDetail(result, 0);
        await(() -> "4S店参考价：¥420.00".equals(text(detail, R.id.priceText)));
        assertEquals("大众", text(detail, R.id.brandText));
        ImageView brand = detail.findViewById(R.id.brandImgView);
        await(() -> brand.getDrawable() != null);
        detail.findViewById(R.id.screenshotBtn).performClick();
        ImageView shot = detail.findViewById(R.id.shareImgView);
        // The first screenshot is kept so that it can be compared with one taken after the vehicle
        // changes.
        Bitmap first = ((BitmapDrawable) shot.getDrawable()).getBitmap();
        detail.findViewById(R.id.countText).performClick();
        Intent pick = awaitStarted(detail);
        OEVehiclesDialogActivity vehicles = open(pick);
        // The second vehicle the part fits; its reference price is ¥430.00 instead of ¥420.00.
        click(vehicles.findViewById(R.id.listView), 1);
        shadowOf(detail).receiveResult(pick, shadowOf(vehicles).getResultCode(), shadowOf(vehicles).getResultIntent());
        await(() -> "4S店参考价：¥430.00".equals(text(detail, R.id.priceText)));

        detail.findViewById(R.id.screenshotBtn).performClick();
        // A changed price must give different screenshot pixels.
        assertFalse(first.sameAs(((BitmapDrawable) shot.getDrawable()).getBitmap()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.shareLy).getVisibility());
        detail.findViewById(R.id.saveBtn).performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.shareBtn).performClick();
        // Share passes the saved image's path, and the file exists on disk.
        assertTrue(new File(awaitStarted(detail).getStringExtra("image")).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vinDecoderListsAttributesAndScreenshotsEachSearch() throws Exception {
        VinSearchActivity decoder = open(intent(VinSearchActivity.class));
        AdapterView<?> list = decoder.findViewById(R.id.listView);
        searchVin(decoder, VIN);
        // The decoded VIN fills 14 attribute rows: row 0 holds the VIN, row 2 the series and row
        // 12 the gearbox.
        await(() -> list.getChildCount() == 14 && "速腾".equals(text(list.getChildAt(2), R.id.valueText)));
        assertEquals(VIN, text(list.getChildAt(0), R.id.valueText));
        assertEquals("7挡双离合", text(list.getChildAt(12), R.id.valueText));
        list.getChildAt(0).findViewById(R.id.copyBtn).performClick();
        awaitToast("复制成功");
        boolean[] shared = new boolean[1];
        ((VinListAdapter) list.getAdapter()).setOnClickListener(() -> shared[0] = true);
        list.getChildAt(0).findViewById(R.id.shareBtn).performClick();
        assertTrue(shared[0]);  // the row's 分享 reaches the screen's share callback
        decoder.findViewById(R.id.screenshotBtn).performClick();
        ImageView shot = decoder.findViewById(R.id.shareImgView);
        View overlay = (View) shot.getParent(); // the rows have their own shareLy and shareBtn
        Bitmap first = ((BitmapDrawable) shot.getDrawable()).getBitmap();
        overlay.findViewById(R.id.saveBtn).performClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // Saving writes the screenshot under BigPictureActivity.imagePath, named screeshot, the
        // VIN and .jpg.
        assertTrue(new File(BigPictureActivity.imagePath, "screeshot" + VIN + ".jpg").exists());
        overlay.findViewById(R.id.closeBtn).performClick();

        searchVin(decoder, "LFMAP22C5J0123456");
        // A second search rebinds the rows; row 2 now shows 卡罗拉.
        await(() -> "卡罗拉".equals(text(list.getChildAt(2), R.id.valueText)));
        decoder.findViewById(R.id.screenshotBtn).performClick();
        assertFalse(first.sameAs(((BitmapDrawable) shot.getDrawable()).getBitmap()));
        overlay.findViewById(R.id.shareBtn).performClick();
        // The overlay's share button opens ShareDialogActivity.
        assertEquals(ShareDialogActivity.class.getName(), awaitStarted(decoder).getComponent().getClassName());
    }

    @Test
    public void vinOfWrongLengthIsRefused() {
        VinSearchActivity decoder = open(intent(VinSearchActivity.class));
        // Sixteen characters typed by hand are refused with 请输入有效VIN码.
        searchVin(decoder, "LFV2A21K5K301234");
        assertEquals("请输入有效VIN码", ShadowToast.getTextOfLatestToast());
        decoder.findViewById(R.id.cameraBtn).performClick();
        shadowOf(decoder).receiveResult(awaitStarted(decoder), Activity.RESULT_OK,
                new Intent().putExtra("RecogResult", "LFV2A21K5K301234"));
        // A 16-character recognized VIN gives its own toast and never fills the list.
        awaitToast("VIN码格式不正确");
        assertEquals(0, ((AdapterView<?>) decoder.findViewById(R.id.listView)).getCount());
        decoder.findViewById(R.id.cameraBtn).performClick();
        shadowOf(decoder).receiveResult(awaitStarted(decoder), Activity.RESULT_OK, new Intent().putExtra("RecogResult", ""));
        // An empty recognition opens the manual input screen, where a single letter is refused.
        OCRResultActivity input = open(awaitStarted(decoder));
        ((EditText) ((ViewGroup) input.findViewById(R.id.inputLayout)).getChildAt(0)).setText("L");
        input.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入有效VIN码", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the detail of the first part in the OE results for one of the vehicles it fits. */
    private VehiclePartDetailActivity oeDetail(OESearchResultActivity result, int vehicle) {
        AdapterView<?> list = result.findViewById(R.id.listView);
        // The OE results list has three adapter positions; the part checked is at position 1.
        await(() -> list.getCount() == 3);
        View row = row(list, 1);
        assertEquals("前轮制动摩擦片", text(row, R.id.nameText));
        assertEquals("4S店价：¥420.00", text(row, R.id.priceText));
        // detailBtn first opens a chooser of the vehicles the part fits. The pick is handed back,
        // and then the detail starts.
        row.findViewById(R.id.detailBtn).performClick();
        Intent pick = awaitStarted(result);
        OEVehiclesDialogActivity dialog = open(pick);
        click(dialog.findViewById(R.id.listView), vehicle);
        shadowOf(result).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return open(awaitStarted(result));
    }

    private static void searchVin(VinSearchActivity decoder, String vin) {
        ((EditText) decoder.findViewById(R.id.vinEdit)).setText(vin);
        decoder.findViewById(R.id.confirmBtn).performClick();
    }

    private static CheckedTextView box(Activity select, String name) {
        // The five collision check boxes are searched by their label; a label that none of them
        // shows fails the test.
        int[] ids = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
        for (int id : ids) {
            CheckedTextView box = select.findViewById(id);
            if (name.equals(box.getText().toString())) {
                return box;
            }
        }
        throw new AssertionError("no box " + name);
    }

    /** A new order of the seeded user for the Sagitar with its VIN. */
    private JSONObject newOrder() throws Exception {
        // Type 1 with vehicle 101 and the VIN, left unsubmitted.
        return InquiryActions.newOrder(server, user, "1", InquiryActions.vehicle(server, "101").put("VIN", VIN));
    }

    private static String id(JSONObject order) {
        // optInt yields 0 when OrderId is missing, so such an order's id is "0".
        return String.valueOf(order.optInt("OrderId"));
    }

    private static JSONObject part(JSONObject order, int index) {
        // The opt calls return null instead of throwing when Parts or the index is missing.
        return order.optJSONArray("Parts").optJSONObject(index);
    }

    /** Starts the screen with the intent passed through a parcel, as the system does; destroyed after the test. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        // The intent is written to a Parcel and read back, so the screen receives a copy rebuilt
        // from bytes rather than the test's own Intent object.
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Reading must start from the beginning of what was written.
            parcel.setDataPosition(0);
            ActivityController<T> screen = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), Intent.CREATOR.createFromParcel(parcel)).setup();
            // Kept so that tearDown destroys the screen after the test.
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            // The component's class name must name an activity class on the test classpath.
            throw new IllegalStateException(e);
        } finally {
            // The parcel is recycled whether or not the build succeeds.
            parcel.recycle();
        }
    }

    static Intent intent(Class<?> activity) {
        // An explicit component in the app's package, so the intent names exactly one activity.
        return new Intent().setClassName("com.valsadex.user", activity.getName());
    }

    /** Taps a row as a user does (the row view comes from the adapter). */
    static void click(AdapterView<?> list, int position) {
        // The row view is made fresh by the adapter. The item id passed is always 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    static View row(AdapterView<?> list, int position) {
        // A fresh view from the adapter, so it shows the current data even for rows not laid out
        // on screen.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    static String rowText(AdapterView<?> list, int position, int id) {
        // Reads the text of one view inside a fresh row from the adapter.
        return text(row(list, position), id);
    }

    static String text(Activity activity, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view with the id among the list's rows on screen. */
    static View find(ViewGroup list, int id) {
        // Only children attached to the list are searched, so rows scrolled off screen are never
        // found and null is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
