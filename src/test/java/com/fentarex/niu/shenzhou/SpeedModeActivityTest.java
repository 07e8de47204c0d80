/*
 * Drives the speed-mode screen the way a user reaches it, from the vehicle tab against the tab's
 * stub state. It checks three outcomes of picking a gear: the vehicle takes it, never takes it, or
 * refuses it. setUp binds d1 with gear 1, so every test starts from the same gear, and tearDown
 * stops the tab. Each test first calls openFromTheTab, which waits for the tab to show gear 1's
 * label before clicking, then follows the activity that was started.
 */
package com.fentarex.niu.shenzhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedModeActivityTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d1", "scooter");
        // The failure tests assert that this starting gear 1 is still in place afterwards.
        tab.state.setDeviceField("d1", "gear", 1);
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    private SpeedModeActivity openFromTheTab() {
        tab.open();
        // The click is made only once the tab shows the low-speed label, that is, once it has
        // loaded gear 1 from the stub.
        TestApp.runUntil(() -> "低速".equals(tab.text(R.id.tv_speed_state)));
        tab.click(R.id.cv_speed_content);
        // Waits until an activity start is queued. TestScreens.follow then turns that start into
        // the running screen.
        TestApp.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return TestScreens.follow(SpeedModeActivity.class);
    }

    @Test
    public void setsTheGearAndPollsUntilTheVehicleHasIt() {
        SpeedModeActivity speed = openFromTheTab();
        speed.findViewById(R.id.btn_speed_3).performClick();
        // The success toast alone is not enough. The stub must hold gear 3, and the tab must catch
        // up to the high-speed label on its own.
        TestApp.runUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, tab.state.device("d1").get("gear").getAsInt());
        TestApp.runUntil(() -> "高速".equals(tab.text(R.id.tv_speed_state)));
    }

    @Test
    public void aVehicleThatNeverTakesTheGearTimesOut() {
        SpeedModeActivity speed = openFromTheTab();
        // gear_stuck keeps the stub at gear 1 whatever is requested, so the screen's polling never
        // sees the new gear.
        tab.state.setDeviceField("d1", "gear_stuck", 1);
        speed.findViewById(R.id.btn_speed_2).performClick();
        // A longer wait limit is passed because the failure toast appears only once the screen
        // stops polling.
        TestApp.runUntil(() -> "设置失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 40000);
        assertEquals(1, tab.state.device("d1").get("gear").getAsInt());
        assertFalse(speed.isFinishing());
    }

    @Test
    public void anOfflineVehicleRefusesTheGearAndTheScreenStaysUsable() {
        SpeedModeActivity speed = openFromTheTab();
        // With the device state set to 4, the stub refuses the change, as the unchanged gear below
        // shows.
        tab.state.setDeviceField("d1", "state", 4);
        speed.findViewById(R.id.btn_speed_2).performClick();
        TestApp.runUntil(() -> "设置失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog shown must be dismissed after the failure, and the activity stays open
        // so the user can try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(speed.isFinishing());
        assertEquals(1, tab.state.device("d1").get("gear").getAsInt());
    }
}
