/*
 * Robolectric tests of finding the bike by Bluetooth from the lost-mode map. Each test starts with
 * a bike whose last position is a minute old and a phone that reports Bluetooth LE. LostCar plays
 * the car's side, feeding advertisements to the app's scans and answering connections. The tests
 * cover turning Bluetooth on through the system request, reading signal strength on the proximity
 * screen, connecting straight from the map, and refusing a bike without Bluetooth support.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LAT;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.ebicycle.EbikeRider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth proximity from the car's map. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothFindBikeActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
        // A position one minute old at the car's coordinates, so the map has a car location to
        // show.
        rider.state.addPosition(UDID, (int) (System.currentTimeMillis() / 1000) - 60, CAR_LAT, CAR_LNG, "Alexanderplatz");
        // Declares Bluetooth LE on the phone's package manager for every test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    @Test
    public void theCarsSignalShowsHowCloseItIs() {
        // Marks the bike as Bluetooth-capable. The last test leaves this out and is refused.
        rider.state.setDeviceField(UDID, "bluetooth_support", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        rider.login();
        LostModeMapActivityNew map = EbikeRider.open(LostModeMapActivityNew.class);

        // Bluetooth is off: the app asks to turn it on, then opens the proximity screen
        map.findViewById(R.id.iv_my_bluetooth).performClick();
        // The tap asks for Bluetooth through startActivityForResult. The test turns the adapter on
        // and returns RESULT_OK in place of the system dialog.
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, null);
        BluetoothFindBikeActivity find = TestScreens.open(BluetoothFindBikeActivity.class,
                EbikeRider.started(BluetoothFindBikeActivity.class));
        assertEquals("Looking for e-bike", TestScreens.text(find, R.id.tv_find_bike_01));

        // another device's advertisement changes nothing; the car's at -75 dBm is 83 % and "very close"
        idleUntil(LostCar::scanning, 10000);
        // Another device's data, even at the stronger -60 dBm, must not move the gauge.
        LostCar.advertise("0123456789ab", -60);
        // The car is recognised by the manufacturer data the server holds for it.
        LostCar.advertise(rider.state.carBluetoothData(UDID), -75);
        // Runs pending main-looper work before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(83, find.circleProgressBar.getProgress());
        assertEquals(find.getString(R.string.eb_find_bike_02_s), TestScreens.text(find, R.id.tv_find_bike_02));

        // The find button closes the screen.
        find.findViewById(R.id.btn_find).performClick();
        assertTrue(find.isFinishing());
    }

    @Test
    public void withBluetoothOnTheMapConnectsToTheCarInRangeAndOpensTheProximityScreen() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Makes the car answer a GATT connection, so the map can connect once it sees the car.
        LostCar.answersConnections();
        rider.login();
        EbikeRider.open(LostModeMapActivityNew.class);
        idleUntil(LostCar::scanning, 10000);
        // Even at -80 dBm the map connects and opens the proximity screen by itself, passing the
        // bike's udid.
        LostCar.advertise(rider.state.carBluetoothData(UDID), -80);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertEquals(UDID, EbikeRider.started(BluetoothFindBikeActivity.class).getStringExtra("udid"));
    }

    @Test
    public void aCarWithoutBluetoothIsRefused() {
        // bluetooth_support is never set here, so the tap ends in the refusal toast instead of the
        // enable request.
        rider.login();
        LostModeMapActivityNew map = EbikeRider.open(LostModeMapActivityNew.class);
        map.findViewById(R.id.iv_my_bluetooth).performClick();
        assertEquals("不是管理员不能操作蓝牙找车", ShadowToast.getTextOfLatestToast());
    }
}
