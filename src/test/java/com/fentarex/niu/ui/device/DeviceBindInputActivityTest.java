/*
 * Checks typing a device code that no device has. The signed-in user opens the scanner, takes its
 * manual-input button to DeviceBindInputActivity, submits the code and sees the server's message
 * as a toast. The server state must then hold no such device, and the user must have no bound
 * devices.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Typed code: a code no device has is refused with the server's message and binds nothing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindInputActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void aBadCodeIsRefusedWithTheServersMessage() {
        user.login();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.findViewById(R.id.capture_tvInput).performClick();
        DeviceBindInputActivity input = TestScreens.follow(DeviceBindInputActivity.class);

        ((EditText) input.findViewById(R.id.bind_input_etCode)).setText("x#1");
        input.findViewById(R.id.bind_input_btnOk).performClick();
        // The refusal arrives from the server, so the test runs until any toast appears before
        // reading its text.
        TestApp.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No device has this code. Check the code and try again.", ShadowToast.getTextOfLatestToast());
        // Checking both the device table and the user's list shows that nothing was created or
        // bound by the failed attempt.
        assertNull(user.state.device("x#1"));
        assertEquals(0, user.state.user(user.uid).udids.size());
    }
}
