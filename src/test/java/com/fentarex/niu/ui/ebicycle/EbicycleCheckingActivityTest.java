package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.fentarex.niu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static String status(GridView grid, int index) {
        return ((TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.check_status)).getText().toString();
    }

    @Test
    public void healthCheckShowsEachItemsResult() {
        rider.state.setDeviceField(UDID, "hall_status", 1);
        rider.login();
        EbicycleCheckingActivity check = EbikeRider.open(EbicycleCheckingActivity.class);
        GridView grid = (GridView) check.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null, 10000);
        assertEquals(4, grid.getAdapter().getCount());

        ((TextView) check.findViewById(R.id.cancel_btn)).setText(R.string.ebicycle_state_detection_btnText); // TEMP
        click(check, R.id.cancel_btn); System.out.println("DBG clicked " + System.currentTimeMillis()/1000);
        String normal = check.getString(R.string.ebicycle_normal);
        try { final long[] last = {0}; idleUntil(() -> { if (System.currentTimeMillis() - last[0] > 1000) { last[0] = System.currentTimeMillis(); System.out.println("DBG t " + last[0] / 1000 + " app " + android.os.SystemClock.uptimeMillis() + " " + status(grid, 0) + " " + status(grid, 1)); } return normal.equals(status(grid, 3)); }, 30000); } catch (AssertionError e) {
            for (int i = 0; i < 4; i++) System.out.println("DBG " + i + " " + status(grid, i) + " " + ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.check_percent)).getText());
            System.out.println("DBG dev " + rider.state.device(UDID).get("check_result") + " now " + System.currentTimeMillis()/1000); System.out.println("DBG btn " + EbikeRider.text(check, R.id.cancel_btn) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            throw e; }

        assertEquals(normal, status(grid, 0));
        assertEquals(normal, status(grid, 1));
        assertEquals(check.getString(R.string.ebicycle_abnormal), status(grid, 2));
    }
}
