/*
 * Checks two actions of the vehicle settings screen against the stub server. The lock test binds
 * one locked and one unlocked e-bike. Through lockOperation it reads the label on the lock row and
 * the integer extra the lock screen is started with. The unbind test confirms the common dialog,
 * then verifies that both the server record and the in-memory cache have lost the device.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The lock row opens the lock screen with the operation it shows; unbinding removes the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** Taps the lock row of a vehicle; the operation the lock screen is opened with. */
    private static int lockOperation(String udid, int label) {
        DeviceSettingActivity settings = DeviceUser.settings(udid);
        TextView lock = (TextView) settings.findViewById(R.id.device_setting_tvLockLabel);
        // The label is checked before tapping, so a wrong pairing of lock state and label fails
        // here rather than only in the extra.
        assertEquals(settings.getString(label), lock.getText().toString());
        settings.findViewById(R.id.device_setting_lock).performClick();
        // The lock screen is started only after a server answer, so it waits before reading the
        // next started activity.
        DeviceUser.awaitStarted();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EbicycleLockOrUnlockTipActivity.class.getName(), next.getComponent().getClassName());
        // -1 is returned when the extra is absent, and neither expected value accepts it.
        return next.getIntExtra("operation", -1);
    }

    @Test
    public void theLockRowSendsTheOperationTheLockScreenExpects() {
        user.bind("d1", "Locked", DeviceUser.now() - 60);
        // bind sets lock to 1; overwriting it with 0 on the returned record makes d2 the unlocked
        // vehicle.
        user.bind("d2", "Unlocked", DeviceUser.now() - 60).getAsJsonObject("ebike").addProperty("lock", 0);
        user.login();
        // The locked vehicle shows the unlock label and must send 20; the unlocked one shows the
        // lock label and must send 10.
        assertEquals(20, lockOperation("d1", R.string.device_setting_unlock_label));
        assertEquals(10, lockOperation("d2", R.string.device_setting_lock_label));
    }

    @Test
    public void unbindingRemovesTheVehicle() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        DeviceSettingActivity settings = DeviceUser.settings("d1");
        settings.findViewById(R.id.device_setting_btnUnbind).performClick();
        // The confirm button is looked up in the latest dialog's decor view, because it is not
        // part of the activity's own layout.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView confirm = (TextView) dialog.findViewById(R.id.common_dialog_btn1);
        assertEquals(settings.getString(R.string.device_bind_unbind_positive), confirm.getText().toString());
        TestScreens.tap(confirm);
        // Waiting for the settings screen to finish lets the unbind round trip complete before
        // anything is asserted.
        TestApp.runUntil(settings::isFinishing);

        // Both sides are checked. The server's user record and the app cache must each lose d1,
        // and the cache must end empty because d1 was the only vehicle.
        assertFalse(user.state.user(user.uid).udids.contains("d1"));
        assertNull(UserMemoryCache.getInstance().getDevice("d1"));
        assertTrue(UserMemoryCache.getInstance().getDevices().isEmpty());
    }
}
