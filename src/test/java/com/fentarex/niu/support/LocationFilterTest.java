/*
 * Checks that the on-foot track filter removes unusable points and thins a dense track. The input
 * is a synthetic track starting at noon, with two bad points inserted after the fourth. The filter
 * gets a default device config and the day of noon. The kept points are compared by their offset
 * in seconds from the start.
 */
package com.fentarex.niu.support;

import static org.junit.Assert.assertEquals;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {

    @Test
    public void dropsInvalidPointsAndThinsTheTrack() {
        TestApp.restart();
        // Starting at noon keeps the whole track, which spans start to start + 90 s, inside the
        // day passed to the filter.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        int start = (int) (noon.getTimeInMillis() / 1000);
        // ten points heading north, about 30 m and 10 s apart
        List<DeviceLocation> track = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            track.add(point(start + i * 10, 31.2000 + i * 0.00027, 121.5000, 0));
            if (i == 3) {
                // A point at 0,0 and an AGPS point far from the track both arrive between the 30 s
                // and 40 s points, and neither may survive.
                track.add(point(start + 35, 0, 0, 0));
                track.add(point(start + 36, 31.3000, 121.6000, DeviceLocation.TYPE_AGPS));
            }
        }

        List<DeviceLocation> kept = LocationFilter.filterForFoot(new DeviceConfig(), noon.getTime(), track);

        List<Integer> times = new ArrayList<>();
        for (DeviceLocation location : kept) {
            times.add(location.getTime() - start);
        }
        // Every other regular point from 0 to 80 is kept, and 10, 30, 50 and 70 are dropped. The
        // last point at 90 is kept even though it is only 10 s after 80.
        assertEquals(Arrays.asList(0, 20, 40, 60, 80, 90), times);
    }

    private static DeviceLocation point(int time, double lat, double lng, int type) {
        DeviceLocation location = new DeviceLocation();
        location.setTime(time);
        location.setLat(lat);
        location.setLng(lng);
        location.setType(type);
        return location;
    }
}
