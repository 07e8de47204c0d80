/*
 * Drives the app from WelcomeActivity and records each screen it reaches. After launching the
 * first activity, it repeatedly advances the main looper, takes the next activity intent the app
 * started, builds that activity and passes it to show. show prints the activity's visible texts
 * and renders its decor view to a PNG. The loop ends after MAX_SCREENS screens or RUN_MILLIS of
 * wall-clock time, and StubServer is stopped in every case.
 */
package com.fentarex.niu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in its host (Robolectric) with the server stand-in. It launches the launcher activity and, as
 * Android would, starts each activity the app starts, running the main looper; for each screen it prints the activity's
 * name and its visible texts and saves a PNG under target/screens/. Not part of the default test run (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Counts the first screen too, so at most nine started activities are followed.
     */
    private static final int MAX_SCREENS = 10;
    private static final long RUN_MILLIS = 60000;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            show(current, dir, 1);
            int screens = 1;
            long end = System.currentTimeMillis() + RUN_MILLIS;
            while (screens < MAX_SCREENS && System.currentTimeMillis() < end) {
                // idleFor moves the looper clock on by 500 ms, so the app's posted delays and
                // timers fire; the short real sleep gives work on other threads time to progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
                // Taking the intent removes it from the queue, so each started activity is built
                // once; intents without an explicit component are skipped.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    continue;
                }
                // Throws ClassCastException if the named class is not an Activity, which ends the
                // run.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                show(current, dir, ++screens);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, File dir, int number) throws IOException {
        // Pending main-looper work runs first, so updates posted during setup appear in the texts
        // and the image.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts);
        System.out.println("== screen " + number + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // Skipped when the decor has no size yet; otherwise the file name joins the screen number
        // and the simple class name, for example 2-HomeActivity.png.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(dir, number + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree, so texts under a
        // hidden parent never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
