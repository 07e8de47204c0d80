/*
 * Acts as a user on the app's screens: typing, tapping only controls that are on screen and show
 * something, and walking Home's More tab. It also takes the next activity the app started and
 * builds it as Android would, and phoneAt feeds the host's location service a GPS fix.
 */
package com.fentarex.niu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;

/** Test helper: what a user does on a screen, and following the screens the app starts, as Android would. */
public final class TestScreens {

    private TestScreens() {
    }

    /**
     * Runs the main looper, with the app's clock moving on (its delays, countdowns and animations), until the app
     * starts an activity; checks that it is the expected one and returns its intent.
     */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The condition itself moves the looper clock 50 ms each time it is checked, so delays and
        // countdowns elapse; a 2 s delay, for example, needs about 40 checks within idleUntil's
        // ten-second real-time limit.
        TestApp.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // peek leaves the intent queued; getNextStartedActivity below then removes it.
            return app.peekNextStartedActivity() != null;
        });
        Intent intent = app.getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity the app started last, built as Android would start it. */
    public static <T extends Activity> T follow(Class<T> type) {
        // Removes the next started intent from the queue; a mismatch fails with both class names
        // rather than building the wrong screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return open(type, next);
    }

    /** Logs in on the login screen as the user does; returns the intent of Home, which the app starts next. */
    public static Intent logIn(String phone, String password) {
        // A fresh LoginActivity is built each time; the fields are filled with setText, and the
        // button goes through tap's checks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_tv_phone, phone);
        type(login, R.id.login_tv_pwd, password);
        click(login, R.id.login_btn_login);
        return nextStarted(HomeActivity.class);
    }


    /** Opens the screen an intent of the app names. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** On Home, opens the "More" tab and taps the entry with that title. */
    public static void tapEntry(HomeActivity home, int title) {
        // Taps the tab-bar entry whose text is the More label, then the list entry showing the
        // given string resource.
        tapText((ViewGroup) home.findViewById(R.id.home_tab_bar), home.getString(R.string.home_tab_more));
        tapText((ViewGroup) home.findViewById(R.id.home_more_list), home.getString(title));
    }

    private static void tapText(ViewGroup views, String text) {
        for (int i = 0; i < views.getChildCount(); i++) {
            // Every child is cast to TextView, so a child of another type throws
            // ClassCastException. The first equal text wins and is clicked directly, without tap's
            // on-screen checks.
            if (text.equals(((TextView) views.getChildAt(i)).getText().toString())) {
                views.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /**
     * Sets the whole text in one call, so the field's watchers see a single change rather than one
     * per key.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the text key by key, as a keyboard does (the phone fields insert their spaces while typing). */
    public static void typeKeys(Activity activity, int id, String keys) {
        TextView view = (TextView) activity.findViewById(id);
        // Clearing first makes the result the typed keys alone; each append then runs the field's
        // watchers once, for example eleven times for an eleven-digit number.
        view.setText("");
        for (char key : keys.toCharArray()) {
            view.append(String.valueOf(key));
        }
    }

    public static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps a control as the user does: it must be on screen, of some size, and show a word, an image or a colour. */
    public static void tap(View control) {
        // Pending main-looper work runs first, so layout and visibility reflect the latest state
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Failure messages name a view by its resource entry name, or by toString when it has no
        // id.
        String name = control.getId() == View.NO_ID ? control.toString() : control.getResources().getResourceEntryName(control.getId());
        assertTrue(name + " is not on screen", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        assertTrue(name + " shows nothing", shows(control));
        control.performClick();
    }

    private static boolean shows(View view) {
        Drawable background = view.getBackground();
        // && binds tighter than ||, so any one of three tests suffices. These are a background
        // other than a fully transparent ColorDrawable, a TextView with text or a compound
        // drawable, or an ImageView with a drawable.
        if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)
                || view instanceof TextView && (((TextView) view).getText().length() > 0
                        || Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(Objects::nonNull))
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        // Otherwise a ViewGroup shows something if any VISIBLE child does, checked recursively; a
        // transparent container holding an ImageView with a drawable, for example, passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && shows(child)) {
                return true;
            }
        }
        return false;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's position, as the host's location service reports it (location permission granted, GPS on). */
    public static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider is enabled before the fix is
        // simulated, so the fix arrives from an enabled provider the app may read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager host = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(host).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host).simulateLocation(fix);
    }
}
