/*
 * Seeds battery 80 and a ride yesterday, opens EbicycleMainActivity, and checks the figures it
 * shows. Each tile is then tapped in turn, and the extras of the activity it starts are checked.
 * The reminder and check tiles start their screens only after a server reply, so the test waits
 * for a started intent before reading it. The service tile opens a popup, and tapping the popup's
 * entry starts the service screen.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.started;
import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EbicycleMainActivityTest {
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
    public void smartHomeShowsTheBikeAndOpensItsScreens() {
        rider.state.setDeviceField(UDID, "battery", 80);
        rider.ride(EbikeRider.yesterdayAt(8, 0), 20);
        rider.login();

        EbicycleMainActivity home = EbikeRider.open(EbicycleMainActivity.class);
        // Waits for the power reading before the remaining figures are checked.
        idleUntil(() -> "80".equals(text(home, R.id.eb_power)), 10000);
        // The figures are compared as strings, so their formatting is part of the check: 48 and 9
        // show no decimals.
        assertEquals("48", text(home, R.id.eb_left_mile));
        assertEquals("9", text(home, R.id.eb_today_mile));
        // The lost lock button must read eb_lost_lock for this device.
        assertEquals(home.getString(R.string.eb_lost_lock), text(home, R.id.eb_lost_lock_btn));

        click(home, R.id.eb_trip_btn);
        // started takes the next started intent, so each click below is checked against its own
        // activity, in order.
        assertEquals(UDID, started(EbicycleTripActivity.class).getStringExtra("udid"));
        click(home, R.id.eb_mile_wrapper);
        // totalDistance travels as a string extra, here 9.5.
        assertEquals("9.5", started(EbicycleStatisticalActivity.class).getStringExtra("totalDistance"));
        click(home, R.id.eb_remind_wrapper);
        // peekNextStartedActivity waits for the intent without consuming it, so started can still
        // read it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        // The reminder screen receives guard as the int extra 1.
        assertEquals(1, started(EbicycleRemindActivity.class).getIntExtra("guard", 0));
        click(home, R.id.eb_check_wrapper);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        // The check tile opens the tip screen with operation 10.
        assertEquals(10, started(EbicycleLockOrUnlockTipActivity.class).getIntExtra("operation", 0));
        click(home, R.id.eb_service_wrapper);
        // The service tile shows a popup window, and tapping its ebicycle_serve_tv entry starts
        // EbicycleServiceActivity.
        TestScreens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ebicycle_serve_tv));
        assertEquals(UDID, started(EbicycleServiceActivity.class).getStringExtra("udid"));
    }
}
