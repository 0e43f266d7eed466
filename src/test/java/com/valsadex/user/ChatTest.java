/*
 * Robolectric tests for the chat features against a local test server, with the seeded user logged
 * in. They open chats from a product page and from the online service screen, reading the target
 * from the conversation URI in the IM kit's launch intent. They also render each custom message
 * card the way the chat list would: encode it, decode it by type name, then draw it with the
 * provider registered for the decoded class.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsadex.server.StubServer;
import com.valsadex.user.rongcloudim.im.message.OrderMsgMessage;
import com.valsadex.user.rongcloudim.im.message.ProDescriMessage;
import com.valsadex.user.rongcloudim.im.message.ProPriceQuesMessage;
import com.valsadex.user.view.HiWebView;
import com.valsadex.user.view.MyGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** Chat (IM) with the RongCloud stand-in, the IM message cards and the online service screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String PRODUCT_URL = "https://www.partsmall.example/appshop/ProductDetails.aspx?productId=7";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Each test starts with the seeded account logged in.
        Harness.loginSeeded(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The conversation the stand-in IM opened: {targetId, title}. */
    private static String[] conversation(Intent intent) {
        Uri uri = intent.getData();
        // Fails the test unless a private conversation was opened; a missing query parameter gives
        // null in the result.
        assertEquals("/conversation/private", uri.getPath());
        return new String[]{uri.getQueryParameter("targetId"), uri.getQueryParameter("title")};
    }

    @Test
    public void chatFromProductPageSendsThePageLinkFirst() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.INTENT_PARAM_URL, PRODUCT_URL)).setup().get();
        HiWebView webView = page.findViewById(R.id.web_wvView);
        ((HiWebView.JsBridge) shadowOf(webView).getJavascriptInterface(HiWebView.JS_NAME)).goChat("2001");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The chat opens after the dialog is confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals("2001", conversation(awaitStarted(page))[0]);
        List<Message> sent = RongIM.getInstance().getMessages("2001");
        // Exactly one message is sent to that target: a private text message whose content is the
        // page address.
        assertEquals(1, sent.size());
        assertEquals(Conversation.ConversationType.PRIVATE, sent.get(0).getConversationType());
        assertEquals(PRODUCT_URL, ((TextMessage) sent.get(0).getContent()).getContent());
    }

    /** Draws a received card with the provider registered for its type, as the chat screen does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View card(Activity activity, String type, MessageContent sent) {
        // The round trip through encode and decode by type name checks that the type is registered
        // and that every field survives.
        MessageContent received = RongIM.getInstance().decodeMessageContent(type, sent.encode());
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(received.getClass());
        View view = provider.newView(activity, new FrameLayout(activity));
        // Binds at position 0 in a private conversation with target 2001, wrapped as a UIMessage
        // like a list item.
        provider.bindView(view, 0, received, UIMessage.obtain(Message.obtain("2001", Conversation.ConversationType.PRIVATE, received)));
        return view;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheirMessageAndProductCardOpensTheProductPage() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        View order = card(chat, "ST:OrderMsg", OrderMsgMessage.obtain(new String[]{
                "订单已付款", "博世刹车片 x2", "微信支付", "¥536.00", "待发货", "D20240501"}));
        assertEquals("订单已付款", text(order, R.id.orderTitle));
        assertEquals("博世刹车片 x2", text(order, R.id.pro_content1));
        assertEquals("微信支付", text(order, R.id.pay_name));
        assertEquals("¥536.00", text(order, R.id.pro_price));
        assertEquals("待发货", text(order, R.id.ques_order_status));
        // The order number is shown with a label prefix rather than as the raw field.
        assertEquals("订单号：D20240501", text(order, R.id.orderId));

        View product = card(chat, "ST:ProDes", ProDescriMessage.obtain(new String[]{
                "博世刹车片", "前轮 陶瓷", "¥268.00", server.imageUrl("p7"), PRODUCT_URL}));
        assertEquals("博世刹车片", text(product, R.id.pro_content1));
        assertEquals("前轮 陶瓷", text(product, R.id.pro_content2));
        assertEquals("¥268.00", text(product, R.id.pro_show_price));
        // Tapping the card's bottom area opens the web page for the fifth field, the product
        // address.
        product.findViewById(R.id.select_bottom_layout).performClick();
        Intent opened = awaitStarted(chat);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PRODUCT_URL, opened.getStringExtra(WebViewActivity.INTENT_PARAM_URL));
    }

    @Test
    public void onlineServiceCallsChatsAndOpensArticles() {
        OnlineServiceActivity service = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        MyGridView grid = service.findViewById(R.id.newsGrid);
        // The article list loads later; three items means the server's answer is on screen.
        await(() -> grid.getAdapter().getCount() == 3);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("刹车片多久更换一次", ((TextView) second.findViewById(R.id.titleText)).getText().toString());

        service.findViewById(R.id.callBtn).performClick();
        Intent dial = awaitStarted(service);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with a fixed number and does not place the call.
        assertEquals("tel:4008001234", dial.getDataString());

        service.findViewById(R.id.chatBtn).performClick();
        String[] chat = conversation(awaitStarted(service));
        assertEquals("38987", chat[0]);
        // The service chat opens with a fixed target and an empty title.
        assertEquals("", chat[1]);

        // Clicking item 1 opens that article; its page address carries article id 2 and the
        // session id.
        grid.performItemClick(second, 1, 1);
        WebViewActivity article = launch(awaitStarted(service));
        String loaded = shadowOf((HiWebView) article.findViewById(R.id.web_wvView)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://www.autoparts-shop.example/appshop/ArticleDetails.aspx?articleId=2&SessionId="));
    }

    @Test
    public void enquiryCardHidesPaymentAndOpensTheEnquiryDetail() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The third and fourth fields are left empty for an enquiry.
        View enquiry = card(chat, "ST:ProQues", ProPriceQuesMessage.obtain(new String[]{
                "询价单已报价", "大众朗逸 前刹车片", "", "", "已报价", "E1001"}));
        assertEquals("询价单已报价", text(enquiry, R.id.orderTitle));
        assertEquals("订单号：E1001", text(enquiry, R.id.orderId));
        // Unlike on the order card, the payment name is hidden.
        assertEquals(View.GONE, enquiry.findViewById(R.id.pay_name).getVisibility());
        enquiry.findViewById(R.id.jump).performClick();
        Intent opened = awaitStarted(chat);
        assertEquals(MyEnquiryDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen receives type 1 and the sixth field as orderId.
        assertEquals("1", opened.getStringExtra("type"));
        assertEquals("E1001", opened.getStringExtra("orderId"));
    }
}
