/*
 * Drives the lost-car find screen end to end in Robolectric with a fake rider session that holds
 * the car's last position. The private find() helper logs in, opens the car's map, taps its find
 * button and returns the screen that tap started. Each test then places the phone by latitude
 * alone, due north of the car, and polls until routeTo sees the expected single route line. The
 * tests cover which end pin and hint appear at each distance, that a moved phone still leaves one
 * route, and that a closed screen stops receiving broadcasts.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LAT;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.CAR_LNG;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.leave;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.listening;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.markerAt;
import static com.fentarex.niu.ui.lostmode.newlostmode.LostCar.routes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.ebicycle.EbikeRider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The route from the phone to the car, walking or driving by distance, and the hint by distance. */
@RunWith(RobolectricTestRunner.class)
public class LostModeMapActivityFindTest {
    /**
     * A fresh session for each test, started in setUp and stopped in tearDown; its state supplies
     * the car's position to the screens under test.
     */
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
        // The timestamp is in whole seconds and set 600 s back, so the car's last report is ten
        // minutes old when the screens read it.
        rider.state.addPosition(UDID, (int) (System.currentTimeMillis() / 1000) - 600, CAR_LAT, CAR_LNG, "Alexanderplatz");
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    /** The car's map, then its "find the car" button. */
    private LostModeMapActivityFind find() {
        rider.login();
        LostModeMapActivityNew map = EbikeRider.open(LostModeMapActivityNew.class);
        map.findViewById(R.id.loc_map_find).performClick();
        // The intent started by the map's button is handed to TestScreens.open, so the find screen
        // is built from the same extras the app sent.
        return TestScreens.open(LostModeMapActivityFind.class, EbikeRider.started(LostModeMapActivityFind.class));
    }

    /** The route line on the map, from the phone to the car. */
    private static boolean routeTo(LostModeMapActivityFind find, double fromLat) {
        List<Polyline> lines = routes(find);
        // Zero lines, or more than one, count as "not yet", so idleUntil keeps polling instead of
        // failing on a half-drawn or doubled route.
        if (lines.size() != 1) {
            return false;
        }
        List<LatLng> points = lines.get(0).getPoints();
        LatLng from = points.get(0);
        LatLng to = points.get(points.size() - 1);
        // Only the start's latitude is compared because every test moves the phone due north along
        // CAR_LNG; the end must match the car on both axes within 1e-6 degrees.
        return Math.abs(from.latitude - fromLat) < 1e-6 && Math.abs(to.latitude - CAR_LAT) < 1e-6 && Math.abs(to.longitude - CAR_LNG) < 1e-6;
    }

    @Test
    public void aWalkingRouteLeadsToTheCarWithTheHintByDistance() {
        // At about 111 km per degree of latitude, 0.009 × 111 ≈ 1.0 km, which this test expects to
        // get a walking route.
        TestScreens.phoneAt(CAR_LAT + 0.009, CAR_LNG); // 1 km
        LostModeMapActivityFind find = find();
        idleUntil(() -> routeTo(find, CAR_LAT + 0.009), 10000);
        // a walking route ends at the car with the end pin
        assertTrue(markerAt(find, R.drawable.icon_map_new_pinss_end, CAR_LAT, CAR_LNG));
        assertEquals(find.getString(R.string.eb_map_msg_02), TestScreens.text(find, R.id.tv_map_msg));

        TestScreens.phoneAt(CAR_LAT + 0.0005, CAR_LNG); // 55 m
        // Moving the phone without reopening the screen must be enough for the hint text to
        // switch.
        idleUntil(() -> find.getString(R.string.eb_map_msg_01).equals(TestScreens.text(find, R.id.tv_map_msg)), 10000);
    }

    @Test
    public void aCarFarAwayGetsADrivingRouteAndAnOfflineCarItsLastTime() {
        // Marks the car offline on the fake server, which the message check below expects to see.
        rider.state.setDeviceField(UDID, "state", 4);
        TestScreens.phoneAt(CAR_LAT + 0.27, CAR_LNG); // 30 km
        LostModeMapActivityFind find = find();
        idleUntil(() -> routeTo(find, CAR_LAT + 0.27), 10000);
        // Unlike the walking case, the driving route ends with no end pin at the car.
        assertFalse(markerAt(find, R.drawable.icon_map_new_pinss_end, CAR_LAT, CAR_LNG));
        assertTrue(TestScreens.text(find, R.id.tv_map_msg).startsWith("The car is offline; last seen "));

        // the phone moves on: the map keeps one route
        TestScreens.phoneAt(CAR_LAT + 0.25, CAR_LNG);
        idleUntil(() -> markerAt(find, R.drawable.map_location_per_icon, CAR_LAT + 0.25, CAR_LNG), 10000);
        // Idling after the phone marker has moved lets any redraw queued with it finish, so the
        // count below sees the settled map: the old route replaced, not joined by a new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, routes(find).size());
    }

    /** Back from the route: the closed screen no longer listens to the app's broadcasts. */
    @Test
    public void aClosedRouteStopsListening() throws Exception {
        LostModeMapActivityFind find = find();
        assertTrue(listening(LostModeMapActivityFind.class));
        // Must run after the listening check above, so the same screen is seen both registered and
        // then unregistered.
        leave(find);
        assertFalse("the closed route still listens", listening(LostModeMapActivityFind.class));
    }
}
