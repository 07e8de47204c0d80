/*
 * Robolectric test of the screen shown after a lost bike is found. One button starts the safety
 * check with a check result, and the other returns to Home and closes the screen.
 */
package com.fentarex.niu.ui.lostmode;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.ebicycle.EbikeRider;
import com.fentarex.niu.ui.vehicle.safeCheck.SafeCheckNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindCarSuccessActivityTest {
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
    public void afterTheCarIsFoundTheUserChecksItOrGoesHome() {
        // Set before login, so the device data the app loads already holds controller_status 1.
        rider.state.setDeviceField(UDID, "controller_status", 1);
        rider.login();
        FindCarSuccessActivity found = EbikeRider.open(FindCarSuccessActivity.class);

        found.findViewById(R.id.tv_start_safe_check).performClick();
        // peekNextStartedActivity leaves the intent in place, so started() can still take it and
        // check its class and extra.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertNotNull(EbikeRider.started(SafeCheckNewActivity.class).getSerializableExtra("checkResult"));

        found.findViewById(R.id.tv_finish).performClick();
        // Called after the safety-check intent was taken, so the next started activity is the one
        // the finish button launched.
        EbikeRider.started(HomeActivity.class);
        assertEquals(true, found.isFinishing());
    }
}
