/*
 * Robolectric tests, with native graphics so that bitmaps really decode and draw, that drive the
 * picture screens against a StubServer started before each test and stopped after it. The gallery
 * is checked for its start page, its page counter and closing on tap. The big-picture screen hands
 * off to the editor, whose markup is checked by decoding the centre pixel of the saved file before
 * that file is shared through the WeChat SDK. The picker tests make solid-colour JPEG files and
 * feed them back as the album or camera result. They then run CommonRequest.uploadImage and
 * compare each downloaded upload byte for byte with its source file, in selection order.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.valsadex.server.StubServer;
import com.valsadex.user.utils.CommonRequest;
import com.valsadex.user.view.MyGridView;
import com.valsadex.user.view.SelectPictureDialog;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Viewing, editing and sharing pictures; picking several pictures and uploading them in order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * Set in setUp and stopped in tearDown, so each test talks to the server that its own setUp
     * started.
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
    public void galleryPagesFromGivenIndexAndClosesOnTap() {
        // There are three distinct image URLs, and the gallery opens at index 1, so the counter
        // must read 2/3 (index plus one, over the list size).
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(server.imageUrl("p1"), server.imageUrl("p2"), server.imageUrl("p3")));
        Activity host = WebShareTest.host();
        PicturesGalleryActivity.start(host, pictures, 1);
        // start() only records an intent on the host; launch builds the gallery from that intent.
        PicturesGalleryActivity gallery = launch(shadowOf(host).getNextStartedActivity());
        TextView index = gallery.findViewById(R.id.indexText);
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        assertEquals("2/3", index.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        // Changing the page must update the counter at once, to 3/3, with no wait.
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        // The last child is taken as the page now shown, and the test waits for its server image
        // to decode into a BitmapDrawable before tapping it.
        ImageView page = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        await(() -> page.getDrawable() instanceof BitmapDrawable);
        page.performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void bigPictureIsMarkedUpSavedAndSharedAsImage() throws Exception {
        // The seeded login and WebShareTest's WeChat setup are done before any screen opens,
        // because the share at the end sends through the WeChat SDK.
        Harness.loginSeeded(server);
        WebShareTest.installWeChat();
        String url = server.imageUrl("part");
        Activity host = WebShareTest.host();
        BigPictureActivity.start(host, url, "刹车片");
        BigPictureActivity big = launch(shadowOf(host).getNextStartedActivity());
        assertEquals("刹车片", ((TextView) big.findViewById(R.id.navTitleText)).getText().toString());

        // The editor's image must finish loading before stroke runs, since stroke reads the view's
        // width and height to place its touch points.
        big.findViewById(R.id.editBtn).performClick();
        ImageEditorActivity editor = launch(shadowOf(big).getNextStartedActivity());
        ImageView image = editor.findViewById(R.id.imgView);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        stroke(image);
        // The stroke crosses the centre, so a red centre pixel in the first saved file shows that
        // the markup was written. After cancel, the next saved file has no red centre, which shows
        // the markup was discarded.
        editor.findViewById(R.id.saveBtn).performClick();
        Harness.awaitToast("保存成功");
        assertTrue(redAtCentre(saveAndShare(editor)));
        editor.findViewById(R.id.cancelBtn).performClick();
        Intent share = saveAndShare(editor);
        assertFalse(redAtCentre(share));
        // The share intent itself launches ShareDialogActivity. Tapping the session button must
        // send an image message to the chat scene and close the dialog.
        ShareDialogActivity dialog = launch(share);
        dialog.findViewById(R.id.sessionBtn).performClick();
        SendMessageToWX.Req req = WebShareTest.awaitWeChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void pictureAddressWithoutExtensionIsEditedAndShared() {
        Activity host = WebShareTest.host();
        ImageEditorActivity.start(host, server.baseUrl() + "/img/part");
        ImageEditorActivity editor = launch(shadowOf(host).getNextStartedActivity());
        // Cancel is tapped before the image has loaded, and the load is awaited afterwards, so the
        // later save runs on an editor that was cancelled while empty.
        editor.findViewById(R.id.cancelBtn).performClick();
        ImageView image = editor.findViewById(R.id.imgView);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        saveAndShare(editor);
    }

    @Test
    public void selectPictureDialogAnswersAlbumPicture() {
        Activity host = WebShareTest.host();
        // Granted before the dialog opens, because the album tap is expected to start an
        // ACTION_PICK intent straight away.
        shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectPictureDialog.start(host, 40);
        SelectPictureDialog dialog = launch(shadowOf(host).getNextStartedActivity());
        dialog.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked content URI comes back as the pick result. The dialog must then finish with
        // RESULT_OK and return the same URI under the selectedImage extra.
        shadowOf(dialog).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(photo, shadowOf(dialog).getResultIntent().getParcelableExtra("selectedImage"));
    }

    @Test
    public void severalAlbumPicturesAreUploadedInOrder() throws Exception {
        Harness.loginSeeded(server);
        // Row 0 is the album, so the picker's next started intent is the one for MatisseActivity.
        ImagePickerActivity picker = openPicker(0);
        Intent matisseIntent = shadowOf(picker).getNextStartedActivity();
        MatisseActivity matisse = launch(matisseIntent);
        // The widths 30, 40 and 50 make the three JPEGs differ in size as well as colour, so any
        // swap of order fails the byte comparison.
        File[] files = {jpeg(Color.RED, 30), jpeg(Color.GREEN, 40), jpeg(Color.BLUE, 50)};
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        clip.addItem(new ClipData.Item(Uri.fromFile(files[1])));
        clip.addItem(new ClipData.Item(Uri.fromFile(files[2])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        // Two hops are answered: Matisse's own inner pick gets the ClipData, and then Matisse's
        // result intent is relayed to the picker as the answer to matisseIntent.
        shadowOf(matisse).receiveResult(shadowOf(matisse).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        shadowOf(picker).receiveResult(matisseIntent, Activity.RESULT_OK, shadowOf(matisse).getResultIntent());
        assertTrue(picker.isFinishing());

        // The URL order must follow the ClipData order, so urls.get(i) must download exactly the
        // bytes of files[i].
        ArrayList<String> urls = upload(picker);
        assertEquals(3, urls.size());
        for (int i = 0; i < files.length; i++) {
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), download(urls.get(i)));
        }
    }

    @Test
    public void cameraPictureIsReturnedAndUploaded() throws Exception {
        Harness.loginSeeded(server);
        ImagePickerActivity picker = openPicker(1);
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written through the EXTRA_OUTPUT URI, as a camera app would write it, and
        // the result carries null data. The picker must therefore read the picture from the URI it
        // supplied itself.
        File photo = jpeg(Color.YELLOW, 60);
        try (OutputStream out = picker.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        ArrayList<String> urls = upload(picker);
        assertEquals(1, urls.size());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(urls.get(0)));

        // A second camera round in which the picker is rebuilt before the result arrives. The new
        // instance must still finish with RESULT_OK.
        picker = openPicker(1);
        camera = shadowOf(picker).getNextStartedActivity();
        picker = launch(picker.getIntent());  // the system rebuilt the sheet while the camera was open
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void failedPictureClosesProgressAndIsNotReportedWithTheNextPick() throws Exception {
        Harness.loginSeeded(server);
        // createTempFile leaves a zero-byte .jpg, which is placed between two valid pictures. The
        // listener calls fail(), so any callback for this batch fails the test.
        File empty = File.createTempFile("pic", ".jpg");
        CommonRequest.uploadImage(WebShareTest.host(), pickAlbum(jpeg(Color.RED, 30), empty, jpeg(Color.GREEN, 40)),
                (code, result) -> fail());
        // The batch must stop with the "please choose a picture" toast, and the progress dialog
        // must be dismissed rather than left showing.
        Harness.awaitToast("请选择图片");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second batch with a single file must report only its own upload: exactly one URL whose
        // bytes match blue, with nothing carried over from the failed batch.
        File blue = jpeg(Color.BLUE, 50);
        ArrayList<String> urls = new ArrayList<>();
        CommonRequest.uploadImage(WebShareTest.host(), pickAlbum(blue), (code, result) -> urls.addAll(result));
        await(() -> !urls.isEmpty());
        assertEquals(1, urls.size());
        assertArrayEquals(Files.readAllBytes(blue.toPath()), download(urls.get(0)));
    }

    /** The album screen's answer when these files are chosen. */
    private static Intent pickAlbum(File... files) {
        // MatisseActivity is launched directly with up to three selectable items. Its inner pick
        // is answered with a ClipData of the given files in argument order. files must not be
        // empty, or files[0] throws.
        MatisseActivity matisse = launch(new Intent(WebShareTest.host(), MatisseActivity.class).putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 3));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(matisse).receiveResult(shadowOf(matisse).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        return shadowOf(matisse).getResultIntent();
    }

    /** Opens the picker for up to three pictures and taps a row (0 album, 1 camera). */
    private static ImagePickerActivity openPicker(int row) {
        Activity host = WebShareTest.host();
        // The grid's child at index row is clicked, with row used as both the position and the id,
        // so row must name a laid-out child (0 or 1 here).
        ImagePickerActivity.start(host, 61, 3);
        ImagePickerActivity picker = launch(shadowOf(host).getNextStartedActivity());
        MyGridView grid = picker.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(row), row, row);
        return picker;
    }

    /** Uploads the picker's answer as its callers do and returns the URLs the listener gets. */
    private static ArrayList<String> upload(ImagePickerActivity picker) {
        // Fails early unless the picker finished with RESULT_OK. The one-element array is a flag
        // the lambda can set, because a captured local must be effectively final; await polls that
        // flag.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> urls = new ArrayList<>();
        boolean[] done = new boolean[1];
        CommonRequest.uploadImage(WebShareTest.host(), shadowOf(picker).getResultIntent(), (code, result) -> {
            urls.addAll(result);
            done[0] = true;
        });
        await(() -> done[0]);
        return urls;
    }

    private static File jpeg(int color, int width) throws IOException {
        // Makes a bitmap of width by 30 pixels filled with one colour and writes it as a JPEG at
        // quality 90 to a new temp file. For example, jpeg(Color.RED, 30) gives a 30×30 red
        // picture.
        File file = File.createTempFile("pic", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static byte[] download(String url) throws IOException {
        // Reads the whole response body, so the caller can compare it byte for byte with a source
        // file.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A finger stroke across the middle of the picture. */
    private static void stroke(ImageView view) {
        // All three events share the down time t and are 10 ms apart. They run along the vertical
        // middle from 20% to 80% of the width. A 500-pixel-wide view gets x values of 100, 250 and
        // 400, so the stroke passes the centre that redAtCentre samples.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, view.getWidth() * 0.5f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y, 0));
    }

    /** Taps "保存并分享" and returns the share screen's intent, which carries the saved file. */
    private static Intent saveAndShare(ImageEditorActivity editor) {
        editor.findViewById(R.id.sendBtn).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        // The saved path must lie under BigPictureActivity.imagePath and start with part, the last
        // URL segment used in these tests.
        assertTrue(share.getStringExtra("image").startsWith(BigPictureActivity.imagePath + "/part"));
        return share;
    }

    private static boolean redAtCentre(Intent share) {
        // Samples the pixel at the middle of the saved bitmap. A red value above 200, with green
        // and blue below 80, counts as red: (230, 30, 40) passes, while (255, 255, 255) does not.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image"));
        int p = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        return Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80;
    }
}
