/*
 * Opens the recharge list from the settings hub for a user with one bound vehicle, d171. The list
 * must show exactly that vehicle. Tapping its row must start the recharge screen with the udid in
 * the extras. setUp registers the user, binds the device and logs in through the screens before
 * any activity is built.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.logIn;
import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.device.RechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recharge list reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class RechargeListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // The state is local because only setUp needs it: the test reads everything back from the
        // screens.
        StubState state = server.state();
        TestApp.restart();
        String uid = state.registerUser("13800001701", UserBizHelper.encryptPassword("secret171"));
        state.bindDevice(uid, "d171", "red scooter");
        logIn("13800001701", "secret171");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theListShowsTheVehiclesAndOpensTheRecharge() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_recharge);
        RechargeListActivity recharge = open(RechargeListActivity.class, nextStarted(RechargeListActivity.class));
        ListView list = recharge.findViewById(R.id.setting_recharge_list);
        // One bound vehicle gives exactly one row, and it shows the device's udid.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("d171", ((TextView) list.getChildAt(0).findViewById(R.id.setting_recharge_tvUdid)).getText().toString());

        // Position 0 is the only row; the started recharge intent must carry udid d171.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted(RechargeActivity.class);
        assertEquals("d171", next.getStringExtra("udid"));
    }
}
