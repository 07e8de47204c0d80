/*
 * Robolectric test of the e-bike trip report. Two rides from yesterday are seeded and the report
 * opens on the later one. The previous-trip button then steps back to the earlier ride, and the
 * test checks distance, duration and the speed chart along the way.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.db.chart.b.c;
import com.db.chart.view.LineChartView;
import com.fentarex.niu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbicycleTripActivityTest {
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
    public void lastTripReportWithItsSpeedChartAndThePreviousTrip() {
        rider.ride(yesterdayAt(8, 0), 20);
        rider.ride(yesterdayAt(18, 0), 10);
        rider.login();
        EbicycleTripActivity trip = EbikeRider.open(EbicycleTripActivity.class);

        // The 10-minute evening ride covers about 4.8 km.
        idleUntil(() -> "4.8".equals(text(trip, R.id.eb_tv_drive_distance)), 10000);
        assertEquals("00:10:00", text(trip, R.id.eb_tv_drive_time));
        // No later trip exists, so the next-trip button is hidden.
        assertEquals(View.INVISIBLE, trip.findViewById(R.id.eb_next_trip_btn).getVisibility());
        LineChartView chart = (LineChartView) trip.findViewById(R.id.eb_line_chart);
        assertEquals(1, chart.getData().size());
        // 28.5 km/h between every two points: the line of the chart runs at that speed.
        assertTrue(chart.getData().get(0).getEntry(5).getValue() > 28);
        // the line runs left to right through the trip's points only, not back to the chart's left edge
        c line = (c) chart.getData().get(0);
        // Eleven entries, because ten minutes of riding give points at minutes 0 through 10.
        assertEquals(11, line.getEnd());
        for (int i = 1; i < line.getEnd(); i++) {
            assertTrue(line.getEntry(i).getX() > line.getEntry(i - 1).getX());
        }

        // EbikeRider.click first waits out the fast-click filter. The earlier 20-minute ride then
        // shows 9.5 km over 00:20:00.
        click(trip, R.id.eb_pre_trip_btn);
        idleUntil(() -> "9.5".equals(text(trip, R.id.eb_tv_drive_distance)), 10000);
        assertEquals("00:20:00", text(trip, R.id.eb_tv_drive_time));
    }
}
