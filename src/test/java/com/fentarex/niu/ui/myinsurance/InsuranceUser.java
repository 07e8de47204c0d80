/*
 * Builds the shared fixture for the insurance tests. It starts the stub server, restarts the test
 * app, registers one user and binds the given vehicles, then logs in through the app's own login
 * path. Tests create cards and policies with activatedCard and policy, which call the server's
 * HTTP endpoints with the user's uid and token. They follow screens with open, started and click,
 * all of which read Robolectric's queue of started intents, and each read consumes one entry.
 * Every login must be paired with stop, which finishes Home if openFromHome built it and stops the
 * server.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper for the insurance screens: the server stand-in with a user (phone 13800000010) who
 * owns the vehicles a test binds, logged in as the login screen does it (login request, then
 * UserManager.doLoginSuccess); following the screens the app starts; insurance cards activated and
 * policies issued through the stand-in's own paths.
 */
public final class InsuranceUser {
    public static final String PHONE = "13800000010";
    /** A valid 18-digit ID card number (its check digit matches). */
    public static final String ID_CARD = "11010519491231002X";

    /**
     * The server and its state are public so tests can inspect stored records directly, as in
     * state.insuranceRecords(uid).
     */
    public final StubServer server;
    public final StubState state;
    public final String uid;
    /**
     * Stays null until openFromHome first builds Home, after which it is reused for this user.
     */
    private ActivityController<HomeActivity> home;

    private InsuranceUser(String... vehicles) {
        server = StubServer.start();
        TestApp.restart();
        state = server.state();
        uid = state.registerUser(PHONE, UserBizHelper.encryptPassword("secret10"));
        // Vehicles arrive as udid, name pairs, so ("d18", "scooter") binds d18 named scooter. An
        // odd count makes vehicles[i + 1] throw ArrayIndexOutOfBoundsException on the last pair.
        for (int i = 0; i < vehicles.length; i += 2) {
            state.bindDevice(uid, vehicles[i], vehicles[i + 1]);
        }
    }

    /** A user with the given vehicles (udid, name, udid, name, ...), logged in. */
    public static InsuranceUser login(String... vehicles) {
        InsuranceUser user = new InsuranceUser(vehicles);
        user.signIn();
        return user;
    }

    private void signIn() {
        TestLogin.logIn(PHONE, "secret10");
    }

    /** Leaves Home (its vehicle tab then binds nothing more) and stops the stand-in. */
    public void stop() {
        // home is set only by openFromHome, so tests that never opened Home skip the finish.
        if (home != null) {
            home.get().finish();
        }
        server.stop();
    }

    /** Issues an insurance card valid for a day and activates it on the vehicle through the stand-in's path. */
    public String activatedCard(String code, String type, int months, String udid) {
        // The card expires at now plus 24 × 3600 = 86,400 seconds, one day ahead in the server's
        // seconds clock. It is then activated on the vehicle through the HTTP endpoint, carrying
        // this user's uid and token.
        state.addInsuranceCode(code, type, months, now() + 24 * 3600);
        get("http://api.service.example/insurance/immedactive?active_code=" + code + "&udid=" + udid + token());
        return code;
    }

    /** A policy issued for an activated card through the stand-in's path; returns its stored record. */
    public JsonObject policy(String code, String type, int months, String udid) {
        // A policy is only issued for an activated card, so the card is created and activated
        // first in every call.
        activatedCard(code, type, months, udid);
        get("http://api.service.example/insurance/newinsure?udid=" + udid + "&active_code=" + code
                + "&name=Li&contact=" + PHONE + "&idcard=" + ID_CARD + "&chassis_id=C1&address=Road%201"
                + "&ebike_brand=Niu&plate_number=" + udid + "&ebike_model=N1" + token());
        for (JsonObject record : state.insuranceRecords(uid)) {
            // Records without an order_id are skipped; the first one with an order_id whose
            // active_code equals the code is returned.
            if (record.has("order_id") && code.equals(record.get("active_code").getAsString())) {
                return record;
            }
        }
        // An HTTP error would already have failed inside get, so this covers a successful response
        // after which no matching policy record was stored.
        throw new AssertionError("no policy issued for " + code);
    }

    /** Now in seconds, as the stand-in counts time. */
    public static int now() {
        // Milliseconds divided by 1000, then cast to int; for example 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private String token() {
        // Starts with "&" because it is always appended after other query parameters; the token is
        // read fresh from the server state on each call.
        return "&uid=" + uid + "&token=" + state.user(uid).token;
    }

    private static void get(String url) {
        try {
            // The whole body is read so the request completes. Any failure, including an HTTP
            // error status that makes getInputStream throw, is rethrown as an AssertionError so
            // the test fails at the call.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                in.readAllBytes();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens Home as after the login and taps its entry with that title. */
    public <T extends Activity> T openFromHome(int title, Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // Home is built and taken to resumed only once per user; later calls reuse the same
        // instance and its entry list.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup();
        }
        // Drains every intent Home started while setting up, so the intent read after the click is
        // the one the entry started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens Home started on its own
        }
        ViewGroup entries = home.get().findViewById(R.id.home_more_list);
        // Entries are matched by visible text against the title resource, and the first match is
        // clicked. If nothing matches, the test fails below with the title in the message.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (app.getString(title).equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
                return open(type);
            }
        }
        throw new AssertionError("no Home entry " + app.getString(title));
    }

    /** The next activity the app started, which must be of the given class. */
    public static Intent started(Class<? extends Activity> type) {
        // Idles the main looper once and does not poll, so this suits starts that happen on the
        // main thread without waiting for a server response.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the app to start an activity of the given class and opens it as Android would. */
    public static <T extends Activity> T open(Class<T> type) {
        // The AtomicReference carries the intent out of the polling lambda. Each poll consumes one
        // started intent, so the first activity started must be of the expected class or the
        // assertion below fails.
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        TestApp.idleUntil(() -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(type.getName(), next.get().getComponent().getClassName());
        // Builds the activity from the very intent the app sent and runs it through setup, so the
        // screen sees the same extras it would on a device.
        return Robolectric.buildActivity(type, next.get()).setup().get();
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idles after the click so work posted to the main thread runs before the caller asserts
        // on its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
