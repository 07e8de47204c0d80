/*
 * Shared fixture for the device screen tests. Constructing it starts the stub server, restarts the
 * app and registers one user. The public server, state and uid fields let tests seed and inspect
 * server data directly. A test calls start, binds devices, then calls login, opens screens with
 * settings or waits with awaitStarted, and ends with stop. Binding must come before login, since
 * login is when the cache takes in the user's devices.
 */
package com.fentarex.niu.ui.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the device screens: the server stand-in with a user (phone 13800000071) and the
 * devices a test binds, and a login as the login screen makes it (login request, then
 * UserManager.doLoginSuccess), after which the app's cache holds the user's devices.
 */
public final class DeviceUser {
    public static final String PHONE = "13800000071";
    /**
     * Plain text: registration stores its encryptPassword form, while login passes this plain
     * value to TestLogin.logIn.
     */
    private static final String PASSWORD = "secret71";

    public final StubServer server;
    public final StubState state;
    public final String uid;

    private DeviceUser() {
        server = StubServer.start();
        TestApp.restart();
        state = server.state();
        // The uid the server assigned; bind uses it to make this user each device's administrator.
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
        // Tests change properties on the returned record after binding, such as lock and
        // brand_modified, and rely on it being the server's own record.
        JsonObject device = state.bindDevice(uid, udid, name);
        JsonObject ebike = new JsonObject();
        ebike.addProperty("lock", 1);
        ebike.addProperty("turnon", 1);
        ebike.addProperty("mileage", 0);
        device.add("ebike", ebike);
        // The time is in epoch seconds; every bound device gets exactly one position at the same
        // fixed coordinates.
        state.addPosition(udid, time, 31.2, 121.5, "Main street");
        return device;
    }

    public void login() {
        TestLogin.logIn(PHONE, PASSWORD);
    }

    public static int now() {
        // Whole seconds since the epoch cast to int, the unit bind and addPosition take.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Opens a vehicle's settings, as its row in the device list does. */
    public static DeviceSettingActivity settings(String udid) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("udid", udid);
        // setup runs create, start and resume, so the screen is live when returned.
        return Robolectric.buildActivity(DeviceSettingActivity.class, open).setup().get();
    }

    /** Waits until the app starts an activity (an answer of the server stand-in arrives first). */
    public static Intent awaitStarted() {
        // Peeking leaves the intent queued, so callers can still follow it or pop it afterwards.
        TestApp.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }


    public void stop() {
        server.stop();
    }
}
