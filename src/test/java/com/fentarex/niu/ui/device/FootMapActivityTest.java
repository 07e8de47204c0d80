/*
 * Checks the footprint map screen. The first test opens yesterday with three positions and waits
 * for three cards in the ViewPager. It then counts markers and polylines among the map's overlays
 * and plays the replay until the seek bar reaches its end. The second test reaches the map through
 * the vehicle tab and the device list instead, so the footprints are the ones the app synced
 * itself, and it expects two cards for today.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.dao.sqlite.LocationSQLite;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

/** A day's footprints show on the map as stops with a line and a card each, and replay; today's come with the sync. */
@RunWith(RobolectricTestRunner.class)
public class FootMapActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static int count(FootMapActivity screen, Class<? extends Overlay> type) {
        // The map view is the first child of the map container. isInstance also counts subclasses
        // of the requested overlay type.
        MapView view = (MapView) ((ViewGroup) screen.findViewById(R.id.foot_map_layoutMap)).getChildAt(0);
        int n = 0;
        for (Overlay overlay : view.getMap().getOverlays()) {
            n += type.isInstance(overlay) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aDaysStopsShowOnTheMapAndReplay() {
        LocalDate day = LocalDate.now().minusDays(1);
        // Yesterday at 8:00 local time, so all three points fall on the opened day: start, +1800
        // and +3600 seconds.
        int start = (int) day.atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        user.bind("d1", "Scooter", start);
        user.state.addPosition("d1", start + 1800, 31.21, 121.51, "Park gate");
        user.state.addPosition("d1", start + 3600, 31.23, 121.53, "Office");
        user.login();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FootMapActivity.class)
                .putExtra("udid", "d1").putExtra("foot.date", day.toString());
        FootMapActivity map = Robolectric.buildActivity(FootMapActivity.class, open).setup().get();
        ViewPager cards = (ViewPager) map.findViewById(R.id.view_pager);
        // Three cards, one per position, mark the day as loaded before the overlays are counted.
        TestApp.runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 3);

        // Only lower bounds are asserted: at least one marker per stop and at least one line.
        assertTrue(count(map, Marker.class) >= 3);
        assertTrue(count(map, Polyline.class) >= 1);
        assertTrue(((TextView) map.findViewById(R.id.foot_map_date)).getText().length() > 0);

        SeekBar seek = (SeekBar) map.findViewById(R.id.seek_bar);
        map.findViewById(R.id.play_btn).performClick();
        // Two waits: the progress first drops below the maximum, showing the replay started, then
        // reaches it, showing it ran to the end. A single wait on the maximum could pass before
        // playing began.
        TestApp.runUntil(() -> seek.getProgress() < seek.getMax());
        TestApp.runUntil(() -> seek.getProgress() == seek.getMax());
        // Running the replay leaves the number of cards unchanged.
        assertEquals(3, cards.getAdapter().getCount());
    }

    @Test
    public void todaysFootprintsArriveWithTheSync() {
        VehicleTab tab = VehicleTab.start();
        tab.bindVehicle("d1", "Scooter");
        tab.state.addPosition("d1", DeviceUser.now() - 30, 31.23, 121.53, "Office");
        tab.open(); // Home keeps the vehicle's detail as the device

        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Waits until the sync has stored two location rows for d1 over the full time range.
        TestApp.runUntil(() -> new LocationSQLite().count("d1", 0, Integer.MAX_VALUE) == 2);
        ListView list = (ListView) devices.findViewById(R.id.device_list);
        // The first row's first action button opens the footprint map for that device.
        TestScreens.tap(list.getChildAt(0).findViewById(R.id.dli_action1));
        FootMapActivity map = TestScreens.follow(FootMapActivity.class);
        ViewPager cards = (ViewPager) map.findViewById(R.id.view_pager);
        TestApp.runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        tab.stop();
    }
}
