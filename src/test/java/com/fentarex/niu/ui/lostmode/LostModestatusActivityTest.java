/*
 * Robolectric test of declaring the bike lost. The prompt screen opens the status screen, and
 * confirming there sends the request. The app then goes Home, with the bike marked lost both on
 * the server and in UserMemoryCache.
 */
package com.fentarex.niu.ui.lostmode;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.ebicycle.EbikeRider;
import com.fentarex.niu.ui.lostmode.lostmodeprompt.LostModePromptActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LostModestatusActivityTest {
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
    public void declaringTheCarLostMarksItAndGoesHome() {
        rider.login();
        LostModePromptActivity prompt = EbikeRider.open(LostModePromptActivity.class);
        // The prompt's open button starts the status screen, whose intent is then used to build
        // it.
        prompt.findViewById(R.id.btn_lost_mode_open).performClick();
        LostModestatusActivity lost = TestScreens.open(LostModestatusActivity.class, EbikeRider.started(LostModestatusActivity.class));

        lost.findViewById(R.id.tv_ok).performClick();
        // Waits until some activity has started without taking its intent, leaving it for
        // started().
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);

        EbikeRider.started(HomeActivity.class);
        // Both the server's device record and the app's cached device must carry is_lose 1. This
        // shows the request was handled and the local copy was updated.
        assertEquals(1, rider.state.device(UDID).get("is_lose").getAsInt());
        assertEquals(1, UserMemoryCache.getInstance().getDevice(UDID).getIs_lose());
    }
}
