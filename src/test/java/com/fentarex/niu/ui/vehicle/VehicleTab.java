/*
 * Test helper that sets up the vehicle tab and drives it. Constructing it starts a StubServer,
 * restarts the app and registers the fixed user. A test then binds vehicles, calls open, which
 * logs in and waits until Home shows the first vehicle's battery, and finally calls stop. The
 * view, text, click and pullDown methods act on Home's view tree and idle the main looper so
 * posted work runs. They, and home, need open to have been called first.
 */
package com.fentarex.niu.ui.vehicle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test helper for the vehicle tab and the screens it opens: the server stand-in with a user
 * (phone 13800000001) and the vehicles a test binds, a login as LoginActivity makes it (login
 * request, UserManager.doLoginSuccess, the first vehicle's detail), then Home on its vehicle tab.
 */
public final class VehicleTab {
    public static final String PHONE = "13800000001";

    public final StubServer server;
    public final StubState state;
    public final String uid;
    private ActivityController<HomeActivity> home;

    /**
     * The server is started before TestApp.restart. The user's password "secret1" is the one login
     * uses.
     */
    private VehicleTab() {
        server = StubServer.start();
        TestApp.restart();
        state = server.state();
        uid = state.registerUser(PHONE, UserBizHelper.encryptPassword("secret1"));
    }

    public static VehicleTab start() {
        return new VehicleTab();
    }

    /** Binds a vehicle (admin: this user) with a position; the test may set further fields. */
    public JsonObject bindVehicle(String udid, String name) {
        JsonObject device = state.bindDevice(uid, udid, name);
        // The position is stamped 60 s before now, so it is always recent.
        state.addPosition(udid, (int) (System.currentTimeMillis() / 1000) - 60, 31.2, 121.5, "Main street");
        return device;
    }

    /** Logs in as the login screen does and opens Home; waits until the tab shows the first vehicle's battery. */
    public HomeActivity open() {
        // Login must finish before Home is built so the tab finds the user and the first vehicle's
        // detail already loaded. The expected battery is read from the server's record of that
        // vehicle.
        login();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        final String battery = state.device(firstUdid).get("battery").getAsString();
        TestApp.runUntil(() -> battery.equals(text(R.id.tv_home_battery)));
        return home.get();
    }

    /**
     * Set by login and read by open. It is the first udid in the order the login response lists
     * them.
     */
    private String firstUdid;

    private void login() {
        firstUdid = TestLogin.logIn(PHONE, "secret1").getUdids().get(0).getUdid();
        final AtomicBoolean loaded = new AtomicBoolean();
        // Requests the first vehicle's detail the way the app does after login. Only
        // getDeviceDetail marks it loaded, and a login error fails the test at once.
        new VehicleNewUtil(RuntimeEnvironment.getApplication()).getFirstDeviceData(new VehicleContract.deviceList() {
            @Override
            public void getDeviceList(DeviceConfigUdid udid) {
            }

            @Override
            public void getDeviceDetail(int type, DeviceConfig device) {
                loaded.set(true);
            }

            @Override
            public void getLoginError() {
                throw new AssertionError("the first vehicle's detail did not load");
            }
        });
        TestApp.runUntil(loaded::get);
    }

    /**
     * Valid only after open, because home is null until then.
     */
    public HomeActivity home() {
        return home.get();
    }

    /**
     * Fails the test when the id is not in Home's view tree, so callers never get null.
     */
    public View view(int id) {
        View view = home.get().findViewById(id);
        assertNotNull(view);
        return view;
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user drags the tab's content down and lets go. */
    public void pullDown() {
        View pull = view(R.id.pull_refresh);
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes Home (its timers stop) and the server stand-in. */
    public void stop() {
        // Home exists only if open was called. It is taken through pause, stop and destroy in that
        // order before the server is stopped.
        if (home != null) {
            home.pause().stop().destroy();
        }
        server.stop();
    }
}
