/*
 * Robolectric test of the trip dialog that a ride push raises. The push is handed to PushOpener
 * before the main e-bike screen opens, and the screen then shows the trip in a dialog. The
 * dialog's detail button starts the trip map for that ride.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.started;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.support.PushOpener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EbicycleTripDialogTest {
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
    public void ridePushShowsTheTripAndOpensItsMap() {
        int begin = yesterdayAt(18, 0);
        rider.ride(begin, 10);
        rider.login();
        PushMessage push = new PushMessage();
        // A type-11 push for the seeded bike, set on the shared PushOpener before the main screen
        // is opened.
        push.setType(11);
        push.setUdid(UDID);
        PushOpener.getInstance().setPushMessage(push);

        EbikeRider.open(EbicycleMainActivity.class);
        // Waits up to 20 s of real time for a dialog that carries the trip's distance view. The
        // null checks cover the time before any dialog exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.eb_tv_drive_distance) != null, 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The 10-minute ride comes to about 4.8 km.
        assertEquals("4.8", ((TextView) dialog.findViewById(R.id.eb_tv_drive_distance)).getText().toString());

        TestScreens.tap(dialog.findViewById(R.id.eb_detail_btn));
        // The map is started with the ride's first point time, in seconds, as checkTime. The 0
        // default only applies if the extra is missing.
        assertEquals(begin, started(MyStrokeFootMapActivity2.class).getIntExtra("checkTime", 0));
    }
}
