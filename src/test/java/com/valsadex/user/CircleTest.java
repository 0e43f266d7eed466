/*
 * Drives the friend circle feed and the single-user circle screens under Robolectric against a
 * seeded StubServer. Each test checks both the rendered rows and the server's seed JSON after an
 * action. setUp starts a fresh server and logs the seeded account in before any activity is built.
 * Every activity is opened through open, so tearDown can take each one through the rest of its
 * lifecycle before the server stops. Rows are found by their exact post content and scrolled into
 * view by row. Answers arrive on other threads, so every check polls through Harness.await, and
 * every helper that reads posts depends on the list field being set first.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;
import com.valsadex.user.model.FriendCircleModel;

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

/** The friend circle (issue 8): feed, one user's circle, posting, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /**
     * Contents of seeded posts, used as lookup keys by position and row, so they must match the
     * seed text exactly: OWN_POST belongs to the logged-in user, OTHER_POST is post 3 by user
     * 1002, and COMMENTED_POST is post 1, which already carries replies.
     */
    private static final String OWN_POST = "招聘钣金喷漆师傅一名。";
    private static final String OTHER_POST = "周末机油滤清器特价。";
    private static final String COMMENTED_POST = "新到一批本田原厂刹车片，欢迎同行来电咨询。";

    private StubServer server;
    private JSONObject user;
    private ListView list;
    /**
     * Holds every controller created by open, so tearDown can destroy each activity even when a
     * test fails midway.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The order matters: startServer also clears the default EventBus, loginSeeded then stores
        // a session for the new server in Preferences, and the privacy flag is set before any
        // activity is built.
        server = Harness.startServer();
        user = Harness.loginSeeded(server);
        Preferences.setAgreePrivacy(true);
    }

    @After
    public void tearDown() {
        // Each opened screen is paused, stopped and destroyed before the server is stopped on the
        // next line.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy(); // the circle fragments leave EventBus
        }
        server.stop();
    }

    @Test
    public void likeAndUnlikeAPost() throws Exception {
        openFeed();
        // A first tap likes the post; the zan line then names the logged-in user, and the server's
        // Zans for post 3 hold the user id 1001.
        row(OTHER_POST).findViewById(R.id.praiseBtn).performClick();
        await(() -> text(row(OTHER_POST), R.id.zanText).equals("♥ 13800138000"));
        assertEquals("取消赞", text(row(OTHER_POST), R.id.praiseBtn));
        assertEquals("[1001]", post(3).getJSONArray("Zans").toString());

        // A second tap on the same button undoes the like: the zan line is hidden and the server's
        // Zans array is empty again.
        row(OTHER_POST).findViewById(R.id.praiseBtn).performClick();
        await(() -> row(OTHER_POST).findViewById(R.id.zanText).getVisibility() == View.GONE);
        assertEquals(0, post(3).getJSONArray("Zans").length());
    }

    @Test
    public void commentReplyAndDeleteOwnComment() throws Exception {
        openFeed();
        // A plain comment is shown in the row as the author's phone, a full-width colon, then the
        // text, and it is stored as the first entry in post 3's Comments.
        comment(OTHER_POST, "多少钱？");
        await(() -> comments(OTHER_POST).contains("13800138000：多少钱？"));
        assertEquals("多少钱？", post(3).getJSONArray("Comments").getJSONObject(0).getString("Content"));

        // Tapping another user's reply line does not send anything; it only sets the comment box
        // hint so that the next send goes out as a reply to that user.
        commentLine(COMMENTED_POST, "13900139000 回复 13800138000：有的，今天可以发货。").performClick();
        assertEquals("回复13900139000：", ((EditText) row(COMMENTED_POST).findViewById(R.id.commentEdit)).getHint().toString());
        ((EditText) row(COMMENTED_POST).findViewById(R.id.commentEdit)).setText("好的");
        row(COMMENTED_POST).findViewById(R.id.sendCommentBtn).performClick();
        await(() -> comments(COMMENTED_POST).contains("13800138000 回复 13900139000：好的"));
        // The reply is stored as post 1's third comment, and the test checks that its PId is 2.
        assertEquals(2, post(1).getJSONArray("Comments").getJSONObject(2).getInt("PId"));

        // Tapping the user's own comment line asks for confirmation, and the positive button
        // removes the comment from both the row and the seed.
        commentLine(OTHER_POST, "13800138000：多少钱？").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !comments(OTHER_POST).contains("多少钱？"));
        assertEquals(0, post(3).getJSONArray("Comments").length());
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        openFeed();
        // An empty text is refused on the device: a toast appears and no comment reaches post 3.
        comment(OTHER_POST, "");
        awaitToast("请输入评论内容");
        assertEquals(0, post(3).getJSONArray("Comments").length());
    }

    @Test
    public void deleteOwnPostCallChatAndOpenPosterCircle() throws Exception {
        MainActivity main = openFeed();
        // On the user's own post the chat button is hidden and the delete button is offered.
        assertEquals(View.GONE, row(OWN_POST).findViewById(R.id.chatBtn).getVisibility());
        row(OWN_POST).findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // position returns -1 once the deleted post has left the adapter, and one of the four
        // seeded posts being gone leaves three in the seed.
        await(() -> position(OWN_POST) < 0);
        assertEquals(3, server.state.seed.getJSONArray("circlePosts").length());

        View other = row(OTHER_POST);
        assertEquals(View.GONE, other.findViewById(R.id.deleteBtn).getVisibility());
        // For another user's post, call starts ACTION_DIAL with a tel: URI for the poster's
        // number.
        other.findViewById(R.id.callBtn).performClick();
        Intent dial = awaitStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());

        // The chat intent is routed by URI: the path names a private conversation, and targetId
        // carries the poster's id, 1002.
        other.findViewById(R.id.chatBtn).performClick();
        Intent chat = awaitStarted(main);
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("1002", chat.getData().getQueryParameter("targetId"));

        // Tapping the avatar opens that poster's own circle, passing the id 1002 as an int extra.
        other.findViewById(R.id.userLogo).performClick();
        Intent circle = awaitStarted(main);
        assertEquals(SingleFriendCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(1002, circle.getIntExtra(SingleFriendCircleActivity.INTENT_PARAMS_USER_ID, 0));
    }

    @Test
    public void feedRefreshesAndLoadsMorePages() throws Exception {
        JSONArray posts = server.state.seed.getJSONArray("circlePosts");
        // With these 8 posts added before the feed opens, the seed holds 12 posts, while the first
        // page shows only 10, so a second page must exist.
        for (int i = 0; i < 8; i++) {
            posts.put(newPost(100 + i, "配件清仓" + i));
        }
        openFeed();
        await(() -> posts().length == 10);

        // A thirteenth post is added, and then a pull-to-refresh reloads page one: it still has 10
        // rows, now headed by the new post.
        posts.put(newPost(200, "刚到的新货"));
        pull(list);
        await(() -> posts().length == 10 && "刚到的新货".equals(posts()[0].getContent()));

        // Scrolling near the end loads the next page: 13 posts in all give 10 + 3 = 13 rows.
        list.setSelection(list.getCount() - 2);
        await(() -> posts().length == 13);
        // The footer is the adapter's last item, and asking for its view directly reads it without
        // scrolling.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("没有更多了", ((TextView) footer.getChildAt(0)).getText().toString()); // the last page ends it
    }

    @Test
    public void ownCircleChangesBackgroundAndOffersPosting() throws Exception {
        // User 1001's own circle lists only that user's two seeded posts.
        SingleFriendCircleActivity single = open(SingleFriendCircleActivity.class,
                new Intent().putExtra(SingleFriendCircleActivity.INTENT_PARAMS_USER_ID, 1001));
        list = single.findViewById(R.id.listView);
        await(() -> posts().length == 2);
        for (FriendCircleModel post : posts()) {
            assertEquals(1001, post.getUserId());
        }

        // Tapping the banner opens ImagePickerActivity. Feeding back a picked image uploads it and
        // stores its URL in the seed's circleBackgrounds under the key "1001".
        single.findViewById(R.id.bannerImg).performClick();
        Intent picker = awaitStarted(single);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(single).receiveResult(picker, Activity.RESULT_OK, AccountTest.pickedImage());
        await(() -> server.state.seed.optJSONObject("circleBackgrounds").optString("1001")
                .startsWith(server.baseUrl() + "/upload/"));

        // The add button appears only on the logged-in user's own circle, and it opens
        // SendFriendCircleActivity.
        assertEquals(View.VISIBLE, single.findViewById(R.id.addBtn).getVisibility());
        single.findViewById(R.id.addBtn).performClick();
        assertEquals(SendFriendCircleActivity.class.getName(), awaitStarted(single).getComponent().getClassName());

        SingleFriendCircleActivity other = open(SingleFriendCircleActivity.class,
                new Intent().putExtra(SingleFriendCircleActivity.INTENT_PARAMS_USER_ID, 1002));
        assertEquals(View.GONE, other.findViewById(R.id.addBtn).getVisibility());
    }

    @Test
    public void postTextAndPictureAfterPermissionCheck() throws Exception {
        MainActivity main = openFeed();
        // user is the record returned by the server's state, so changing IsAudit alters the next
        // answer: while the flag is false, the add button leads to AuditingActivity instead of the
        // posting screen.
        user.put("IsAudit", false);
        main.findViewById(R.id.addBtn).performClick();
        assertEquals(AuditingActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

        user.put("IsAudit", true);
        main.findViewById(R.id.addBtn).performClick();
        SendFriendCircleActivity send = Harness.launch(awaitStarted(main));
        GridView grid = send.findViewById(R.id.imagesGrid);
        // Tapping grid cell 0 opens the picker with a limit of 9 images, and after one pick the
        // grid grows from one cell to two.
        grid.performItemClick(null, 0, 0);
        Intent picker = awaitStarted(send);
        assertEquals(9, picker.getIntExtra("maxCount", 0));
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, AccountTest.pickedImage());
        await(() -> grid.getAdapter().getCount() == 2);
        ((EditText) send.findViewById(R.id.circleEdit)).setText("今天修好一台老捷达");
        // A successful send shows a toast and finishes the posting screen.
        send.findViewById(R.id.sendBtn).performClick();
        awaitToast("发布成功");
        assertTrue(send.isFinishing());

        // The feed reloads with 4 seeded posts + 1 new post = 5, with the new post first and its
        // single picture uploaded to the server.
        await(() -> posts().length == 5 && "今天修好一台老捷达".equals(posts()[0].getContent()));
        String[] pictures = posts()[0].getPictures();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].startsWith(server.baseUrl() + "/upload/"));
    }

    private MainActivity openFeed() {
        // Tab index 2 opens MainActivity on the circle tab, and the wait for at least four posts
        // means the seeded posts have arrived.
        MainActivity main = open(MainActivity.class, new Intent().putExtra(MainActivity.INTENT_PARAM_TAB, 2));
        list = main.findViewById(R.id.listView);
        await(() -> posts().length >= 4);
        return main;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The controller is recorded
        // before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private FriendCircleModel[] posts() {
        // Returns an empty array until the adapter is set, so await can poll this method before
        // the first answer arrives. Only FriendCircleModel items are kept, which skips header and
        // footer positions.
        if (list.getAdapter() == null) return new FriendCircleModel[0];
        ArrayList<FriendCircleModel> posts = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            if (list.getItemAtPosition(p) instanceof FriendCircleModel) posts.add((FriendCircleModel) list.getItemAtPosition(p));
        }
        return posts.toArray(new FriendCircleModel[0]);
    }

    /**
     * Gives the first adapter position whose post content matches exactly, or -1 when there is
     * none.
     */
    private int position(String content) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof FriendCircleModel && content.equals(((FriendCircleModel) item).getContent())) return p;
        }
        return -1;
    }

    /** The shown row of the post, scrolled into view. */
    private View row(String content) {
        // setSelection only asks the list to scroll, and its views are recycled. This method
        // therefore waits until the child at position minus the first visible position exists and
        // shows this post's content. The one-element array lets the lambda hand that child back.
        int position = position(content);
        assertTrue(position >= 0);
        list.setSelection(position);
        View[] row = new View[1];
        await(() -> (row[0] = list.getChildAt(position - list.getFirstVisiblePosition())) != null
                && content.equals(text(row[0], R.id.contentText)));
        return row[0];
    }

    private void comment(String post, String text) {
        // Each step calls row again because clicking can rebind the row, so a view fetched earlier
        // may now show another post.
        row(post).findViewById(R.id.commentBtn).performClick();
        await(() -> row(post).findViewById(R.id.commentBar).getVisibility() == View.VISIBLE);
        ((EditText) row(post).findViewById(R.id.commentEdit)).setText(text);
        row(post).findViewById(R.id.sendCommentBtn).performClick();
    }

    /**
     * Joins the comment lines with newlines, so callers can test a single line with contains.
     */
    private String comments(String post) {
        ViewGroup lines = row(post).findViewById(R.id.commentsLayout);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            all.append(((TextView) lines.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }

    /**
     * Only an exact text match counts. fail throws, so the return null after it exists only to
     * satisfy the compiler.
     */
    private View commentLine(String post, String line) {
        ViewGroup lines = row(post).findViewById(R.id.commentsLayout);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (((TextView) lines.getChildAt(i)).getText().toString().equals(line)) return lines.getChildAt(i);
        }
        fail("no comment " + line);
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the server's seed rather than the UI, and throws AssertionError when no post has this
     * id.
     */
    private JSONObject post(int id) throws Exception {
        JSONArray posts = server.state.seed.getJSONArray("circlePosts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getInt("Id") == id) return posts.getJSONObject(i);
        }
        throw new AssertionError("no post " + id);
    }

    /**
     * Has the same shape as the seeded posts: each post is by user 1002, with no pictures, likes
     * or comments.
     */
    private static JSONObject newPost(int id, String content) throws Exception {
        return new JSONObject().put("Id", id).put("UserId", 1002).put("Content", content)
                .put("Pictures", new JSONArray()).put("CreateDate", "2024-06-01T08:00:00")
                .put("Zans", new JSONArray()).put("Comments", new JSONArray());
    }

    /** Pulls the list down far enough to refresh. */
    private static void pull(ListView list) {
        // All three events share one down time. The drag goes from y=10 to y=200, which is a
        // 190-pixel pull, and it ends with an UP at the same point.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }
}
