/*
 * Drives EbicycleLockOrUnlockTipActivity directly through its intent extras, where operation and
 * lock_mode choose the flow. Operation 10 with lock_mode 0 is a remote lock that must end with the
 * lock success text and lock_status 10. Operation 20 with lock_mode 20 starts from lock_status 10
 * and lock_mode 20, and must end unlocked with lock_status 20. Both tests wait until the button's
 * text equals the literal label they compare against.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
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
public class EbicycleLockOrUnlockTipActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    /**
     * Builds the screen with udid, operation and lock_mode extras; each test chooses its flow only
     * through the two ints.
     */
    private EbicycleLockOrUnlockTipActivity open(int operation, int lockMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbicycleLockOrUnlockTipActivity.class);
        intent.putExtra("udid", UDID);
        intent.putExtra("operation", operation);
        intent.putExtra("lock_mode", lockMode);
        return TestScreens.open(EbicycleLockOrUnlockTipActivity.class, intent);
    }

    @Test
    public void remoteLockEndsLockedOnTheServer() {
        rider.login();
        EbicycleLockOrUnlockTipActivity tip = open(10, 0);

        click(tip, R.id.eb_enable_lost_lock_btn, 3000);
        // The button's text changing to the compared literal marks the end of the flow; the loop
        // allows 15000 ms for it.
        idleUntil(() -> "完成".equals(text(tip, R.id.eb_enable_lost_lock_btn)), 15000);

        // tv_complete must show lock_car_success once the lock has finished.
        assertEquals(tip.getString(R.string.lock_car_success), text(tip, R.id.tv_complete));
        // The server must hold lock_status 10 after the lock.
        assertEquals(10, rider.state.device(UDID).get("lock_status").getAsInt());
    }

    @Test
    public void pollingProtocolUnlocksOnceTheVehicleReportsIt() {
        rider.state.setDeviceField(UDID, "lock_status", 10);
        // lock_mode 20 on the server matches the lock_mode 20 passed to the screen below.
        rider.state.setDeviceField(UDID, "lock_mode", 20);
        rider.login();
        EbicycleLockOrUnlockTipActivity tip = open(20, 20);

        click(tip, R.id.eb_enable_lost_lock_btn, 3000);
        // The limit is 20000 ms, longer than the lock test's 15000 ms, because this flow waits for
        // the vehicle's report.
        idleUntil(() -> "完成".equals(text(tip, R.id.eb_enable_lost_lock_btn)), 20000);

        assertEquals(tip.getString(R.string.unlock_success), text(tip, R.id.tv_complete));
        // 20 replacing the seeded 10 shows that the vehicle's unlock reached the server.
        assertEquals(20, rider.state.device(UDID).get("lock_status").getAsInt());
    }
}
