package com.valsadex.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valsadex.server.StubServer;
import com.valsadex.user.application.Preferences;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stand-in server, the seeded account, waiting for answers. */
final class Harness {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "123456";

    private Harness() {
    }

    /**
     * Starts the stand-in server for one test, with a fresh EventBus: screens of earlier tests
     * would otherwise still take this test's events.
     */
    static StubServer startServer() throws Exception {
        // EventBus keeps its default bus in this static field. Clearing it makes getDefault()
        // build a new bus for this test.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return StubServer.startForApp();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds. Each round advances the main looper 10 ms and sleeps 10 ms so
        // HTTP threads can deliver.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Waits for a toast with this text. */
    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seeded workshop account in, as LoginActivity stores the login answer. */
    static JSONObject loginSeeded(StubServer server) throws Exception {
        JSONObject user = server.state.userByPhone(PHONE);
        // The same shape as a login answer: Result holding Status, SessionId, user id, name and an
        // "im-" token.
        JSONObject result = new JSONObject().put("Status", true)
                .put("SessionId", server.state.login(user))
                .put("UserId", user.getString("UserId"))
                .put("UserName", user.getString("UserName"))
                .put("Token", "im-" + user.getString("UserId"));
        Preferences.setUserInfo(new JSONObject().put("Result", result).toString());
        return user;
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent awaitStarted(Activity activity) {
        return awaitStarted(activity, false);
    }

    /**
     * Waits for a started activity; with fromApplication, one started through the application
     * context (ExitApplication, DataParser's redirects).
     */
    static Intent awaitStarted(Activity activity, boolean fromApplication) {
        Intent[] started = new Intent[1];
        // Starts made through the application context are recorded on the application's shadow,
        // not the activity's.
        await(() -> (started[0] = fromApplication
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds and resumes the activity that the intent starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        try {
            // The class is taken from the intent's component, so the intent must name one
            // explicitly.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
