/*
 * Checks DeviceLocationMapActivity reached from the device list's address icon, either directly or
 * through Home's Devices entry. The tests cover several paths. When the phone is abroad on the
 * Baidu map, the map offers the Google map. The marker, battery and address show and follow a
 * refresh. The trip icon opens the last trip and plays it, and the Google map's camera lands on
 * the device. Helpers read a text view, walk from Home to the map, and find the Baidu map's first
 * marker.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.CoordinateTransform;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.ebicycle.MyStrokeFootMapActivity;

import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A device's address icon in the list opens it on the map, with its marker, battery and place; refresh fetches its new place. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationMapActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static String text(DeviceLocationMapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /** Home's Devices entry, then the only device's address icon in the list. */
    private static DeviceLocationMapActivity mapFromHome(HomeActivity home) {
        // Going through Home's entry opens the list from the intent Home starts, not from a
        // directly built activity.
        TestScreens.tapEntry(home, R.string.home_entry_devices);
        DeviceListActivity list = TestScreens.open(DeviceListActivity.class, TestScreens.nextStarted(DeviceListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        // The list fills after the devices arrive, so the test waits for its single row.
        TestApp.runUntil(() -> rows.getChildCount() == 1);
        TestScreens.tap(rows.getChildAt(0).findViewById(R.id.dli_ivAddress));
        return TestScreens.follow(DeviceLocationMapActivity.class);
    }

    @Test
    public void abroadOnTheBaiduMapTheMapOffersGoogleAndHomeComesBackOnIt() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        // A phone position outside China is what makes the map offer the switch.
        TestScreens.phoneAt(48.8566, 2.3522);
        HomeActivity home = TestScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        DeviceLocationMapActivity map = mapFromHome(home);

        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TestScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn1));
        TestScreens.follow(DeviceSwitchMapActivity.class);
        // Switching finishes both the map and Home, so Home must be reopened from the intent the
        // switch starts.
        assertTrue(map.isFinishing() && home.isFinishing());
        TestScreens.open(HomeActivity.class, TestScreens.nextStarted(HomeActivity.class));
        assertTrue(MapApi.isGoogleMap());
        TestApp.restart();
        // Checking again after a restart shows the choice was stored, not only held in memory.
        assertTrue(MapApi.isGoogleMap());
    }

    /**
     * The Baidu MapView is the first child of the map frame. The method returns the first Marker
     * among its overlays, or null while none is drawn.
     */
    private static Marker marker(DeviceLocationMapActivity screen) {
        MapView view = (MapView) ((ViewGroup) screen.findViewById(R.id.dlm_layoutMap)).getChildAt(0);
        for (Overlay overlay : view.getMap().getOverlays()) {
            if (overlay instanceof Marker) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    @Test
    public void theAddressIconShowsTheDeviceOnTheMapAndRefreshMovesItToItsNewPlace() {
        // a vehicle as the stand-in binds it, with no e-bike data of the test's
        user.state.bindDevice(user.uid, "d1", "Scooter");
        user.state.addPosition("d1", DeviceUser.now() - 60, 31.2, 121.5, "Main street");
        user.state.setDeviceField("d1", "battery", 80);
        user.login();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        TestApp.runUntil(() -> rows.getChildCount() == 1);

        TestScreens.tap(rows.getChildAt(0).findViewById(R.id.dli_ivAddress));
        DeviceLocationMapActivity map = TestScreens.follow(DeviceLocationMapActivity.class);
        // The marker is drawn only after the position arrives, so the test waits for it before
        // reading it.
        TestApp.runUntil(() -> marker(map) != null);

        // The 0.01 degree tolerance leaves room for any shift between stored and shown
        // coordinates.
        assertEquals(31.2, marker(map).getPosition().latitude, 0.01);
        assertEquals(121.5, marker(map).getPosition().longitude, 0.01);
        assertEquals("80%", text(map, R.id.loc_map_tvState));
        assertTrue(text(map, R.id.loc_map_tvAddress).contains("Main street"));

        // The new position is the newest, so refresh must show it. The marker is waited for again
        // because it is redrawn.
        user.state.addPosition("d1", DeviceUser.now(), 31.3, 121.6, "River road");
        TestScreens.tap(map.findViewById(R.id.loc_map_ivRefresh));
        TestApp.runUntil(() -> text(map, R.id.loc_map_tvAddress).contains("River road") && marker(map) != null);
        assertEquals(121.6, marker(map).getPosition().longitude, 0.01);
    }

    /** Through Home: the map's trip icon opens the device's last reported trip, where Play runs the arrow along it. */
    @Test
    public void theTripIconOpensTheLastTripAndPlayRunsTheArrowOverTheMap() {
        user.bind("d1", "Scooter", DeviceUser.now() - 3600);
        // Six positions a minute apart, from half an hour ago, moving 0.005° east each step and
        // ending at Road 5.
        int begin = DeviceUser.now() - 1800;
        for (int i = 0; i <= 5; i++) {
            user.state.addPosition("d1", begin + i * 60, 31.2, 121.5 + i * 0.005, "Road " + i);
        }
        user.login();
        HomeActivity home = TestScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Five steps of 0.005° longitude at latitude 31.2 are about 0.476 km each, 2.38 in all.
        // Waiting for that value ensures Home has the trip before the map is opened.
        TestApp.runUntil(() -> "2.38".equals(((TextView) home.findViewById(R.id.vehicle_tvLastMile)).getText().toString()));
        DeviceLocationMapActivity map = mapFromHome(home);
        TestApp.runUntil(() -> marker(map) != null);

        TestScreens.tap(map.findViewById(R.id.loc_map_ivFoot));
        Intent opened = TestScreens.nextStarted(MyStrokeFootMapActivity.class);
        // The trip is identified by its start time, which is the first position's time.
        assertEquals(begin, opened.getIntExtra("checkTime", 0));
        MyStrokeFootMapActivity trip = TestScreens.open(MyStrokeFootMapActivity.class, opened);
        TestApp.runUntil(() -> "Road 5".equals(((TextView) trip.findViewById(R.id.tv_end_address)).getText().toString()));
        // the map fills the screen under the header; the arrow, an image, lies on it
        View mapFrame = trip.findViewById(R.id.foot_map_layoutMap);
        ImageView arrow = (ImageView) trip.findViewById(R.id.eb_trip_anim_arrow);
        assertTrue(mapFrame.getHeight() > trip.getWindow().getDecorView().getHeight() / 2);
        assertTrue(arrow.getDrawable() != null && arrow.getParent() == mapFrame.getParent());
        List<Float> arrowAt = new ArrayList<>();
        // frames come as the clock moves on, so the arrow is seen on its way
        ShadowChoreographer.setPaused(true);
        TestScreens.click(trip, R.id.play_btn);
        // Each poll records the arrow's x. The loop ends once there are at least three samples and
        // Play is no longer selected, which marks the end of the run.
        TestApp.runUntil(() -> {
            arrowAt.add(arrow.getX());
            return arrowAt.size() > 2 && !trip.findViewById(R.id.play_btn).isSelected();
        });
        // More than ten distinct x values show the arrow moved in steps, and a gain of over half
        // the frame width shows it crossed the map.
        assertTrue(arrowAt.stream().distinct().count() > 10);
        assertTrue(arrowAt.get(arrowAt.size() - 1) - arrowAt.get(0) > mapFrame.getWidth() / 2);
    }

    /** Through Home on the Google map: the device's map opens at its place (GCJ-02) with its address. */
    @Test
    public void onTheGoogleMapTheListShowsTheDevicesPlaceAndItsMapOpensThere() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        MapApi.switchTo(MapApi.SERVICE_GOOGLE, RuntimeEnvironment.getApplication());
        user.login();
        HomeActivity home = TestScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        DeviceLocationMapActivity map = mapFromHome(home);
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        ((com.google.android.gms.maps.MapView) ((ViewGroup) map.findViewById(R.id.dlm_layoutMap)).getChildAt(0)).getMapAsync(google::set);
        TestApp.runUntil(() -> google.get() != null && google.get().getCameraPosition().target.latitude != 0);
        // The expected target is the device's WGS-84 place from bind, converted to GCJ-02 with the
        // same library.
        double[] gcj = CoordinateTransform.wgsToGcj(31.2, 121.5);
        assertEquals(gcj[0], google.get().getCameraPosition().target.latitude, 1e-6);
        assertEquals(gcj[1], google.get().getCameraPosition().target.longitude, 1e-6);
        assertTrue(text(map, R.id.loc_map_tvAddress).contains("Main street"));
    }
}
