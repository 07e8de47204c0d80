package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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
    public void aDaysTripsAreListedOnTheMap() {
        int begin = yesterdayAt(8, 0);
        rider.ride(begin, 5);
        rider.ride(yesterdayAt(18, 0), 10);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStrokeFootMapActivity2.class);
        intent.putExtra("udid", UDID);
        intent.putExtra("checkTime", begin);
        MyStrokeFootMapActivity2 map = TestScreens.open(MyStrokeFootMapActivity2.class, intent);

        RecyclerView trips = (RecyclerView) map.findViewById(R.id.rv_stroke_foot);
        idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 2
                && "Road 10".equals(text(map, R.id.tv_end_address)), 15000);
        // the day's last trip is replayed: its day, its first point and its length
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(begin * 1000L)), text(map, R.id.foot_map_date));
        assertEquals("Road 0", text(map, R.id.tv_start_address));
        assertTrue(text(map, R.id.tv_text_content).startsWith("用时：00:10:00|"));
    }
}
