/*
 * Checks that rotating the search screen while the server's Bluetooth-id answer is pending leaves
 * no scan running once the user presses stop. The fake server holds back /helper/getBtId until the
 * activity has been recreated, so each instance's answer arrives only after the turn. scans reads
 * the callbacks registered with the shadow scanner, which is where a scan left behind would show.
 */
package com.fentarex.niu.ui.lostmode.lostmodeble;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.ebicycle.EbikeRider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class LostModeFindDeviceActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    private static Set<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The phone is turned while the car's Bluetooth id is on its way: once the user stops, no scan is left running. */
    @Test
    public void aTurnedScreenLeavesNoScanBehind() {
        rider.login();
        // Bluetooth must be on, or the activity never asks the server for the id.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostModeFindDeviceActivity.class).putExtra("udid", UDID);
        // the server answers once the screen has turned
        CompletableFuture<Void> turned = new CompletableFuture<>();
        rider.server.handle("/helper/getBtId", (request, state) -> {
            turned.join();
            // The "ffff" prefix is dropped by the activity before it compares, so the car's data
            // is what must match.
            return "{\"code\":200,\"btId\":\"ffff" + state.carBluetoothData(UDID) + "\"}";
        });
        ActivityController<LostModeFindDeviceActivity> screen = Robolectric.buildActivity(LostModeFindDeviceActivity.class, intent).setup();
        // recreate destroys the first instance and creates a new one; both have sent their request
        // by now.
        screen.recreate();
        turned.complete(null);
        idleUntil(() -> !scans().isEmpty(), 10000);
        // After the first scan appears, 1.5 s more gives any later answer time to start its own
        // scan as well.
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled, 5000);

        TestScreens.click(screen.get(), R.id.btn_find_device_stop);
        // Stop ends only the current instance's scan, so any callback still registered was started
        // by another instance.
        assertTrue("a scan is left running", scans().isEmpty());
    }
}
