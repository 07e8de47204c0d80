/*
 * Checks that the ride map shows the requested day and switches when a day is picked in the
 * calendar. Rides are recorded on two consecutive days, and the map opens on the earlier one
 * through the checkTime extra. The calendar's result is then fed back with receiveResult to move
 * the map to the later day. Each step waits for the date label, because the data comes from the
 * EbikeRider server asynchronously.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyStrokeFootMapNewActivityTest {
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
    public void aDayPickedInTheCalendarIsShown() {
        // Times are Unix seconds, so subtracting 24 * 3600 gives 8:00 one day before yesterday.
        int dayBefore = yesterdayAt(8, 0) - 24 * 3600;
        rider.ride(dayBefore, 5);
        rider.ride(yesterdayAt(8, 0), 5);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStrokeFootMapNewActivity.class);
        intent.putExtra("udid", UDID);
        intent.putExtra("checkTime", dayBefore);
        MyStrokeFootMapNewActivity map = TestScreens.open(MyStrokeFootMapNewActivity.class, intent);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The label is compared with the yyyy-MM-dd form of the same instant in the default time
        // zone; seconds are multiplied by 1000 for Date.
        idleUntil(() -> day.format(new Date(dayBefore * 1000L)).equals(text(map, R.id.foot_map_date)), 15000);

        TestScreens.click(map, R.id.iv_date_more);
        Intent calendar = shadowOf(map).getNextStartedActivity();
        String yesterday = day.format(new Date(yesterdayAt(8, 0) * 1000L));
        // The calendar's answer is delivered as result code 1 with the new date under
        // "foot.date.new".
        shadowOf(map).receiveResult(calendar, 1, new Intent().putExtra("foot.date.new", yesterday));
        idleUntil(() -> yesterday.equals(text(map, R.id.foot_map_date)), 15000);
    }
}
