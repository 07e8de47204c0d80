package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 8, health check: each item spins until the bike's check result is in, then shows its result. */
@RunWith(RobolectricTestRunner.class)
public class EbicycleCheckingActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
        // Animation frames (one per 100 ms) run only as the test moves the clock on; by default
        // each frame moves the clock itself, and the first item's 40 s spin would end within one
        // looper pass, long before the app's first result poll 5 s later in real time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    private static String status(GridView grid, int index) {
        return ((TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.check_status)).getText().toString();
    }

    /**
     * Runs the main looper with the app's clock at most twice as fast as real time (the result
     * poll is a real-time timer: it must come well inside the first item's 40 s spin).
     */
    private static void idleAtTwiceRealTime(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void healthCheckShowsEachItemsResult() {
        rider.state.setDeviceField(UDID, "hall_status", 1);
        rider.login();
        EbicycleCheckingActivity check = EbikeRider.open(EbicycleCheckingActivity.class);
        GridView grid = (GridView) check.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null, 10000);
        assertEquals(4, grid.getAdapter().getCount());

        click(check, R.id.cancel_btn);
        assertEquals(check.getString(R.string.ebicycle_state_cancel_btnText), TestScreens.text(check, R.id.cancel_btn));
        // the first item shows its result once the polled result is in; the others follow, 3 s each
        String normal = check.getString(R.string.ebicycle_normal);
        idleAtTwiceRealTime(() -> normal.equals(status(grid, 0)), 20000);
        String start = check.getString(R.string.ebicycle_state_detection_btnText);
        idleUntil(() -> start.equals(TestScreens.text(check, R.id.cancel_btn)), 20000);

        assertEquals(normal, status(grid, 1));
        assertEquals(check.getString(R.string.ebicycle_abnormal), status(grid, 2));
        assertEquals(normal, status(grid, 3));
        assertEquals(check.getString(R.string.ebicycle_abnormal), TestScreens.text(check, R.id.ebicycle_state));
    }
}
