/*
 * Opens MainActivity on its home tab against a seeded StubServer, on a 2000dp-tall screen. It
 * checks the home data, the popups started on entry, the region picker with its failures, both
 * reload paths, and the screen each shortcut starts. setUp counts the home data as loaded once the
 * brand grid has items. started() drains Robolectric's queue of started intents, so each call sees
 * only the launches made since the last one. Failure cases swap in server handlers that throw
 * StubServer.Fail, then look for the toast that shows the server's message.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The home tab: its data, popups, region, refresh, and each shortcut reaching its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTest {

    private StubServer server;
    private ActivityController<MainActivity> main;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        user = Harness.loginSeeded(server);
        Preferences.setAgreePrivacy(true);
        // Built with no extras, MainActivity opens on its home tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> brandGrid().getCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
        main.pause().stop().destroy();
    }

    private GridView brandGrid() {
        return main.get().findViewById(R.id.brandGrid);
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** The screens started since the last call, by class name. */
    private Set<String> started() {
        // The queue is drained. An implicit intent, which has no component, is recorded by its
        // action instead.
        Set<String> names = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf(main.get()).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void homeShowsItsDataPopupsAndReloads() throws Exception {
        // The brand grid ends with a fixed entry named 全部 after the brands loaded from the server.
        assertEquals("广州市", text(R.id.regionText));
        assertEquals("新品可兑", text(R.id.productBadge) + text(R.id.giftBadge));
        assertEquals("全部", ((com.valsadex.user.model.AppBrands) brandGrid().getAdapter()
                .getItem(brandGrid().getCount() - 1)).getName());
        assertTrue(((GridView) main.get().findViewById(R.id.supplyListView)).getCount() > 0);
        assertTrue(((GridView) main.get().findViewById(R.id.productListView)).getCount() > 0);
        // Opening home has already started the share and red packet popups, and this call also
        // clears them from the queue.
        Set<String> popups = started();
        assertTrue(popups.contains(PlatformShareDialogActivity.class.getName()));
        assertTrue(popups.contains(RedpacketRainDialogActivity.class.getName()));

        // Choosing wheel index 1 updates both the label and the server's user record.
        main.get().findViewById(R.id.regionText).performClick();
        AccountTest.choose(ShadowDialog.getLatestDialog(), 1);
        await(() -> "深圳市".equals(text(R.id.regionText)));
        assertEquals("深圳市", user.getString("RegionName"));

        // The region is changed on the server, so only a real reload can show it: first through a
        // RefreshEvent posted on EventBus, then through the swipe listener.
        user.put("RegionName", "上海市");
        EventBus.getDefault().post(new RefreshEvent(415));
        await(() -> "上海市".equals(text(R.id.regionText)));

        user.put("RegionName", "北京市");
        SwipeRefreshLayout refresh = main.get().findViewById(R.id.refresh);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, in place of a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> "北京市".equals(text(R.id.regionText)));
    }

    @Test
    public void regionPickerWithoutHomeDataOrRegionsAndAFailedChangeClosingItsSpinner() {
        // When the region update fails, its message is shown as a toast and the picker dialog is
        // closed.
        server.on("updateregions", request -> {
            throw new StubServer.Fail("地区更新失败");
        });
        AccountTest.choose(regionPicker(main.get()), 2);
        awaitToast("地区更新失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the home data failing, a new screen still loads its regions, and a failed update
        // still shows its toast. ShadowToast.reset keeps the earlier toast from satisfying the
        // check.
        server.on("InitData", request -> {
            throw new StubServer.Fail("首页加载失败");
        });
        ShadowToast.reset();
        ActivityController<MainActivity> failed = Robolectric.buildActivity(MainActivity.class).setup();
        AccountTest.choose(regionPicker(failed.get()), 1);
        await(() -> ShadowToast.showedToast("地区更新失败"));
        failed.pause().stop().destroy();

        // When the region list itself fails, tapping the region opens a dialog that has no
        // NumberPicker at all.
        server.on("getextendregions", request -> {
            throw new StubServer.Fail("地区加载失败");
        });
        ActivityController<MainActivity> noRegions = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowToast.showedToast("地区加载失败"));
        noRegions.get().findViewById(R.id.regionText).performClick(); // no empty picker to confirm
        assertNull(wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        noRegions.pause().stop().destroy();
    }

    /** Taps the region until the picker's wheel holds the regions (they arrive apart from the home data). */
    private static Dialog regionPicker(MainActivity activity) {
        // Taps again until the wheel's maximum value is above 0, which means it holds more than
        // one region. The regions arrive separately from the home data.
        await(() -> {
            activity.findViewById(R.id.regionText).performClick();
            return wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getMaxValue() > 0;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search of the view tree that returns the first NumberPicker found, or null.
     */
    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        NumberPicker wheel = null;
        for (int i = 0; wheel == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            wheel = wheel(((ViewGroup) view).getChildAt(i));
        }
        return wheel;
    }

    /** Clicks the shortcut and returns the intent it starts, checked to open the given screen. */
    private Intent open(int button, Class<?> screen) {
        main.get().findViewById(button).performClick();
        Intent intent = awaitStarted(main.get());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void eachShortcutReachesItsScreen() {
        // Waits until all three entry popups, including coupons, have been drained, so that their
        // intents cannot be mistaken for a shortcut's.
        Set<String> popups = new HashSet<>(); // share, red packets and coupons come first
        await(() -> {
            popups.addAll(started());
            return popups.contains(CouponsDialogActivity.class.getName()) && popups.size() == 3;
        });
        open(R.id.shoppingBtn, ShopCentreActivity.class);
        open(R.id.pointsBtn, PointsStoreActivity.class);
        open(R.id.vinBtn, VinSearchActivity.class);
        open(R.id.phoneRecordBtn, PhoneRecordActivity.class);
        String url = WebViewActivity.INTENT_PARAM_URL;
        assertTrue(open(R.id.messageImg, WebViewActivity.class).getStringExtra(url).contains("shoppingCart.aspx"));
        open(R.id.searchBtn, SearchSupplierActivity.class);
        open(R.id.secondCarBtn, SecondCarsActivity.class);
        open(R.id.oeBtn, OESearchActivity.class);
        // Both buttons open EPCSearchActivity and differ only in isCollision. Each default is the
        // opposite of the expected value, so a missing extra fails the check.
        assertFalse(open(R.id.epcBtn, EPCSearchActivity.class).getBooleanExtra("isCollision", true));
        assertTrue(open(R.id.collisionBtn, EPCSearchActivity.class).getBooleanExtra("isCollision", false));
        // The enquiry shortcut opens the order list with status 3.
        assertEquals(3, open(R.id.enquiryOrderBtn, MyEnquiryListActivity.class).getIntExtra("status", 0));
        assertEquals("https://www.autoparts-shop.example/appshop/MemberCoupons.aspx?usedType=1",
                open(R.id.couponBtn, WebViewActivity.class).getStringExtra(url));
        open(R.id.shareOrderBtn, SharedOrderActivity.class);
        open(R.id.repairsRecordBtn, RepairsRecordActivity.class);
        open(R.id.subUsersBtn, SubUsersListActivity.class);
        // The punch buttons map, in order, to types 1, 2 and 3 through INTENT_PARAMS_TYPE.
        int[] punches = {R.id.fullTimePunchBtn, R.id.temporaryPunchBtn, R.id.channelPunchBtn};
        for (int type = 1; type <= 3; type++) {
            assertEquals(type, open(punches[type - 1], SubmitPunchCardActivity.class).getIntExtra("INTENT_PARAMS_TYPE", 0));
        }
        open(R.id.settingBtn, SettingActivity.class);

        // The three grid taps are collected together and checked as a set, since each tap starts
        // one screen.
        brandGrid().performItemClick(null, 0, 0);
        ((GridView) main.get().findViewById(R.id.supplyListView)).performItemClick(null, 0, 0);
        ((GridView) main.get().findViewById(R.id.productListView)).performItemClick(null, 0, 0);
        Set<String> opened = started();
        assertTrue(opened.contains(BrandCategoryActivity.class.getName()));
        assertTrue(opened.contains(SupplierDetailActivity.class.getName()));
        assertTrue(opened.contains(WebViewActivity.class.getName()));

        // The online button gets a raw DOWN/UP touch pair at (5,5) rather than performClick.
        View online = main.get().findViewById(R.id.onlineBtn);
        long t = SystemClock.uptimeMillis();
        online.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        online.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(started().contains(OnlineServiceActivity.class.getName()));
    }
}
