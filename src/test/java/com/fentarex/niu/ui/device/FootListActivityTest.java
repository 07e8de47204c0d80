/*
 * Checks the list of a day's footprints. A device with two positions half an hour apart yesterday
 * is opened on the footprint map, and the header's right icon opens the list. The list's points
 * must come newest first. pointTimes filters the adapter down to DeviceLocation items of d1, so
 * the result depends only on the device's own points.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.DeviceLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The list icon of the footprint map lists the day's points, newest first. */
@RunWith(RobolectricTestRunner.class)
public class FootListActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The times of the rows that are points of the device. */
    private static List<Integer> pointTimes(ListView list) {
        List<Integer> times = new ArrayList<Integer>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not locations of d1 are skipped, so the returned list holds only that
            // device's point times in adapter order.
            if (item instanceof DeviceLocation && "d1".equals(((DeviceLocation) item).getUdid())) {
                times.add(((DeviceLocation) item).getTime());
            }
        }
        return times;
    }

    @Test
    public void theMapsListIconListsTheDaysPoints() {
        LocalDate day = LocalDate.now().minusDays(1);
        // 8:00 local time yesterday; the second point is 1800 seconds later, at 8:30.
        int start = (int) day.atTime(8, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        user.bind("d1", "Scooter", start);
        user.state.addPosition("d1", start + 1800, 31.21, 121.51, "Park gate");
        user.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FootMapActivity.class)
                .putExtra("udid", "d1").putExtra("foot.date", day.toString());
        FootMapActivity map = Robolectric.buildActivity(FootMapActivity.class, open).setup().get();
        // Idles the main looper so work the map posted while opening runs before the icon is
        // tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        map.findViewById(R.id.common_header_iv_right).performClick();
        FootListActivity footList = TestScreens.follow(FootListActivity.class);
        ListView list = (ListView) footList.findViewById(R.id.foot_list);
        // The list fills asynchronously, so the test waits until both points are present.
        TestApp.runUntil(() -> pointTimes(list).size() == 2);

        // Newest first: start + 1800 comes before start.
        assertEquals(Integer.valueOf(start + 1800), pointTimes(list).get(0));
        assertEquals(Integer.valueOf(start), pointTimes(list).get(1));
    }
}
