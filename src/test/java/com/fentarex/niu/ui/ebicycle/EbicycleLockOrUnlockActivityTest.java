/*
 * Seeds lock_status 10 and opens EbicycleUnlockTipActivity, taps unlock once its image has loaded,
 * and follows EbicycleLockOrUnlockActivity until it shows the unlock-done text; the fake server's
 * lock_status must then be 20.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbicycleLockOrUnlockActivityTest {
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
    public void olderFlowUnlocksInThreeSteps() {
        // The device starts at lock_status 10, so the final 20 can only come from this unlock.
        rider.state.setDeviceField(UDID, "lock_status", 10);
        rider.login();
        EbicycleUnlockTipActivity tip = EbikeRider.open(EbicycleUnlockTipActivity.class);
        // Waiting for eb_iv_img's drawable holds the tap back until the tip screen has drawn its
        // image.
        idleUntil(() -> ((ImageView) tip.findViewById(R.id.eb_iv_img)).getDrawable() != null, 10000);
        EbikeRider.click(tip, R.id.eb_unlock_btn);
        EbicycleLockOrUnlockActivity screen = TestScreens.follow(EbicycleLockOrUnlockActivity.class);

        // The unlock gets up to 20000 ms to finish before eb_tv_state is compared with
        // eb_unlock_done.
        idleUntil(() -> screen.getString(R.string.eb_unlock_done).equals(text(screen, R.id.eb_tv_state)), 20000);
        // 20 replacing the seeded 10 shows that the unlock reached the server.
        assertEquals(20, rider.state.device(UDID).get("lock_status").getAsInt());
    }
}
