/*
 * Robolectric tests for the in-app web screen, its JavaScript bridge and the WeChat share flow,
 * each run against a fresh stub server. Each test logs in a seeded user through Harness, starts
 * screens from a bare host activity and reads the intents they start from Robolectric shadows. The
 * test plays WeChat: installWeChat registers a package whose signature the SDK accepts,
 * awaitWeChatRequest reads the outgoing request back from the started intents, and weChatAnswers
 * replays a response into WXEntryActivity. Bridge calls and WeChat answers are checked only after
 * idle() drains the main looper, so UI work they post has run by then.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valsadex.server.StubServer;
import com.valsadex.user.application.AppConfig;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.model.ShareModel;
import com.valsadex.user.view.HiWebView;
import com.valsadex.user.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web page and its JS bridge; sharing to WeChat (played by the test) and its reward. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    /**
     * Base of every page URL in these tests; pages are formed by appending a file name and query,
     * e.g. SHOP + "p8".
     */
    private static final String SHOP = "https://www.partsmall.example/appshop/";

    /**
     * Created in setUp and stopped in tearDown, so no test sees another's server state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void permissionPageOpensWithSessionOnlyForAuditedAccount() throws Exception {
        // The returned record behaves as the server's live user: later puts change what the server
        // reports, and server-side changes such as Points can be read from it.
        JSONObject user = Harness.loginSeeded(server);
        Activity host = host();
        String url = SHOP + "ActivityList.aspx?type=1";
        WebViewActivity.start(host, url);
        WebViewActivity web = launch(awaitStarted(host));
        // For an audited user the loaded URL is the given one with "&SessionId=" and the stored
        // session appended, e.g. ActivityList.aspx?type=1&SessionId=<session>.
        assertEquals(url + "&SessionId=" + Preferences.getUserInfo().SessionId, webView(web).getLastLoadedUrl());

        // Turning IsAudit off makes the same start call open AuditingActivity instead of the web
        // screen.
        user.put("IsAudit", false);
        WebViewActivity.start(host, url);
        assertEquals(AuditingActivity.class.getName(), awaitStarted(host).getComponent().getClassName());
    }

    @Test
    public void supplierPageOpensNativeScreenAndEmptyUrlGoesHome() throws Exception {
        Harness.loginSeeded(server);
        Activity host = host();
        // A SupplierDetails page is not shown in a web view: start opens the native supplier
        // screen with supplierId=2 taken from the query as an int extra.
        WebViewActivity.start(host, SHOP + "SupplierDetails.aspx?supplierId=2", "", true);
        Intent supplier = shadowOf(host).getNextStartedActivity();
        assertEquals(2, supplier.getIntExtra(SupplierDetailActivity.INTENT_PARAM_SUPPLIER_ID, 0));

        // Launched directly with an empty URL extra, the screen starts MainActivity and finishes
        // itself.
        WebViewActivity web = launch(new Intent(host, WebViewActivity.class).putExtra(WebViewActivity.INTENT_PARAM_URL, ""));
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeCallsReachNativeScreens() throws Exception {
        Harness.loginSeeded(server);
        WebViewActivity web = open(SHOP + "ProductDetails.aspx?productId=8");
        // The interface registered under HiWebView.JS_NAME; the test calls its methods directly,
        // as page JavaScript would.
        HiWebView.JsBridge hi = (HiWebView.JsBridge) webView(web).getJavascriptInterface(HiWebView.JS_NAME);
        assertEquals(Preferences.getUserInfo().SessionId, hi.getSessionId());
        hi.setTitle("商品详情");
        // The title is checked only after the looper runs, where the bridge's UI work takes
        // effect.
        idle();
        assertEquals("商品详情", ((TextView) web.findViewById(R.id.navTitleText)).getText().toString());

        // share takes one JSON string with title, content, href and pictures; an empty pictures
        // value still opens ShareDialogActivity carrying the href.
        hi.share("{\"title\":\"刹车片\",\"content\":\"原厂品质\",\"href\":\"" + SHOP + "p8\",\"pictures\":\"\"}");
        idle();
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(SHOP + "p8", share.getStringExtra("href"));

        // openPage starts a new web screen whose URL extra is the given page unchanged.
        hi.openPage(SHOP + "CartList.aspx?from=app");
        idle();
        assertEquals(SHOP + "CartList.aspx?from=app",
                shadowOf(web).getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_PARAM_URL));

        hi.showLoading();
        idle();
        // getLatestDialog returns the most recently created dialog, so this assertion and the next
        // both refer to the loading dialog that showLoading opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        hi.hiddenLoading();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        hi.goHome();
        idle();
        // goHome's MainActivity intent is read from the application's shadow, not the web
        // screen's.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void fileChooserAnswersPageAndBackWalksHistory() throws Exception {
        Harness.loginSeeded(server);
        WebViewActivity web = open(SHOP + "UserInfo.aspx?edit=true");
        ShadowWebView shadow = webView(web);
        // One-element holder so the lambda can store the Uri array the callback receives.
        Uri[][] chosen = new Uri[1][];
        // The intent the fake chooser params hand out; the screen is expected to start it and wait
        // for its result.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Called directly, as WebView would when a page's file input is tapped.
        shadow.getWebChromeClient().onShowFileChooser(web.findViewById(R.id.web_wvView), value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return pick; }
                });
        Uri photo = Uri.parse("file:///sdcard/DCIM/door.jpg");
        // Feeds RESULT_OK with the photo as data back for the picker intent; the screen must pass
        // it to the page as the first Uri.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);

        // With two history entries the first back press goes back in the web view (one goBack
        // call) and keeps the screen open; the second finds no earlier page and finishes it.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(SHOP + "EditAddress.aspx");
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void platformPopupShowsShareAndOpensPlatformShareDialog() throws Exception {
        // ShareModel reads capitalised keys (Title, Content, Href, Pictures); the picture points
        // at an image the stub server serves.
        ShareModel share = new ShareModel(new JSONObject().put("Title", "云配平台").put("Content", "汽配询价好帮手")
                .put("Href", SHOP + "Share.aspx").put("Pictures", server.imageUrl("share")));
        Activity host = host();
        PlatformShareDialogActivity.start(host, share);
        PlatformShareDialogActivity popup = launch(shadowOf(host).getNextStartedActivity());
        assertEquals("云配平台", ((TextView) popup.findViewById(R.id.titleText)).getText().toString());
        assertEquals("汽配询价好帮手", ((TextView) popup.findViewById(R.id.contentText)).getText().toString());

        // The share button opens ShareDialogActivity with type "platform" and the same href, then
        // closes the popup.
        popup.findViewById(R.id.shareBtn).performClick();
        Intent dialog = shadowOf(popup).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("platform", dialog.getStringExtra("type"));
        assertEquals(SHOP + "Share.aspx", dialog.getStringExtra("href"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void platformWebPageShareIsReportedAndRewardOpensPointsRecord() throws Exception {
        JSONObject user = Harness.loginSeeded(server);
        // WeChat is installed before the dialog opens so the share button has an app to send to.
        installWeChat();
        ShareDialogActivity dialog = shareDialog(SHOP + "Share.aspx?id=1");
        dialog.findViewById(R.id.timelineBtn).performClick();
        // The timeline button sends a Timeline-scene request whose web page URL is exactly the
        // link given to the dialog.
        SendMessageToWX.Req req = awaitWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(SHOP + "Share.aspx?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The dialog stays open while the request is out; it closes only after WeChat's answer.
        assertFalse(dialog.isFinishing());

        // On ERR_OK the share is reported to the server, the reward screen is started and the
        // dialog finishes; 1210 is the balance after the 10-point reward shown below.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        Intent result = awaitStarted(dialog);
        assertEquals(1210, user.getInt("Points"));
        assertTrue(dialog.isFinishing());
        SharedResultDialogActivity reward = launch(result);
        assertEquals("获得分享奖励10.0积分", ((TextView) reward.findViewById(R.id.pointsText)).getText().toString());
        reward.findViewById(R.id.pointsBtn).performClick();
        PointsRecordActivity records = launch(shadowOf(reward).getNextStartedActivity());
        // Waits until the records screen shows the new 1210 total together with the share-reward
        // entry.
        SupplierTest.awaitShown(records, "1210积分明细分享奖励");
    }

    @Test
    public void shareDialogTurnedWhileInWeChatReportsTheShareOnce() throws Exception {
        JSONObject user = Harness.loginSeeded(server);
        installWeChat();
        Activity host = host();
        ShareDialogActivity.start(host, "云配分享", "分享内容", server.imageUrl("share"), SHOP + "Share.aspx?id=1", "platform");
        // Built through a controller rather than launch so the test can recreate it mid-share.
        ActivityController<ShareDialogActivity> controller =
                Robolectric.buildActivity(ShareDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ShareDialogActivity turned = controller.get();
        turned.findViewById(R.id.timelineBtn).performClick();
        awaitWeChatRequest();
        // Recreating while the request is out leaves the old instance unregistered from EventBus;
        // only the new one takes the answer, so Points rises once, to 1210 and not 1220.
        controller.recreate();
        assertFalse(EventBus.getDefault().isRegistered(turned));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        awaitStarted(controller.get());
        assertEquals(1210, user.getInt("Points"));
    }

    /**
     * Opens a platform share dialog with fixed title, content and a stub-server image, for the
     * given link.
     */
    private ShareDialogActivity shareDialog(String link) {
        Activity host = host();
        ShareDialogActivity.start(host, "云配分享", "分享内容", server.imageUrl("share"), link, "platform");
        return launch(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Starts the web screen through its public start method, then launches the intent that call
     * queued.
     */
    private static WebViewActivity open(String url) {
        Activity host = host();
        WebViewActivity.start(host, url, "", true);
        return launch(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Shadow of the screen's web view, used for loaded URLs, registered interfaces, the chrome
     * client and history.
     */
    private static ShadowWebView webView(WebViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_wvView));
    }

    private static void idle() {
        // Runs all work posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain activity that starts the screen under test. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Installs the WeChat app, signed as the SDK's own check expects. */
    static void installWeChat() throws Exception {
        // The SDK's private static signature is read by reflection, so the fake package carries
        // exactly the signature the SDK compares against.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Waits until the app sends a request to WeChat and reads it back. */
    static SendMessageToWX.Req awaitWeChatRequest() {
        Intent[] sent = new Intent[1];
        // Each poll takes the next started intent off the application's queue; one not aimed at
        // WeChat's package is skipped and polling continues.
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME.equals(next.getComponent().getPackageName())) {
                sent[0] = next;
            }
            return sent[0] != null;
        });
        // The request is rebuilt from the intent's extras, the bundle form the SDK sent it in.
        return new SendMessageToWX.Req(sent[0].getExtras());
    }

    /** WeChat answers the share: it starts the app's callback activity with its response. */
    private static void weChatAnswers(int errCode) {
        // Builds the bundle WeChat would send: the response itself, plus content, SDK version,
        // sender, checksum and message token.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The content URL carries the app's own WX_APP_ID.
        String content = "weixin://sendresp?appid=" + AppConfig.WX_APP_ID;
        String sender = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        extras.putString(ConstantsAPI.CONTENT, content);
        extras.putInt(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        extras.putString(ConstantsAPI.APP_PACKAGE, sender);
        // Checksum from the SDK's own helper, computed over the same content, version and sender
        // put in the bundle.
        extras.putByteArray(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, sender));
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // setup creates the callback activity with these extras, as WeChat starting it would; idle
        // then runs the work it posts.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
        idle();
    }
}
