/*
 * Opens EbicycleRemindActivity on a device whose notice is 0 and checks that the two checkboxes
 * load from the server: power off is checked and trip finish is unchecked. Toggling both sends the
 * changes, and the boxes are enabled again once the changes are saved. The server must then hold
 * guard 0 and notice 1.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.fentarex.niu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbicycleRemindActivityTest {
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
    public void switchedOffRemindersAreSavedOnTheServer() {
        // notice 0 is seeded so that the final 1 can only come from checking trip finish.
        rider.state.setDeviceField(UDID, "notice", 0);
        rider.login();
        EbicycleRemindActivity remind = EbikeRider.open(EbicycleRemindActivity.class);
        CheckBox tripFinish = (CheckBox) remind.findViewById(R.id.eb_trip_finish_cb);
        CheckBox powerOff = (CheckBox) remind.findViewById(R.id.eb_power_off_cb);
        // powerOff becoming checked shows that the server state has loaded, so the other box can
        // be read.
        idleUntil(powerOff::isChecked, 10000);
        assertEquals(false, tripFinish.isChecked());

        powerOff.performClick();
        tripFinish.performClick();
        // Waiting for both boxes to be enabled again lets the save requests finish before the
        // server is read.
        idleUntil(() -> powerOff.isEnabled() && tripFinish.isEnabled(), 10000);

        // guard 0 follows from unchecking power off, and notice 1 from checking trip finish.
        assertEquals(0, rider.state.device(UDID).get("guard").getAsInt());
        assertEquals(1, rider.state.device(UDID).get("notice").getAsInt());
        // The box keeps its checked state after the save.
        assertTrue(tripFinish.isChecked());
    }
}
