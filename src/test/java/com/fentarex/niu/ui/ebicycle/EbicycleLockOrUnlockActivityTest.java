package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        rider.state.setDeviceField(UDID, "lock_status", 10);
        rider.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbicycleLockOrUnlockActivity.class);
        intent.putExtra("udid", UDID);
        intent.putExtra("operation", 20);
        EbicycleLockOrUnlockActivity screen = TestScreens.open(EbicycleLockOrUnlockActivity.class, intent);

        idleUntil(() -> screen.getString(R.string.eb_unlock_done).equals(text(screen, R.id.eb_tv_state)), 20000);
        assertEquals(20, rider.state.device(UDID).get("lock_status").getAsInt());
    }
}
