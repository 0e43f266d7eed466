/*
 * The start command's host (see README): Robolectric stands in for the Android device. It starts
 * the stand-in server (stubs/server), points the app at it (app.server), launches the launcher
 * activity, agrees to the privacy notice and logs in (the seeded account, or -Dlogin=phone:password),
 * and for each screen it passes through prints its texts and saves a PNG under target/.
 */
package com.valsadex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.server.StubServer;
import com.valsadex.user.MainActivity;
import com.valsadex.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int screen;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.startForApp();
        System.out.println("stand-in server at " + server.baseUrl());
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            Activity agree = started(main.get());
            show(agree);
            agree.findViewById(R.id.confirmBtn).performClick();
            main.pause().resume();
            Activity login = started(main.get());
            show(login);
            String[] account = System.getProperty("login", "13800138000:123456").split(":");
            ((EditText) login.findViewById(R.id.phoneEdit)).setText(account[0]);
            ((EditText) login.findViewById(R.id.passwordEdit)).setText(account[1]);
            login.findViewById(R.id.loginBtn).performClick();
            Activity home = startedAfterAnswer(login);
            show(home != null ? home : login);
        } finally {
            server.stop();
        }
    }

    private Activity started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity startedAfterAnswer(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity next = started(activity);
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        screen++;
        System.out.println("---- screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) {
                System.out.println("  " + value);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
