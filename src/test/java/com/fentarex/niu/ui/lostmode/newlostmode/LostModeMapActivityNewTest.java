/*
 * Checks the vehicle tab's car map in Robolectric against a fake vehicle tab that holds bound
 * cars, their positions and server fields. openMap places the phone 1 km north and calls
 * openCarMap, which binds car d1, records its position, opens the tab, waits for its location icon
 * and taps the map area. Each test waits on map markers or server fields instead of fixed delays,
 * and confirm() answers the app's common dialog. The cases cover markers and header text, a car
 * missing from the cache, live tracking on and off with and without the phone's position, and
 * unregistering broadcasts on close.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LAT;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LNG;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.leave;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.listening;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.markerAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle tab's map of the car and the phone, and live tracking. */
@RunWith(RobolectricTestRunner.class)
public class LostModeMapActivityNewTest {
    /**
     * Started fresh before each test and stopped after it; its state is the fake server's view of
     * the bound car.
     */
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    /**
     * Seconds since the epoch, the unit addPosition takes.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Home on the vehicle tab, a tap on its map; the phone is 1 km north of the car. */
    private LostModeMapActivityNew openMap() {
        TestScreens.phoneAt(CAR_LAT + 0.009, CAR_LNG);
        return openCarMap();
    }

    private LostModeMapActivityNew openCarMap() {
        tab.bindVehicle("d1", "scooter");
        // A report 30 s old, recent enough for the map to place the car.
        tab.state.addPosition("d1", now() - 30, CAR_LAT, CAR_LNG, "Alexanderplatz");
        tab.open();
        // The tap only works once the tab has loaded the car, which the visible location icon
        // shows.
        TestApp.runUntil(() -> tab.view(R.id.iv_location).getVisibility() == View.VISIBLE);
        tab.click(R.id.mapview_onclick);
        return TestScreens.follow(LostModeMapActivityNew.class);
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the dialog's message before answering, so a prompt for the wrong action fails the
        // test instead of being accepted.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.common_dialog_tvMessage)).getText().toString());
        dialog.findViewById(R.id.common_dialog_btn1).performClick();
        // Runs the work the button click queued on the main thread before the caller checks server
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabsMapShowsTheCarAndThePhone() {
        LostModeMapActivityNew map = openMap();
        // Both markers must be in place at once: the car's at its report and the phone's 0.009°
        // (about 1 km) north.
        TestApp.runUntil(() -> markerAt(map, R.drawable.map_location_bike_icon, CAR_LAT, CAR_LNG)
                && markerAt(map, R.drawable.map_location_per_icon, CAR_LAT + 0.009, CAR_LNG));
        assertEquals("scooter", ((TextView) map.findViewById(R.id.common_header_tv_title)).getText().toString());
        assertEquals("Alexanderplatz", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());

        // a car the app has not cached: the screen closes with a message, as Android ends it
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), LostModeMapActivityNew.class).putExtra("udid", "d9");
        // create() alone is enough, because the screen finishes itself while it is being created
        // when d9 has no cached data.
        ActivityController<LostModeMapActivityNew> closing = Robolectric.buildActivity(LostModeMapActivityNew.class, gone).create();
        assertTrue(closing.get().isFinishing());
        assertEquals("获取设备信息为空", ShadowToast.getTextOfLatestToast());
        // Destroys the half-built screen so it does not outlive the test.
        closing.destroy();
    }

    @Test
    public void liveTrackingFollowsTheCarUntilSwitchedOff() {
        LostModeMapActivityNew map = openMap();
        TestApp.runUntil(() -> markerAt(map, R.drawable.map_location_bike_icon, CAR_LAT, CAR_LNG));

        map.findViewById(R.id.iv_my_real_time).performClick();
        confirm(map.getString(R.string.eb_real_time_msg));
        // The first confirm turns tracking on, which reaches the fake server as track = 1; has()
        // guards get(), which would be null before the first write.
        TestApp.runUntil(() -> tab.state.device("d1").has("track") && tab.state.device("d1").get("track").getAsInt() == 1);

        // the car moves on; the map follows it from the server within the 5 s refresh
        tab.state.addPosition("d1", now(), CAR_LAT - 0.002, CAR_LNG, "Karl-Marx-Allee");
        // 12000 ms leaves room for two 5 s refreshes, so one slow cycle does not fail the test.
        TestApp.runUntil(() -> markerAt(map, R.drawable.map_location_bike_icon, CAR_LAT - 0.002, CAR_LNG), 12000);

        map.findViewById(R.id.iv_my_real_time).performClick();
        confirm(map.getString(R.string.eb_real_time_cal_msg));
        // The second confirm, with a different message, turns tracking off again on the server.
        TestApp.runUntil(() -> tab.state.device("d1").get("track").getAsInt() == 0);
    }

    /** Without the phone's position (no location permission) the map centres on the car and tracks it. */
    @Test
    public void withoutThePhonesPositionTheCarIsCentredAndTracked() {
        // openCarMap skips phoneAt, so the screen never has a phone position here.
        LostModeMapActivityNew map = openCarMap();
        map.findViewById(R.id.iv_my_location_bike).performClick();
        // The map's centre latitude must equal the car's within 1e-6°.
        assertEquals(CAR_LAT, LostCar.map(map).getMapStatus().target.latitude, 1e-6);

        map.findViewById(R.id.iv_my_real_time).performClick();
        confirm(map.getString(R.string.eb_real_time_msg));
        tab.state.addPosition("d1", now(), CAR_LAT - 0.002, CAR_LNG, "Karl-Marx-Allee");
        // Tracking must still follow the car's moves even with no phone position known.
        TestApp.runUntil(() -> markerAt(map, R.drawable.map_location_bike_icon, CAR_LAT - 0.002, CAR_LNG), 12000);
    }

    /** Back from the map: the closed screen no longer listens to the app's broadcasts. */
    @Test
    public void aClosedMapStopsListening() throws Exception {
        LostModeMapActivityNew map = openMap();
        // Must hold before leave(), or the later assertFalse would prove nothing.
        assertTrue(listening(LostModeMapActivityNew.class));
        leave(map);
        assertFalse("the closed map still listens", listening(LostModeMapActivityNew.class));
    }
}
