/*
 * Robolectric tests that drive the app's member-centre screens against a StubServer started fresh
 * for each test, with a seeded user already logged in. Each test builds or launches activities,
 * clicks their views, and waits with the Harness helpers for server answers, started screens or
 * toasts. It then checks both what the screen shows and what the server now holds, through the
 * user JSON and server.state.seed. The private helpers at the end unwrap list adapters, read and
 * type text, fill the withdrawal form and inspect red-packet art pixel by pixel.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.model.ShareOrderModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;


/** Settings, sub-accounts, promotion codes, wallet, points, coupons and shared orders against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

    /**
     * Set in setUp before every test and stopped in tearDown, so no server state carries from one
     * test to the next.
     */
    private StubServer server;
    /**
     * The logged-in user's JSON from Harness.loginSeeded; tests read Password, TradePassword,
     * Balance and Coupons back from it, expecting it to reflect what the server has changed.
     */
    private JSONObject user;

    /**
     * Starting the server comes before logging in, since loginSeeded needs that server.
     */
    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        user = Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Rows 0, 2 and 3 only have their target screens checked; row 1 is launched and driven through
     * a full password change.
     */
    @Test
    public void settingsOpenTheirScreensAndLoginPasswordNeedsTheOldOne() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AdapterView<?> list = settings.findViewById(R.id.listView);
        assertEquals(WebViewActivity.class.getName(), clickRow(settings, list, 0).getComponent().getClassName());
        assertEquals(SettingTradePwdActivity.class.getName(), clickRow(settings, list, 2).getComponent().getClassName());
        assertEquals(PrivacyAgreementActivity.class.getName(), clickRow(settings, list, 3).getComponent().getClassName());

        SettingLoginPwdActivity change = launch(clickRow(settings, list, 1));
        // "654321" differs from Harness.PASSWORD, so the first submit has to be refused with the
        // wrong-old-password toast.
        type(change, R.id.oldPwdEdit, "654321");
        type(change, R.id.newPwdEdit, "abc12345");
        type(change, R.id.confirmPwdEdit, "abc12345");
        change.findViewById(R.id.confirmBtn).performClick();
        awaitToast("原密码错误");
        // Only the old-password field is retyped; the new and confirm fields keep "abc12345" from
        // the failed attempt.
        type(change, R.id.oldPwdEdit, Harness.PASSWORD);
        change.findViewById(R.id.confirmBtn).performClick();
        await(change::isFinishing);
        assertEquals("abc12345", user.getString("Password"));
    }

    /**
     * The seeded list holds one sub-account; one is added and then deleted, and the count returns
     * to one.
     */
    @Test
    public void subAccountIsAddedWithSmsCodeAndDeletedAfterConfirm() throws Exception {
        SubUsersListActivity subs = Robolectric.buildActivity(SubUsersListActivity.class).setup().get();
        AdapterView<?> list = subs.findViewById(R.id.listView);
        await(() -> rows(list).getCount() == 1);
        subs.findViewById(R.id.explainBtn).performClick();
        assertEquals(ExplainSubusersDialogActivity.class.getName(), awaitStarted(subs).getComponent().getClassName());

        subs.findViewById(R.id.addBtn).performClick();
        AddSubUserActivity add = launch(awaitStarted(subs));
        String phone = "13712345678";
        type(add, R.id.phoneEdit, phone);
        add.findViewById(R.id.verifyCodeBtn).performClick();
        awaitToast("验证码已发送");
        // The SMS code is read from the server state for this phone, so the test never needs to
        // know the code in advance.
        type(add, R.id.codeEdit, server.state.smsCode(phone));
        type(add, R.id.nameEdit, "孙师傅");
        add.findViewById(R.id.submitBtn).performClick();
        await(add::isFinishing);
        // The list reloads after the add screen finishes, and the new account appears as row 1,
        // after the seeded one.
        await(() -> rows(list).getCount() == 2);

        View row = rows(list).getView(1, null, list);
        assertEquals(phone, text(row, R.id.phoneText));
        row.findViewById(R.id.deleteBtn).performClick();
        // The delete only goes through once the confirm dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(list).getCount() == 1);
        assertEquals("刘师傅", text(rows(list).getView(0, null, list), R.id.nameText));
        // Checks the server's seed as well as the screen, so the delete must have reached the
        // server.
        assertEquals(1, server.state.seed.getJSONArray("subUsers").length());
    }

    /**
     * INTENT_PARAMS_TYPE 3 opens the punch-card screen in the mode where the name field is
     * prefilled with the user's phone.
     */
    @Test
    public void promotionCodeIsCheckedAndPunched() throws Exception {
        SubmitPunchCardActivity punch = Robolectric.buildActivity(SubmitPunchCardActivity.class,
                new Intent().putExtra("INTENT_PARAMS_TYPE", 3)).setup().get();
        assertEquals(Harness.PHONE, text(punch.getWindow().getDecorView(), R.id.nameEdit));
        type(punch, R.id.codeEdit, "QD0000");
        punch.findViewById(R.id.confirmBtn).performClick();
        awaitToast("推广码不存在");
        type(punch, R.id.codeEdit, "QD2024");
        punch.findViewById(R.id.confirmBtn).performClick();
        awaitToast("打卡成功！");
        // A successful punch clears the code field, while the record keeps the code that was sent.
        assertEquals("", text(punch.getWindow().getDecorView(), R.id.codeEdit));
        assertEquals("QD2024", server.state.seed.getJSONArray("promotionRecords").getJSONObject(0).getString("Code"));
    }

    /**
     * With no trade password yet, the withdraw screen shows its set-password button, and that must
     * be done before any withdrawal.
     */
    @Test
    public void balanceRecordsAndWithdrawalAfterSettingTradePassword() throws Exception {
        ActivityController<BalanceActivity> controller = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = controller.get();
        AdapterView<?> records = balance.findViewById(R.id.listView);
        // The seeded balance is 568.50 with three trade records; both are awaited together because
        // they load asynchronously.
        await(() -> "￥568.50".equals(text(balance.getWindow().getDecorView(), R.id.valueText)) && rows(records).getCount() == 3);
        balance.findViewById(R.id.withdrawBtn).performClick();
        WithdrawActivity withdraw = launch(awaitStarted(balance));
        await(() -> withdraw.findViewById(R.id.setPwdBtn).getVisibility() == View.VISIBLE);

        withdraw.findViewById(R.id.setPwdBtn).performClick();
        SettingTradePwdActivity setPwd = launch(awaitStarted(withdraw));
        AccountTest.awaitProgressClosed();
        type(setPwd, R.id.newPwdEdit, "246810");
        type(setPwd, R.id.confirmPwdEdit, "246810");
        setPwd.findViewById(R.id.confirmBtn).performClick();
        await(setPwd::isFinishing);
        assertEquals("246810", user.getString("TradePassword"));

        // Pay type 1 takes the account fields; 100 out of 568.50 leaves 468.50 on the server.
        fillWithdrawal(withdraw, "100", 1);
        awaitToast("已提交申请，请等待审核");
        assertEquals(468.5, StubServer.decimalValue(user.get("Balance")), 0.001);
        // Pausing and resuming makes the screen load again; the new withdrawal becomes row 0 with
        // "-￥100.00", so the newest record comes first.
        controller.pause().resume();
        await(() -> "￥468.50".equals(text(balance.getWindow().getDecorView(), R.id.valueText)) && rows(records).getCount() == 4);
        assertEquals("-￥100.00", text(rows(records).getView(0, null, records), R.id.pointsText));

        // a record with neither amount shows none, also on a row recycled from one with an amount
        server.state.seed.getJSONArray("tradeRecords").put(new JSONObject().put("UserId", user.getString("UserId"))
                .put("TradeType", "冻结").put("TradeDate", "2024-01-01 08:00:00"));
        // The added record has neither amount; it becomes row 4 as the oldest date.
        controller.pause().resume();
        await(() -> rows(records).getCount() == 5);
        // Row 0's view shows "-￥100.00"; passing it as convertView for row 4 checks that the
        // adapter clears the amount field.
        View recycled = rows(records).getView(0, null, records);
        assertEquals("", text(rows(records).getView(4, recycled, records), R.id.pointsText));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() throws Exception {
        // Setting TradePassword straight on the user skips the set-password step.
        user.put("TradePassword", "246810");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        await(() -> "￥568.50".equals(text(withdraw.getWindow().getDecorView(), R.id.balanceText)));
        // 600 is more than the 568.50 balance, so it is refused before any money moves.
        fillWithdrawal(withdraw, "600", 0);
        awaitToast("提现金额不能大于余额");
        // A lone "." is not a valid number, so it gives the wrong-amount toast.
        type(withdraw, R.id.withdrawEdit, ".");
        withdraw.findViewById(R.id.confirmBtn).performClick();
        awaitToast("请填写正确的提现金额");

        // Every InitDataDrawRequest now fails, so the second screen starts with no balance and no
        // pay types.
        server.on("InitDataDrawRequest", request -> { throw new StubServer.Fail("系统繁忙"); });
        WithdrawActivity without = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        awaitToast("系统繁忙");
        without.findViewById(R.id.payTypeBtn).performClick();  // no pay types to pick from
        assertEquals("", text(without.getWindow().getDecorView(), R.id.balanceText));
        // Neither refusal nor the failed load changes the balance or creates a withdrawals array
        // on the server.
        assertEquals(568.5, StubServer.decimalValue(user.get("Balance")), 0.001);
        assertTrue(server.state.seed.optJSONArray("withdrawals") == null);
    }

    @Test
    @Config(qualifiers = "h2000dp")  // a tall screen: the store's last gifts show
    public void pointsRecordsAndStoreLeadToGiftRedemption() throws Exception {
        // The seed gives 1200 points and three records, with the gift redemption as row 0.
        PointsRecordActivity points = Robolectric.buildActivity(PointsRecordActivity.class).setup().get();
        AdapterView<?> records = points.findViewById(R.id.listView);
        await(() -> "1200".equals(text(points.getWindow().getDecorView(), R.id.valueText)) && rows(records).getCount() == 3);
        assertEquals("兑换礼品：不锈钢保温杯", text(rows(records).getView(0, null, records), R.id.titleText));

        PointsStoreActivity store = Robolectric.buildActivity(PointsStoreActivity.class).setup().get();
        AdapterView<?> gifts = store.findViewById(R.id.listView);
        // Two rows on the first load; the row views have left and right items, so a row can carry
        // two gifts.
        await(() -> rows(gifts).getCount() == 2);
        assertEquals("300", text(store.getWindow().getDecorView(), R.id.usedPointsText));
        ViewGroup categories = store.findViewById(R.id.categoryLayout);
        assertEquals("汽车用品", ((TextView) categories.getChildAt(1)).getText().toString());
        // Category 1 is clicked while the server holds its replies, and the check that follows
        // expects exactly one row afterwards.
        whileServerHolds(() -> categories.getChildAt(1).performClick());  // no page 2 before page 1 is back
        await(() -> rows(gifts).getCount() == 1);

        View row = rows(gifts).getView(0, null, gifts);
        assertEquals("行车记录仪", text(row, R.id.rightNameText));
        // The left item of that row opens the detail screen, while the right one is named in the
        // check above.
        row.findViewById(R.id.leftItem).performClick();
        GiftDetailActivity detail = launch(awaitStarted(store));
        await(() -> "车载吸尘器".equals(text(detail.getWindow().getDecorView(), R.id.titleText)));
        // The gift's description is loaded as HTML data into the WebView, so it is read from the
        // shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.detailWebview)).getLastLoadDataWithBaseURL().data.contains("功率120W"));
        assertTrue(detail.findViewById(R.id.submitBtn).isEnabled());
        detail.findViewById(R.id.submitBtn).performClick();
        Intent order = awaitStarted(detail);
        // Submitting opens a web page carrying the gift's id in its URL, rather than a native
        // order screen.
        assertTrue(order.getStringExtra("webUrl").contains("/appshop/SubmmitOrder.aspx?giftId=1"));
    }

    @Test
    public void offeredCouponsPopUpOnTheHomeTabAreReceivedOneByOneThenTheDialogCloses() throws Exception {
        // Privacy agreement is set first so the main screen goes straight to its home tab.
        Preferences.setAgreePrivacy(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent popup;
        // MainActivity can start other screens first; the loop skips them until the coupons dialog
        // appears.
        do {
            popup = awaitStarted(main.get());
        } while (!CouponsDialogActivity.class.getName().equals(popup.getComponent().getClassName()));
        CouponsDialogActivity dialog = launch(popup);
        assertEquals("数量有限，领完为止，领取截止日期2099-12-31", text(dialog.getWindow().getDecorView(), R.id.messageText));
        AdapterView<?> list = dialog.findViewById(R.id.listView);
        rows(list).getView(0, null, list).findViewById(R.id.receiveBtn).performClick();
        awaitToast("领取成功");
        // Receiving one coupon removes it from the list, leaving one.
        await(() -> rows(list).getCount() == 1);
        rows(list).getView(0, null, list).findViewById(R.id.receiveBtn).performClick();
        // Receiving the last coupon closes the dialog, and the user then holds both.
        await(dialog::isFinishing);
        assertEquals(2, user.getJSONArray("Coupons").length());
        assertEquals("49", server.state.seed.getJSONArray("offeredCoupons").getJSONObject(0).getString("SurplusCount"));
        // The main activity is taken down so it stops running once the test is over.
        main.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedOrderPictureDrawsRedPacketsAndTheRewardIsPaid() throws Exception {
        SharedOrderActivity shared = Robolectric.buildActivity(SharedOrderActivity.class).setup().get();
        AdapterView<?> orders = shared.findViewById(R.id.listView);
        await(() -> "晒单总金额：1280.50元".equals(text(shared.getWindow().getDecorView(), R.id.totalPriceText)));
        assertEquals("已领取红包：8.80元", text(shared.getWindow().getDecorView(), R.id.redpacketText));
        shared.findViewById(R.id.passedTab).performClick();
        await(() -> rows(orders).getCount() == 1);
        // The position counts in the adapter view's own numbering, which includes any header rows
        // that rows() leaves out.
        orders.performItemClick(null, 1, 1);
        assertEquals(PicturesGalleryActivity.class.getName(), awaitStarted(shared).getComponent().getClassName());

        shared.findViewById(R.id.shareBtn).performClick();
        ShareOrderPictureActivity picture = launch(awaitStarted(shared));
        ImageView imgView = picture.findViewById(R.id.imgView);
        Object before = imgView.getDrawable();
        imgView.performClick();
        // Feeds a picked image back as the result of whatever the image click started, and the
        // drawable is expected to change.
        shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), Activity.RESULT_OK, AccountTest.pickedImage());
        await(() -> imgView.getDrawable() != before);
        picture.findViewById(R.id.shareBtn).performClick();
        ShareOrderRedpacketActivity packets = launch(awaitStarted(picture));
        AdapterView<?> grid = packets.findViewById(R.id.packetGrid);
        // The red-packet grid always shows six packets.
        assertEquals(6, grid.getAdapter().getCount());

        // Opening packet 2 starts the reward dialog and carries the won packet as the "redpacket"
        // extra.
        grid.performItemClick(null, 2, 2);
        Intent result = awaitStarted(packets);
        ShareOrderModel packet = result.getParcelableExtra("redpacket");
        RedpacketDialogActivity reward = launch(result);
        assertTrue(text(reward.getWindow().getDecorView(), R.id.textView).startsWith("恭喜您！获得"));
        plainColour(reward.findViewById(R.id.packetImgView).getBackground());
        // The packet's balance is added to the seeded 568.50, and its coupon quantity is the
        // user's whole coupon count.
        assertEquals(568.5 + packet.getBalance(), StubServer.decimalValue(user.get("Balance")), 0.001);
        assertEquals(packet.getCouponQuantity(), user.getJSONArray("Coupons").length());
        // Closing the dialog returns to the grid, where cell 0 shows text and its colour differs
        // from the opened cell 2.
        shadowOf(packets).receiveResult(result, Activity.RESULT_CANCELED, null);
        assertTrue(text(grid.getAdapter().getView(0, null, grid), R.id.redpacketText).length() > 0);
        assertNotEquals(plainColour(grid.getAdapter().getView(2, null, grid).getBackground()),
                plainColour(grid.getAdapter().getView(0, null, grid).getBackground()));

        // Switching to the pending tab and relaying out happen while replies are held; one row
        // must still come out, not a duplicate.
        whileServerHolds(() -> {  // the list is laid out again (a picture arriving, say) before page 1 is back
            shared.findViewById(R.id.pendingTab).performClick();
            orders.requestLayout();
        });
        // The price text uses two decimals, so a balance of 8.8 becomes "红包金额：¥8.80".
        String price = String.format("红包金额：¥%.2f", packet.getBalance());
        await(() -> rows(orders).getCount() > 0 && price.equals(text(rows(orders).getView(0, null, orders), R.id.priceText)));
        assertEquals(1, rows(orders).getCount());
    }

    /** Runs the step while the server holds its answers, and lets the screen draw a few frames meanwhile. */
    private void whileServerHolds(Runnable step) {
        // While this lock is held the step and 100 ms of main-looper time both run, so the
        // screen's reaction is seen before anything the server sends back.
        synchronized (server.state) {
            step.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The one colour of art behind white text: no word on it, and dark enough for the text (4.5:1). */
    private static int plainColour(Drawable art) {
        // Fails with a ClassCastException unless the art is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) art).getBitmap();
        HashSet<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only fully opaque pixels count, so anti-aliased or transparent edges add no
                // extra colours.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    colours.add(bitmap.getPixel(x, y));
                }
            }
        }
        // Exactly one opaque colour means the bitmap is a flat fill, with no drawn words on it.
        assertEquals(1, colours.size());
        int colour = colours.iterator().next();
        // Against white, (1 + 0.05) / (0.18 + 0.05) is about 4.57, so luminance below 0.18 keeps
        // the contrast above 4.5:1.
        assertTrue(Color.luminance(colour) < 0.18f);
        return colour;
    }

    /**
     * Waits for any progress dialog to close, picks the pay type from the latest dialog, fills
     * that type's fields, and submits with trade password "246810".
     */
    private static void fillWithdrawal(WithdrawActivity withdraw, String amount, int payType) {
        AccountTest.awaitProgressClosed();
        withdraw.findViewById(R.id.payTypeBtn).performClick();
        AccountTest.choose(ShadowDialog.getLatestDialog(), payType);
        // Pay type 0 needs three bank-card fields; any other type needs the two account fields;
        // each gets the same text.
        int[] fields = payType == 0 ? new int[]{R.id.nameEdit, R.id.cardNumEdit, R.id.bankNameEdit}
                : new int[]{R.id.ipayAccountEdit, R.id.ipayNameEdit};
        for (int field : fields) {
            type(withdraw, field, "王师傅6222");
        }
        type(withdraw, R.id.withdrawEdit, amount);
        type(withdraw, R.id.pwdEdit, "246810");
        withdraw.findViewById(R.id.confirmBtn).performClick();
    }

    /** Clicks a row of a settings-style list and returns the screen it starts. */
    private static Intent clickRow(Activity activity, AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        return awaitStarted(activity);
    }

    /** The list's own adapter (MyListView wraps it with its header and footer). */
    private static ListAdapter rows(AdapterView<?> list) {
        // With one header and two data rows the wrapper counts 3, while the unwrapped adapter
        // counts 2; the tests compare against the data rows only.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Fails with a ClassCastException if the id is not an EditText, so a wrong id shows up at
     * once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Searches below the given root, so a row view or the window's decor view can be passed.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
