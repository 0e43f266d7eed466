/*
 * Robolectric tests that drive the account screens through their views against a local test server
 * started fresh for each test. Each test then checks both the screen that opens next and the
 * server's stored user records. Server state is read directly, for example to fetch the SMS code
 * or captcha the app was sent. Helpers at the end confirm option picker dialogs, wait for progress
 * dialogs to close and build an image picker result.
 */
package com.valsadex.user;

import static com.valsadex.user.Harness.await;
import static com.valsadex.user.Harness.awaitStarted;
import static com.valsadex.user.Harness.awaitToast;
import static com.valsadex.user.Harness.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Start, login, registration, workshop info and forgotten password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps users, codes and handler overrides from leaking between
        // tests; tearDown stops it.
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartAsksPrivacyConsentThenOpensLogin() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // On first start, before consent is stored, the main screen launches the consent dialog
        // rather than login.
        Intent agreeIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AgreeDialogActivity.class.getName(), agreeIntent.getComponent().getClassName());
        AgreeDialogActivity agree = launch(agreeIntent);

        agree.findViewById(R.id.messageText1).performClick();
        assertEquals(PrivacyAgreementActivity.class.getName(),
                shadowOf(agree).getNextStartedActivity().getComponent().getClassName());

        agree.findViewById(R.id.confirmBtn).performClick();
        assertTrue(Preferences.isAgreePrivacy());
        // Pausing and resuming makes the main screen check the stored consent again; now that
        // consent is set, it opens login and finishes itself.
        main.pause().resume();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void loginWithSeededAccountOpensMain() {
        LoginActivity login = login(Harness.PASSWORD);
        Intent main = awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertSame checks that the session saved on the device resolves to the very record of
        // the seeded phone, not just an equal copy.
        assertSame(server.state.userByPhone(Harness.PHONE),
                server.state.userBySession(Preferences.getUserInfo().SessionId));
        // Consent is stored before the main screen is launched, so it stays open instead of
        // sending the user to the consent dialog and finishing.
        Preferences.setAgreePrivacy(true);
        Activity home = launch(main);
        assertTrue(!home.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("000000");
        // The toast shows the server's error text unchanged, and no session is saved.
        awaitToast("用户名或密码错误");
        assertNull(Preferences.getUserInfo().SessionId);
    }

    private LoginActivity login(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phoneEdit)).setText(Harness.PHONE);
        ((EditText) login.findViewById(R.id.passwordEdit)).setText(password);
        // Only clicks; callers wait for the outcome themselves because the answer arrives later.
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void registerWithCitySmsCodeAndAgreementThenFillInfo() throws Exception {
        String phone = "13912345678";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The city list has to be loaded before the picker is opened.
        awaitProgressClosed();

        register.findViewById(R.id.pickProvince).performClick();
        // Wheel positions 1, 0, 0 select the city whose name is checked here and whose id, 440300,
        // is checked after registering.
        choose(ShadowDialog.getLatestDialog(), 1, 0, 0);
        assertEquals("深圳市", ((TextView) register.findViewById(R.id.cityNameTV)).getText().toString());

        ((EditText) register.findViewById(R.id.phoneEdit)).setText(phone);
        register.findViewById(R.id.codeBtn).performClick();
        // Checked right after the click, before the answer arrives, so a second tap cannot ask for
        // another code.
        assertFalse("no second code while the first is asked for", register.findViewById(R.id.codeBtn).isEnabled());
        awaitToast("验证码已发送");
        ((EditText) register.findViewById(R.id.codeEdit)).setText(server.state.smsCode(phone));

        register.findViewById(R.id.toAgreement).performClick();
        AgreementActivity agreement = launch(shadowOf(register).getNextStartedActivity());
        // The agreement text reaches the web view later, so the check repeats until the content is
        // there.
        await(() -> {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data =  // keeps its charset, '#' and '%'
                    shadowOf((android.webkit.WebView) agreement.findViewById(R.id.contentWebView)).getLastLoadDataWithBaseURL();
            return data != null && data.data.contains("云配用户注册协议");
        });

        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        register.findViewById(R.id.registerBtn).performClick();
        assertEquals(EditInfoActivity.class.getName(), awaitStarted(register).getComponent().getClassName());
        JSONObject user = server.state.userByPhone(phone);
        assertEquals("440300", user.getString("CityId"));
        // Registration also logs the new user in: the stored session belongs to the record just
        // created.
        assertSame(user, server.state.userBySession(Preferences.getUserInfo().SessionId));

        // From here on, the city list request fails with a server message, to check the error
        // toast and an empty picker on a new register screen.
        server.on("getcitys", request -> { throw new StubServer.Fail("系统繁忙"); });
        RegisterActivity without = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        awaitToast("系统繁忙");
        without.findViewById(R.id.pickProvince).performClick();
        choose(ShadowDialog.getLatestDialog());  // no cities to choose from: nothing is chosen
        assertEquals("", ((TextView) without.findViewById(R.id.cityNameTV)).getText().toString());
    }

    @Test
    public void fillWorkshopInfoWithRegionAndDoorPhoto() throws Exception {
        // loginSeeded returns the server's own record object, so the assertions at the end see the
        // changes the save made.
        JSONObject user = Harness.loginSeeded(server);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.workshopEdit)).setText("顺达汽修");
        ((EditText) edit.findViewById(R.id.communicatorEdit)).setText("李师傅");
        ((EditText) edit.findViewById(R.id.addressEdit)).setText("南山区科技路8号");

        edit.findViewById(R.id.pickProvince).performClick();
        // Positions 0, 1, 1 choose province, city and district, giving the text checked next and
        // the RegionId checked after saving.
        choose(ShadowDialog.getLatestDialog(), 0, 1, 1);
        assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.provinceTV)).getText().toString());

        edit.findViewById(R.id.saveBtn).performClick();
        // Saving is refused until a door photo is chosen.
        awaitToast("请上传图片！");

        edit.findViewById(R.id.uploadImg).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, pickedImage());
        // The photo is decoded and shown later; a BitmapDrawable in the logo view means it has
        // arrived.
        await(() -> ((ImageView) edit.findViewById(R.id.logoImg)).getDrawable() instanceof BitmapDrawable);

        edit.findViewById(R.id.saveBtn).performClick();
        Intent home = awaitStarted(edit, true);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("顺达汽修", user.getString("CompanyName"));
        assertEquals("440305", user.getString("RegionId"));
        // A door photo URL under the server's upload path shows the photo was uploaded before the
        // info was saved.
        assertTrue(user.getString("DoorPic").startsWith(server.baseUrl() + "/upload/"));
    }

    @Test
    public void answerNotLoggedInSendsUserToLogin() {
        // The server does not know this session id, so its answer to the upload is the
        // not-logged-in reply.
        Preferences.setUserInfo("{\"Result\":{\"SessionId\":\"expired\"}}");
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
        edit.findViewById(R.id.uploadImg).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, pickedImage());
        Intent login = awaitStarted(edit, true);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Besides sending the user to login, that reply clears the stored session.
        assertNull(Preferences.getUserInfo().SessionId);
    }

    @Test
    public void forgottenPasswordIsResetThroughCaptchaAndSmsCode() {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Waits until the captcha image is shown before reading the expected captcha from the
        // server state.
        await(() -> ((ImageView) change.findViewById(R.id.imgCodeBtn)).getDrawable() != null);
        ((EditText) change.findViewById(R.id.phoneEdit)).setText(Harness.PHONE);
        ((EditText) change.findViewById(R.id.imgCodeEdit)).setText(server.state.captcha());
        change.findViewById(R.id.codeBtn).performClick();
        awaitToast("验证码已发送");

        ((EditText) change.findViewById(R.id.codeEdit)).setText(server.state.smsCode(Harness.PHONE));
        change.findViewById(R.id.nextBtn).performClick();
        // A valid SMS code reveals the new-password section of the same screen.
        await(() -> change.findViewById(R.id.change_pwd).getVisibility() == View.VISIBLE);

        ((EditText) change.findViewById(R.id.newPwdEdit)).setText("abc654321");
        ((EditText) change.findViewById(R.id.confirmPwdEdit)).setText("abc654321");
        change.findViewById(R.id.confirmBtn).performClick();
        // Confirming the new password closes the screen once the server has accepted it.
        await(change::isFinishing);

        // Logging in with the new password proves the server changed it.
        LoginActivity login = login("abc654321");
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    /** Confirms the options picker dialog with the given wheel positions. */
    static void choose(Dialog picker, int... positions) {
        // Wheels are collected in view-tree order and set one by one, so a listener reacting to
        // one wheel runs before the next wheel is set; more positions than wheels throws
        // IndexOutOfBoundsException. NumberPicker.setValue does not notify its listener, so the
        // listener is called by hand, with 0 passed as the old value. With no positions only the
        // confirm button is clicked, and it must exist, or the click throws a
        // NullPointerException.
        ArrayList<NumberPicker> wheels = new ArrayList<>();
        // A one-element array lets the recursive collect hand the confirm button back.
        Button[] confirm = new Button[1];
        collect(picker.getWindow().getDecorView(), wheels, confirm);
        for (int i = 0; i < positions.length; i++) {
            NumberPicker wheel = wheels.get(i);
            wheel.setValue(positions[i]);
            NumberPicker.OnValueChangeListener listener = shadowOf(wheel).getOnValueChangeListener();
            if (listener != null) {
                listener.onValueChange(wheel, 0, positions[i]);
            }
        }
        confirm[0].performClick();
    }

    private static void collect(View view, ArrayList<NumberPicker> wheels, Button[] confirm) {
        // NumberPicker is itself a ViewGroup, so it is tested first, and its inner views are then
        // not searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
            confirm[0] = (Button) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, confirm);
            }
        }
    }

    static void awaitProgressClosed() {
        // Also true when no dialog has been shown at all.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The answer of the image picker: one JPEG file. */
    static Intent pickedImage() {
        try {
            File file = File.createTempFile("door", ".jpg");
            // A 40 by 30 solid-colour bitmap written as JPEG gives the screen a real file it can
            // decode.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF1E88E5);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            // The path list goes in the extra the screen reads the picked files from.
            return new Intent().putStringArrayListExtra("extra_result_selection_path", paths);
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so tests can call this without declaring IOException.
            throw new IllegalStateException(e);
        }
    }
}
