/*
 * Sets up what the e-bike screen tests share: a server holding one registered user bound to one
 * bike, rides fed into that server, a login, and helpers to open screens, check started
 * activities, tap and run the main looper. Each test makes one instance with start() in its setup
 * and calls stop() in its teardown. The static helpers need no instance and are also used by tests
 * in other packages. Rides must be recorded before the screens that read them are opened.
 */
package com.fentarex.niu.ui.ebicycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the e-bike screens: the server stand-in with a rider (phone 13800000002) who is
 * the admin of the e-bike "eb1", the rides the bike reported (positions one a minute), and a login
 * as the login screen makes it (login request, UserManager.doLoginSuccess).
 */
public final class EbikeRider {
    public static final String PHONE = "13800000002";
    public static final String UDID = "eb1";

    public final StubServer server;
    public final StubState state;
    public final String uid;

    /**
     * The server starts before the app restarts. The user and the bike go into its state right
     * away, so every instance begins with the same account and binding. The password is stored in
     * the form UserBizHelper.encryptPassword produces.
     */
    private EbikeRider() {
        server = StubServer.start();
        TestApp.restart();
        state = server.state();
        uid = state.registerUser(PHONE, UserBizHelper.encryptPassword("secret1"));
        state.bindDevice(uid, UDID, "e-bike");
    }

    public static EbikeRider start() {
        return new EbikeRider();
    }

    /** Seconds of yesterday at the given hour and minute. */
    public static int yesterdayAt(int hour, int minute) {
        // Uses the default time zone. For example, (8, 0) gives yesterday at 08:00:00.000 local
        // time, turned into whole seconds since the epoch and cast to int.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** The bike reports a ride: points one a minute from begin, heading east by 0.005 degrees (~480 m) a minute. */
    public void ride(int begin, int minutes) {
        // The bound is inclusive: a 10-minute ride stores 11 points, Road 0 to Road 10, the last
        // one ten minutes after begin. At latitude 31.2 each step is about 0.476 km, so 10 minutes
        // come to about 4.8 km and 20 to about 9.5.
        for (int i = 0; i <= minutes; i++) {
            state.addPosition(UDID, begin + i * 60, 31.2, 121.5 + i * 0.005, "Road " + i);
        }
    }

    /** Logs in as the login screen does. */
    public void login() {
        TestLogin.logIn(PHONE, "secret1");
    }

    /** Opens a screen with the udid extra, as the screen that opens it does. */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Every screen opened here gets the same udid, the bike bound in the constructor.
        intent.putExtra("udid", UDID);
        return TestScreens.open(type, intent);
    }

    /** The activity the app started next; checks its class. */
    public static Intent started(Class<? extends Activity> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // checked only once. Tests that only need to know something started call
        // peekNextStartedActivity first.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A tap, after the screens' 500 ms fast-click filter has passed. */
    public static void click(Activity activity, int id) {
        click(activity, id, 500);
    }

    /** A tap, after a fast-click filter of filterMillis (real time, kept across screens) has passed. */
    public static void click(Activity activity, int id, long filterMillis) {
        try {
            // Real time has to pass, not looper time: 600 ms for the default filter. An interrupt
            // fails the test instead of tapping early.
            Thread.sleep(filterMillis + 100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestScreens.tap(activity.findViewById(id));
        // Runs what the tap posted to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, the app's clock moving on five times faster than real time (its
     * animations and delays), until the condition holds; fails after millis of real time.
     */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        TestApp.runUntil(condition, 100, millis);
    }

    public void stop() {
        server.stop();
    }
}
