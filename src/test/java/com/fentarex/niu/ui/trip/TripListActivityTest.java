/*
 * Robolectric test that records three rides for the rider earlier today, opens the trip list and
 * checks that its third row is a trip of about 1.4 whose click opens the trip report for that
 * trip. An EbikeRider is started before each test and stopped after it, so every test gets its own
 * rider state.
 */
package com.fentarex.niu.ui.trip;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.ebicycle.EbicycleFootTripObject;
import com.fentarex.niu.ui.ebicycle.EbicycleTripActivity;
import com.fentarex.niu.ui.ebicycle.EbikeRider;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TripListActivityTest {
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
    public void todaysTripsAreListedAndOpenTheTripReport() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        int now = (int) (System.currentTimeMillis() / 1000);
        // Starts the rides 2400 s (40 min) before now but never before 00:01 today, so they always
        // fall on today. For example, at 00:20 the value now - 2400 is 23:40 of the day before,
        // and max picks 00:01 instead. Seconds and millis keep their current values because only
        // the hour and minute are set.
        rider.ride(Math.max(now - 2400, (int) (today.getTimeInMillis() / 1000)), 3);
        rider.login();
        TripListActivity list = EbikeRider.open(TripListActivity.class);

        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // The rows fill in after the list's request returns. The test waits, up to the 10000
        // passed here, until at least three rows exist and the third is a FootTrip, so the cast
        // below cannot fail.
        idleUntil(() -> lv.getAdapter().getCount() >= 3
                && lv.getAdapter().getItem(2) instanceof EbicycleFootTripObject.FootTrip, 10000);
        ListAdapter adapter = lv.getAdapter();
        EbicycleFootTripObject.FootTrip trip = (EbicycleFootTripObject.FootTrip) adapter.getItem(2);
        assertEquals(1.4f, trip.getMileage(), 0.05f);

        // Clicks position 2 with id 2. The started EbicycleTripActivity must carry the trip's id
        // as "currentId"; 0 is the fallback if the extra is missing.
        lv.performItemClick(adapter.getView(2, null, lv), 2, 2);
        assertEquals(trip.getTripid().intValue(),
                EbikeRider.started(EbicycleTripActivity.class).getIntExtra("currentId", 0));
    }
}
