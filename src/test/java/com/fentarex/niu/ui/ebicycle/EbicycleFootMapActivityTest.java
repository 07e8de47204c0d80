/*
 * Seeds a ride yesterday starting at 8:00 and opens EbicycleFootMapActivity on today, which is
 * empty. The test steps back one day and waits for the empty view to hide. It then plays the track
 * back, expects the time range to show an 08:0x time, and expects the time range to hide once play
 * ends. Finally the header's right button must start FootListActivity.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.device.FootListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EbicycleFootMapActivityTest {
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
    public void footprintsOfADayPlayBack() {
        // The ride starts yesterday at 8:00, which the time range must later show as 08:0x.
        int begin = yesterdayAt(8, 0);
        // The ride is seeded before login, so the server already holds that day's footprints when
        // the map asks for them.
        rider.ride(begin, 2);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbicycleFootMapActivity.class);
        intent.putExtra("udid", UDID);
        EbicycleFootMapActivity map = TestScreens.open(EbicycleFootMapActivity.class, intent);
        // today's track, empty, is drawn (the bar set to its end) before the user goes a day back
        idleUntil(() -> ((SeekBar) map.findViewById(R.id.seek_bar)).getProgress() == 100, 10000);
        TestScreens.click(map, R.id.eb_foot_prev_day);
        // The empty view hides once yesterday's footprints have arrived.
        idleUntil(() -> map.findViewById(R.id.foot_empty_view).getVisibility() == View.GONE, 10000);

        TestScreens.click(map, R.id.play_btn);
        idleUntil(() -> !text(map, R.id.tv_time_range).isEmpty(), 10000);
        // Matching 08:0 accepts any minute from 08:00 to 08:09, because the test does not fix the
        // time of the first point.
        assertTrue(text(map, R.id.tv_time_range).contains("08:0"));
        // play_btn is deselected when playback ends; 15000 ms leaves time for the whole track to
        // play.
        idleUntil(() -> !map.findViewById(R.id.play_btn).isSelected(), 15000);
        assertEquals(View.GONE, map.findViewById(R.id.time_range_container).getVisibility());

        // the header's list button lists the day's footprints
        TestScreens.click(map, R.id.common_header_iv_right);
        // started checks that the next started activity is FootListActivity.
        EbikeRider.started(FootListActivity.class);
    }
}
