/*
 * Robolectric test of adding a Bluetooth key. From Home the user goes through the key entry and
 * the add screen to the connect screen, types a key id and scans. The server's record of the bike
 * must then list that id.
 */
package com.fentarex.niu.ui.keyboard;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.ebicycle.EbikeRider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueKeyConnectActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    @Test
    public void theTypedKeyIsBoundToTheScooter() {
        // TestScreens.logIn supplies the intent Home opens with, so rider.login() is not called
        // here.
        HomeActivity home = TestScreens.open(HomeActivity.class, TestScreens.logIn(EbikeRider.PHONE, "secret1"));
        TestScreens.tapEntry(home, R.string.home_entry_blue_key);
        BlueKeyAddActivity add = TestScreens.open(BlueKeyAddActivity.class, TestScreens.nextStarted(BlueKeyAddActivity.class));
        add.findViewById(R.id.btn_blue_key_add).performClick();
        // EbikeRider.started checks that the add screen launched the connect screen and returns
        // its intent.
        BlueKeyConnectActivity connect = TestScreens.open(BlueKeyConnectActivity.class, EbikeRider.started(BlueKeyConnectActivity.class));

        ((EditText) connect.findViewById(R.id.et_bluekey_device_id)).setText("20481802");
        connect.findViewById(R.id.btn_bluekey_scan).performClick();
        // Waits on the server state rather than the screen. The key list appears once the binding
        // request has been handled, and the typed id must be its first entry.
        idleUntil(() -> rider.state.device(UDID).has("keys"), 10000);

        assertEquals("20481802", rider.state.device(UDID).getAsJsonArray("keys").get(0).getAsString());
    }
}
