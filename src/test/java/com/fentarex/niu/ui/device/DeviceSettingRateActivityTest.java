/*
 * Tests the reporting-rate screen for a phone-type device. Each run starts from a full app restart
 * through the welcome screen, so device categories are fetched and stored before login. bindPhone
 * seeds the server with a user, a device and a two-mode category, and openRateScreen opens the
 * rate screen for that udid. One test picks the second mode and expects the server to store its
 * mode and interval. The other confirms without picking and expects the stored mode's interval
 * both on the server and in the local device table.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.dao.sqlite.DeviceCategorySQLite;
import com.fentarex.niu.dao.sqlite.DeviceSQLite;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingRateActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own server, which
     * tearDown stops.
     */
    private final StubServer server = StubServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's phone device of a two-mode category: 3 every 600 s, 2 every 60 s. */
    private void bindPhone(StubState state, String phone, String udid) {
        // The password is stored in its UserBizHelper.encryptPassword form; login later sends the
        // plain "secret1".
        String uid = state.registerUser(phone, UserBizHelper.encryptPassword("secret1"));
        state.bindDevice(uid, udid, "my phone");
        // Category 100 ties the device to the category registered next. The modes array order
        // gives the rows, so row 0 is mode 3 at 600 s and row 1 is mode 2 at 60 s.
        state.setDeviceField(udid, "category", 100);
        state.setCategory(100, "Find my phone", JsonParser.parseString(
                "[{mode:3,interval:600,text:'Normal',remark:'every ten minutes'},"
                        + "{mode:2,interval:60,text:'Often',remark:'every minute'}]").getAsJsonArray());
    }

    /** The app started and logged in as that user, with the device's rate screen open. */
    private DeviceSettingRateActivity openRateScreen(String phone, String udid) {
        TestApp.restart();

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The category table is read per language, so the wait uses the same choice the app
        // derives from the phone locale.
        String lang = PhoneInfoUtils.isChinese() ? "zh" : "en";
        // Login waits until the welcome screen's fetch has filled the category table, so the
        // categories are stored before the rate screen opens.
        TestApp.idleUntil(() -> !new DeviceCategorySQLite().findAll(lang).isEmpty());
        TestLogin.logIn(phone, "secret1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingRateActivity.class).putExtra("udid", udid);
        return Robolectric.buildActivity(DeviceSettingRateActivity.class, intent).setup().get();
    }

    @Test
    public void theStartFetchesTheCategoriesAndAPickedRateIsSaved() {
        StubState state = server.state();
        bindPhone(state, "13800000077", "p1");
        DeviceSettingRateActivity screen = openRateScreen("13800000077", "p1");
        ListView list = screen.findViewById(R.id.device_setting_rate_list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is mode 2 with interval 60, so saving must store rate 60 and mode 2. The click is
        // given a real row view built from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        screen.findViewById(R.id.device_setting_rate_btnSure).performClick();
        // The wait is on the server record, which only gains a rate field once the save request
        // arrives.
        TestApp.idleUntil(() -> state.device("p1").has("rate") && state.device("p1").get("rate").getAsInt() == 60);
        assertEquals(2, state.device("p1").get("mode").getAsInt());
    }

    @Test
    public void sureWithoutPickingKeepsTheStoredModesInterval() {
        StubState state = server.state();
        bindPhone(state, "13800000078", "p2");
        // Stored mode 3 has interval 600 in the category, which is the value expected after
        // confirming with nothing picked.
        state.setDeviceField("p2", "mode", 3);
        DeviceSettingRateActivity screen = openRateScreen("13800000078", "p2");
        screen.findViewById(R.id.device_setting_rate_btnSure).performClick();
        TestApp.idleUntil(screen::isFinishing);
        assertEquals(600, state.device("p2").get("rate").getAsInt());
        // The local device row must agree with the server's 600.
        assertEquals(600, new DeviceSQLite().find("p2").getRate().intValue());
    }
}
