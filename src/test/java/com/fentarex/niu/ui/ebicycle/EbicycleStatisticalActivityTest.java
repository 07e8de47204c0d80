package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;

import com.fentarex.niu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbicycleStatisticalActivityTest {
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
    public void dayStatisticsSumTheDaysRides() {
        rider.ride(yesterdayAt(8, 0), 20);
        rider.ride(yesterdayAt(18, 0), 10);
        rider.ride(yesterdayAt(8, 0) - 3 * 86400, 5);
        rider.login();
        EbicycleStatisticalActivity stats = EbikeRider.open(EbicycleStatisticalActivity.class);

        idleUntil(() -> "14.3".equals(text(stats, R.id.statis_distance)), 10000);
        assertEquals("28.5", text(stats, R.id.statis_speed));
        assertEquals("2.1", text(stats, R.id.statis_reduction));
        idleUntil(() -> text(stats, R.id.total_distance).startsWith("16.6"), 10000);
    }
}
