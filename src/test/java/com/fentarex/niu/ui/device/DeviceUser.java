package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the device screens: the server stand-in with a user (phone 13800000071) and the
 * devices a test binds, and a login as the login screen makes it (login request, then
 * UserManager.doLoginSuccess), after which the app's cache holds the user's devices.
 */
public final class DeviceUser {
    public static final String PHONE = "13800000071";
    private static final String PASSWORD = "secret71";

    public final StubServer server;
    public final StubState state;
    public final String uid;

    private DeviceUser() {
        server = StubServer.start();
        TestApp.restart();
        state = server.state();
        uid = state.registerUser(PHONE, UserBizHelper.encryptPassword(PASSWORD));
    }

    public static DeviceUser start() {
        return new DeviceUser();
    }

    /**
     * Binds an e-bike (admin: this user; its record carries the e-bike data, locked) whose last
     * position is at the given time, in seconds.
     */
    public JsonObject bind(String udid, String name, int time) {
        JsonObject device = state.bindDevice(uid, udid, name);
        JsonObject ebike = new JsonObject();
        ebike.addProperty("lock", 1);
        ebike.addProperty("turnon", 1);
        ebike.addProperty("mileage", 0);
        device.add("ebike", ebike);
        state.addPosition(udid, time, 31.2, 121.5, "Main street");
        return device;
    }

    public void login() {
        HashMap<String, String> vars = new HashMap<String, String>();
        vars.put("user", PHONE);
        vars.put("pwd", UserBizHelper.encryptPassword(PASSWORD));
        vars.put("type", "m");
        final AtomicReference<UserSession> session = new AtomicReference<UserSession>();
        new RequestTemplate().getForObject("http://api.vendor.example/service/authNew?user={user}&pwd={pwd}&type={type}&model=1",
                UserSession.class, new DefaultHttpListener<UserSession>() {
                    @Override
                    protected void onResponseNormal(UserSession result) {
                        session.set(result);
                    }
                }, vars);
        idleUntil(() -> session.get() != null);
        new UserManager().doLoginSuccess(session.get());
    }

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The activity the app started last, built as Android would start it. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits until the app starts an activity (an answer of the server stand-in arrives first). */
    public static Intent awaitStarted() {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Runs the main looper (and the app's timers, in real time) until the condition holds; fails after 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void stop() {
        server.stop();
    }
}
