/*
 * End-to-end Robolectric tests of the health check against the EbikeRider fake server. Each test
 * logs in, opens Home, taps the health-check entry, and waits until the check's grid has an
 * adapter. One test changes a device field and checks every item's status and the overall state.
 * The other marks the bike offline and checks the toast and the start button's return. A new
 * EbikeRider is started before each test and stopped after it, so server state does not carry
 * over.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Health check from Home's entry: the items wait for the bike's check result, then show it. */
@RunWith(RobolectricTestRunner.class)
public class EbicycleCheckingActivityTest {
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
     * The item view is built from the adapter rather than read from a child, so it works whether
     * or not the grid has laid out that position.
     */
    private static String status(GridView grid, int index) {
        return ((TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.check_status)).getText().toString();
    }

    /** Opens the check from Home's entry and waits for its items. */
    private static EbicycleCheckingActivity openCheck() {
        HomeActivity home = TestScreens.open(HomeActivity.class, TestScreens.logIn(EbikeRider.PHONE, "secret1"));
        TestScreens.tapEntry(home, R.string.home_entry_health_check);
        EbicycleCheckingActivity check = TestScreens.open(EbicycleCheckingActivity.class, TestScreens.nextStarted(EbicycleCheckingActivity.class));
        GridView grid = (GridView) check.findViewById(R.id.grid_view);
        // The adapter is set only once the items arrive, so its presence marks them as loaded.
        idleUntil(() -> grid.getAdapter() != null, 10000);
        return check;
    }

    @Test
    public void healthCheckShowsEachItemsResult() {
        // This is the only device change, and the single abnormal item expected below (index 2)
        // and the abnormal overall state follow from it.
        rider.state.setDeviceField(UDID, "hall_status", 1);
        EbicycleCheckingActivity check = openCheck();
        GridView grid = (GridView) check.findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());

        click(check, R.id.cancel_btn);
        // While the check runs, the button shows the cancel text.
        assertEquals(check.getString(R.string.ebicycle_state_cancel_btnText), TestScreens.text(check, R.id.cancel_btn));
        // the first result poll comes 5 s later in real time, however fast the spins run
        String start = check.getString(R.string.ebicycle_state_detection_btnText);
        // The button going back to its start text marks the end of the check; the wait allows up
        // to 20 s.
        idleUntil(() -> start.equals(TestScreens.text(check, R.id.cancel_btn)), 20000);

        String normal = check.getString(R.string.ebicycle_normal);
        assertEquals(normal, status(grid, 0));
        assertEquals(normal, status(grid, 1));
        assertEquals(check.getString(R.string.ebicycle_abnormal), status(grid, 2));
        assertEquals(normal, status(grid, 3));
        assertEquals(check.getString(R.string.ebicycle_abnormal), TestScreens.text(check, R.id.ebicycle_state));
    }

    @Test
    public void anOfflineBikeRefusesTheCheckAndTheStartButtonComesBack() {
        // state 4 makes the server treat the bike as offline, so starting the check is refused.
        rider.state.setDeviceField(UDID, "state", 4);
        EbicycleCheckingActivity check = openCheck();

        click(check, R.id.cancel_btn);
        // Waits up to 5 s for the offline message to appear as the latest toast.
        idleUntil(() -> "the car is offline, the command cannot reach it".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(check.getString(R.string.ebicycle_state_detection_btnText), TestScreens.text(check, R.id.cancel_btn));
    }
}
