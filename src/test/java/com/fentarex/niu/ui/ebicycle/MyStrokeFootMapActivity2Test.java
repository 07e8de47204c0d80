package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;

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
        rider.ride(yesterdayAt(18, 0), 5);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStrokeFootMapActivity2.class);
        intent.putExtra("udid", UDID);
        intent.putExtra("checkTime", begin);
        MyStrokeFootMapActivity2 map = TestScreens.open(MyStrokeFootMapActivity2.class, intent);

        RecyclerView trips = (RecyclerView) map.findViewById(R.id.rv_stroke_foot);
        idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 2, 15000);
    }
}
