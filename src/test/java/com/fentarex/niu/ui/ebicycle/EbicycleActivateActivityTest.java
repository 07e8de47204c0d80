/*
 * Opens EbicycleActivateNormalActivity for a device whose state field is seeded as 7, presses
 * activate, and expects three things: the screen finishes, the activating toast shows, and the
 * fake server's state becomes 0.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.UDID;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.click;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static org.junit.Assert.assertEquals;

import com.fentarex.niu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EbicycleActivateActivityTest {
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
    public void activationActivatesTheWaitingDevice() {
        // The state is seeded as 7, so the final 0 can only come from the activation request.
        rider.state.setDeviceField(UDID, "state", 7);
        rider.login();
        EbicycleActivateNormalActivity activate = EbikeRider.open(EbicycleActivateNormalActivity.class);

        click(activate, R.id.eb_activate_btn);
        // The loop spins for up to 10000 ms until the screen finishes; the toast and the server
        // state are read only after that.
        idleUntil(activate::isFinishing, 10000);

        assertEquals(activate.getString(R.string.device_activating_message), ShadowToast.getTextOfLatestToast());
        // Reading the server's device record shows the activation was sent, not only that the
        // screen closed.
        assertEquals(0, rider.state.device(UDID).get("state").getAsInt());
    }
}
