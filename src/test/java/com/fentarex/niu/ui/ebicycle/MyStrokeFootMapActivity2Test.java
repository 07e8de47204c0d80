/*
 * Robolectric test of the day's trip map. Two rides from yesterday are seeded, and the map opens
 * for the day of the morning ride, lists both trips and shows the later one. Playback is then run
 * while layout listeners record where the car marker and the direction arrow sit.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyStrokeFootMapActivity2Test {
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
    public void aDaysTripsAreListedOnTheMapAndTheLastOneReplays() {
        int begin = yesterdayAt(8, 0);
        rider.ride(begin, 5);
        rider.ride(yesterdayAt(18, 0), 10);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStrokeFootMapActivity2.class);
        intent.putExtra("udid", UDID);
        // checkTime is the morning ride's start in seconds. It selects the day, while the screen
        // shows that day's last trip.
        intent.putExtra("checkTime", begin);
        MyStrokeFootMapActivity2 map = TestScreens.open(MyStrokeFootMapActivity2.class, intent);

        RecyclerView trips = (RecyclerView) map.findViewById(R.id.rv_stroke_foot);
        // Waits for both at once: the list holds the two trips, and the end address is Road 10,
        // the last point of the 10-minute evening ride.
        idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 2
                && "Road 10".equals(text(map, R.id.tv_end_address)), 15000);
        // the day's last trip is replayed: its day, its first point and its length
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(begin * 1000L)), text(map, R.id.foot_map_date));
        assertEquals("Road 0", text(map, R.id.tv_start_address));
        // Only the duration prefix up to the separator is matched, so the rest of that text is not
        // pinned down.
        assertTrue(text(map, R.id.tv_text_content).startsWith("用时：00:10:00|"));

        // Play: the car runs step by step to the end of its line, the arrow east along the ride on the map
        View car = map.findViewById(R.id.ll_car_view);
        List<Integer> carAt = new ArrayList<>();
        List<Integer> arrowAt = new ArrayList<>();
        // Each layout pass of the car view appends its left edge, giving the car's path during
        // playback.
        car.addOnLayoutChangeListener((v, left, t, r, b, ol, ot, or, ob) -> carAt.add(left));
        map.findViewById(R.id.eb_trip_anim_arrow).addOnLayoutChangeListener((v, left, t, r, b, ol, ot, or, ob) -> arrowAt.add(left));
        TestScreens.click(map, R.id.play_btn);
        // Playback is over once a position has been recorded and the play button is no longer
        // selected.
        idleUntil(() -> !carAt.isEmpty() && !map.findViewById(R.id.play_btn).isSelected(), 15000);
        // More than ten steps were laid out, and the car is further right halfway through than at
        // its first step.
        assertTrue(carAt.size() > 10 && carAt.get(0) < carAt.get(carAt.size() / 2));
        // At the end the car's right edge meets the right edge of the line view.
        assertEquals(map.findViewById(R.id.view_line).getRight() - car.getWidth(), (int) carAt.get(carAt.size() - 1));
        // The arrow moves east by more than half the map's width, as expected for a ride whose
        // longitude grows every minute.
        assertTrue(arrowAt.get(arrowAt.size() - 1) - arrowAt.get(0) > map.findViewById(R.id.foot_map_layoutMap).getWidth() / 2);
    }
}
