/*
 * Drives the second-hand listings screen, its brand and region filter dialog, and the three
 * publishing tabs of ReleaseCarInfoMainActivity under Robolectric, against a StubServer that is
 * started and logged into before each test and stopped after it. Assertions read both what the
 * screens show and the server's seed JSON: the "secondHandCars" array is where a publish lands and
 * how listings are counted. The helpers fill and publish are used in that order on one tab. fill
 * picks a cover, types the shared fields and reads back the SMS code the server sent; publish
 * confirms the dialog and returns the newly appended listing.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsadex.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Second-hand cars and parts: the listings, their filter, publishing a part, an accident car, a car. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandCarTest {

    /**
     * Typed into every form's phone field; fill also asks the server state for the code sent to
     * this same number, so the two uses must match.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and seed, so listings published or refused in one test are
        // not seen by another.
        server = Harness.startServer();
        Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listingsAreFilteredByBrandsAndRegionsPickedInTheFilter() {
        SecondCarsActivity cars = Robolectric.buildActivity(SecondCarsActivity.class).setup().get();
        ListView list = cars.findViewById(R.id.listView);
        // await polls until the asynchronous load has filled the adapter with the three seeded
        // listings, in this order.
        await(() -> names(list).equals(Arrays.asList("雅阁左前门总成", "卡罗拉 前部碰撞", "2019款速腾 一手车况")));
        assertEquals("电议", row(list, 1, R.id.priceText));
        assertEquals("2018-09上牌 / 6.2万公里", row(list, 1, R.id.carInfoText));

        cars.findViewById(R.id.filterBtn).performClick();
        // Robolectric records started intents instead of launching them, so the dialog is launched
        // by hand from the captured intent.
        Intent filter = awaitStarted(cars);
        SecondHandCarsFilterDialogActivity dialog = Harness.launch(filter);
        AdapterView<?> brands = dialog.findViewById(R.id.brandGrid);
        AdapterView<?> regions = dialog.findViewById(R.id.regionGrid);
        // Both grids fill asynchronously; tapping before each holds three cells would address
        // missing positions.
        await(() -> brands.getCount() == 3 && regions.getCount() == 3);
        tap(brands, 0); // 大众
        tap(brands, 2); // 本田
        tap(regions, 0); // 广州
        dialog.findViewById(R.id.confirmBtn).performClick();
        // Results are not delivered between activities here, so the dialog's result code and
        // intent are handed back to the list against the same intent it started.
        shadowOf(cars).receiveResult(filter, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Picking two brands and one region leaves two of the three listings, in their original
        // order.
        await(() -> names(list).equals(Arrays.asList("雅阁左前门总成", "2019款速腾 一手车况")));
    }

    @Test
    public void filterKeepsBrandTapsOverEarlierPicks() {
        // Opened with brand id "2" already picked, as a list would pass an earlier choice.
        Intent intent = new Intent().setClassName("com.valsadex.user", SecondHandCarsFilterDialogActivity.class.getName())
                .putStringArrayListExtra("brandIds", new ArrayList<>(Arrays.asList("2")));
        SecondHandCarsFilterDialogActivity dialog = Harness.launch(intent);
        AdapterView<?> brands = dialog.findViewById(R.id.brandGrid);
        await(() -> brands.getCount() == 3);
        // Going by the notes, cell 1 is the preselected id "2" and cell 2 is id "3": a tap toggles
        // a pick rather than adding to it, so the result holds only "3".
        tap(brands, 1); // 丰田 off
        tap(brands, 2); // 本田 on
        dialog.findViewById(R.id.confirmBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(Arrays.asList("3"), shadowOf(dialog).getResultIntent().getStringArrayListExtra("brandIds"));
    }

    @Test
    public void partIsPublishedWithChosenVehicleAndPicturesAndThenListed() throws Exception {
        // Kept as a controller so the list can be stopped during publishing and restarted
        // afterwards to load again.
        ActivityController<SecondCarsActivity> cars = Robolectric.buildActivity(SecondCarsActivity.class).setup();
        ListView list = cars.get().findViewById(R.id.listView);
        await(() -> names(list).size() == 3);
        cars.get().findViewById(R.id.releaseBtn).performClick();
        ReleaseCarInfoMainActivity host = Harness.launch(awaitStarted(cars.get()));
        cars.pause().stop();
        View tab = tab(host, 0);
        tab.findViewById(R.id.chooseBtn).performClick();
        Intent choose = awaitStarted(host);
        assertEquals(ChooseVehicleActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser's result gives vehicle "105" and brand "3"; the tab fills both fields with
        // names asynchronously, which the await waits for.
        shadowOf(host).receiveResult(choose, 0, new Intent().putExtra("vehicleId", "105").putExtra("brandId", "3"));
        await(() -> "2019款 260TURBO 精英版".equals(text(tab, R.id.vehicleEdit)));
        assertEquals("本田", text(tab, R.id.brandEdit));
        AdapterView<?> pictures = tab.findViewById(R.id.imagesGrid);
        // Cell 0 starts an image pick; after one picked image the grid counts 2 while the
        // published Images array holds 1.
        pictures.performItemClick(null, 0, 0);
        shadowOf(host).receiveResult(awaitStarted(host), Activity.RESULT_OK, AccountTest.pickedImage());
        await(() -> pictures.getCount() == 2);
        // The vehicle field is already filled from the chooser, so fill keeps the chosen brand and
        // vehicle.
        fill(host, tab, "雅阁右前大灯", "无破损", "650", true);

        JSONObject part = publish(host, tab, "确认发布当前拆车件吗？", "拆车件已发布");
        // Type follows the tab: index 0 gives 1 here, index 1 gives 2 and index 2 gives 3 in the
        // next test.
        assertEquals(1, part.getInt("Type"));
        assertEquals("105", part.getString("VehicleId"));
        assertEquals("3", part.getString("BrandId"));
        // The price typed as the text "650" is stored as the number 650.0.
        assertEquals(650.0, part.getDouble("Price"), 0);
        assertEquals(1, part.getJSONArray("Images").length());

        // Restarting the list makes it load again; the new part comes first of four, its price
        // shown as "¥650".
        cars.restart();
        await(() -> names(list).size() == 4 && names(list).get(0).equals("雅阁右前大灯"));
        assertEquals("¥650", row(list, 0, R.id.priceText));
    }

    @Test
    public void accidentCarAndSecondHandCarArePublishedWithTheirFields() throws Exception {
        ReleaseCarInfoMainActivity host = Robolectric.buildActivity(ReleaseCarInfoMainActivity.class).setup().get();
        View accident = tab(host, 1);
        // An empty price makes fill tick the negotiable box, which the stored IsNegotiable true
        // reflects.
        fill(host, accident, "迈腾 追尾", "后部受损", "", true);
        ((EditText) accident.findViewById(R.id.mileageEdit)).setText("4.5");
        ((EditText) accident.findViewById(R.id.listingDateEdit)).setText("2020-03");
        // Damage text is still empty, so release is refused with a toast before any confirmation.
        accident.findViewById(R.id.releaseBtn).performClick();
        awaitToast("请输入损伤描述");
        ((EditText) accident.findViewById(R.id.damageEdit)).setText("后保险杠及尾门");
        JSONObject car = publish(host, accident, "确认发布当前事故车吗？", "事故车已发布");
        assertEquals(2, car.getInt("Type"));
        assertTrue(car.getBoolean("IsNegotiable"));
        assertEquals("后保险杠及尾门", car.getString("Damage"));
        assertEquals(4.5, car.getDouble("Mileage"), 0);

        // A fresh host is built because publish has just checked that the previous one is
        // finishing.
        host = Robolectric.buildActivity(ReleaseCarInfoMainActivity.class).setup().get();
        View secondHand = tab(host, 2);
        // The second-hand tab has no damage field at all.
        assertEquals(null, secondHand.findViewById(R.id.damageEdit));
        fill(host, secondHand, "帕萨特 精英版", "车况良好", "120000", true);
        ((EditText) secondHand.findViewById(R.id.mileageEdit)).setText("2");
        ((EditText) secondHand.findViewById(R.id.listingDateEdit)).setText("2019-08");
        car = publish(host, secondHand, "确认发布当前二手车吗？", "二手车已发布");
        assertEquals(3, car.getInt("Type"));
        assertEquals("2019-08", car.getString("ListingDate"));
    }

    @Test
    public void publishingWithoutSmsCodeIsRefused() throws Exception {
        ReleaseCarInfoMainActivity host = Robolectric.buildActivity(ReleaseCarInfoMainActivity.class).setup().get();
        View tab = tab(host, 0);
        // With sendCode false no code is typed, so the release below is refused before the
        // confirmation dialog.
        fill(host, tab, "雅阁右前大灯", "无破损", "650", false);
        tab.findViewById(R.id.releaseBtn).performClick();
        awaitToast("请输入验证码");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no confirmation asked

        ((EditText) tab.findViewById(R.id.codeEdit)).setText("123456");
        tab.findViewById(R.id.releaseBtn).performClick();
        // A code that is present but wrong gets past the form and the confirmation; the server
        // refuses it, the host stays open, and the seed keeps its 3 listings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("验证码错误");
        assertFalse(host.isFinishing());
        assertEquals(3, cars().length());
    }

    /** Shows the host's tab (0 part, 1 accident car, 2 second-hand car) and returns its view. */
    private static View tab(ReleaseCarInfoMainActivity host, int index) {
        // Clicking a RadioGroup child switches the fragment; idling the main looper lets that
        // transaction commit before the lookup. Tags run "tab1" to "tab3", one above the index.
        RadioGroup tabs = host.findViewById(R.id.topTapBar);
        tabs.getChildAt(index).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentByTag("tab" + (index + 1)).getView();
    }

    /**
     * Fills the common fields: a cover picture, name, typed brand and vehicle unless chosen,
     * description, price (empty: negotiable), the phone and, if sendCode, the SMS code it is sent.
     */
    private void fill(Activity host, View tab, String name, String description, String price, boolean sendCode) {
        // The cover goes through the same intent-and-result route; publish later checks that the
        // stored Logo is under the server's /upload/ path.
        tab.findViewById(R.id.iconImgView).performClick();
        shadowOf(host).receiveResult(awaitStarted(host), Activity.RESULT_OK, AccountTest.pickedImage());
        AccountTest.awaitProgressClosed();
        set(tab, R.id.nameEdit, name);
        // Brand and vehicle are typed only when no chooser result has filled the vehicle.
        if (text(tab, R.id.vehicleEdit).isEmpty()) {
            set(tab, R.id.brandEdit, "大众");
            set(tab, R.id.vehicleEdit, "迈腾 2020款");
        }
        set(tab, R.id.descriptionEdit, description);
        set(tab, R.id.priceEdit, price);
        // An empty price means negotiable, which the checkbox tick marks.
        if (price.isEmpty()) {
            tab.findViewById(R.id.checkBox).performClick();
        }
        set(tab, R.id.phoneEdit, PHONE);
        if (sendCode) {
            // The code is requested through the form, so the server records one for PHONE that
            // smsCode then returns.
            tab.findViewById(R.id.verifyCodeBtn).performClick();
            awaitToast("验证码已发送，请注意查收");
            set(tab, R.id.codeEdit, server.state.smsCode(PHONE));
        }
    }

    /** Publishes after the confirmation; returns the listing the server keeps. */
    private JSONObject publish(Activity host, View tab, String question, String done) throws Exception {
        // Listings are appended, so the one published here is found at index before.
        int before = cars().length();
        tab.findViewById(R.id.releaseBtn).performClick();
        // The confirmation wording differs per tab, which tells the tabs apart.
        assertEquals(question, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(done);
        // A successful publish finishes the host.
        assertTrue(host.isFinishing());
        assertEquals(before + 1, cars().length());
        JSONObject car = cars().getJSONObject(before);
        assertTrue(car.getString("Logo").startsWith(server.baseUrl() + "/upload/"));
        return car;
    }

    private JSONArray cars() throws Exception {
        return server.state.seed.getJSONArray("secondHandCars");
    }

    /** A tap on a grid cell (the grid's choice mode checks or unchecks it). */
    private static void tap(AdapterView<?> grid, int position) {
        // The cell view is built from the adapter rather than taken from laid-out children, so any
        // position the adapter holds can be tapped.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        // The adapter count includes header and footer views, which are subtracted to count
        // listings only.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            names.add(row(list, i, R.id.nameText));
        }
        return names;
    }

    private static String row(ListView list, int position, int id) {
        // The header count is added, so position 0 is the first listing.
        View view = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void set(View tab, int id, String text) {
        ((EditText) tab.findViewById(id)).setText(text);
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }
}
