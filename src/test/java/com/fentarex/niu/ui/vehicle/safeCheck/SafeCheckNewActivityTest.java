/*
 * Runs the vehicle safety checks in Robolectric against a fake vehicle tab whose device fields set
 * which checks fail. Two screens are covered: the tab's check card opens SafeCheckNewActivity,
 * whose check button starts the run, and Home's safety-check entry opens SafeCheckActivity, which
 * starts at once. Tests wait for the final score text, then compare the item count, problem count,
 * score, item order and the repair link. The same faults give the same deductions on both screens,
 * and pausing and resuming the Home screen runs the check again.
 */
package com.fentarex.niu.ui.vehicle.safeCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.vehicle.SafeCheckActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SafeCheckNewActivityTest {
    /**
     * Recreated for every test; its state is where device fields are set to make checks fail.
     */
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    /**
     * Reads a label's current text from the check screen.
     */
    private static String text(SafeCheckNewActivity check, int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    /** Opens the check from the vehicle tab's entry and starts it. */
    private SafeCheckNewActivity startCheckFromTheTab() {
        tab.open();

        // The card opens its screen asynchronously, so the wait ensures a started intent is queued
        // before follow() looks for it.
        tab.click(R.id.cv_check_content);
        TestApp.runUntil(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
        SafeCheckNewActivity check = TestScreens.follow(SafeCheckNewActivity.class);
        // The check does not run until its button is pressed.
        check.findViewById(R.id.tv_check).performClick();
        return check;
    }

    @Test
    public void checkRunsEveryItemAndPutsTheFaultFirst() {
        tab.bindVehicle("d1", "scooter");
        tab.state.setDeviceField("d1", "controller_status", 1);
        tab.state.setDeviceField("d1", "hall_status", 1);
        SafeCheckNewActivity check = startCheckFromTheTab();
        // The score label gets its trailing unit character only when the run is over, so it marks
        // the end; 25000 ms covers all ten items.
        TestApp.runUntil(() -> text(check, R.id.tv_progress).endsWith("分"), 25000);

        assertEquals("已检测10项", text(check, R.id.tv_check_number));
        // two hardware faults and no safe region, as calcScore counts them: 60 - 4 - 4 - 7
        assertEquals("3", text(check, R.id.tv_problem));
        assertEquals("45分", text(check, R.id.tv_progress));
        ViewGroup items = (ViewGroup) check.findViewById(R.id.check_item_container);
        // The list is re-ordered after scoring, so this waits for the fault to move to row 0
        // rather than reading it at once.
        TestApp.runUntil(() -> "Controller fault".equals(
                ((TextView) items.getChildAt(0).findViewById(R.id.tv_check_title)).getText().toString()));
        // The alarm item is expected last, behind the faults.
        assertEquals("Abnormal movement alarm on",
                ((TextView) items.getChildAt(items.getChildCount() - 1).findViewById(R.id.tv_check_title)).getText().toString());
        // the fault's Repair link opens the repair shops' page
        TestScreens.tap(items.getChildAt(0).findViewById(R.id.tv_repair));
        // The repair link must start a web view whose URL holds the repair page's name.
        assertTrue(CommonWebViewParam.fromIntent(TestScreens.nextStarted(CommonWebViewActivity.class)).getUrl().contains("maintain.html"));
    }

    @Test
    public void checkWithTheSafeZoneSkippedStillEndsWithTheScore() {
        tab.bindVehicle("d1", "scooter");
        // Makes the safe-zone item, item 9, take its skip path.
        tab.state.setDeviceField("d1", "safe_zone", 99);
        SafeCheckNewActivity check = startCheckFromTheTab();
        // item 9 (the safe zone) is skipped, yet the run still ends and shows the score
        TestApp.runUntil(() -> text(check, R.id.tv_progress).endsWith("分"), 25000);
    }

    /** Opens the safety check from Home's entry; the check starts at once. */
    private ActivityController<SafeCheckActivity> openSafetyCheckFromHome() {
        tab.open();
        TestScreens.tapEntry(tab.home(), R.string.home_entry_safe_check);
        // setup() takes the screen through create, start and resume with the intent Home started,
        // as the app would.
        return Robolectric.buildActivity(SafeCheckActivity.class, TestScreens.nextStarted(SafeCheckActivity.class)).setup();
    }

    @Test
    public void homeSafetyCheckEntryChecksTheSelectedVehicle() {
        tab.bindVehicle("d1", "scooter");
        tab.state.setDeviceField("d1", "controller_status", 1);
        SafeCheckActivity check = openSafetyCheckFromHome().get();
        ViewGroup items = (ViewGroup) check.findViewById(R.id.check_item_container);
        assertEquals("Controller fault", ((TextView) items.getChildAt(0).findViewById(R.id.check_title_bg)).getText().toString());
        // the score shows in the ring once every row is checked
        TestApp.runUntil(() -> check.findViewById(R.id.check_score).isShown(), 20000);
        // One hardware fault and no safe region: 60 − 4 − 7 = 49.
        assertEquals("49", ((TextView) check.findViewById(R.id.check_score)).getText().toString());
        TestScreens.click(check, R.id.cancel_btn);
        // Cancel closes the check screen.
        assertTrue(check.isFinishing());
    }

    @Test
    public void homeSafetyCheckScoreAfterComingBackCountsANewFaultOnce() {
        tab.bindVehicle("d1", "scooter");
        tab.state.setDeviceField("d1", "controller_status", 1);
        ActivityController<SafeCheckActivity> screen = openSafetyCheckFromHome();
        SafeCheckActivity check = screen.get();
        TestApp.runUntil(() -> check.findViewById(R.id.check_score).isShown(), 20000);
        assertEquals("49", TestScreens.text(check, R.id.check_score));

        // the hall sensor fails too while the user is away; coming back checks the vehicle again
        tab.state.setDeviceField("d1", "hall_status", 1);
        // Pause and resume brings the screen back in the foreground, which starts a new check with
        // the new hall fault.
        screen.pause().resume();
        // Waits for the old score to change, as the new run takes time.
        TestApp.runUntil(() -> !"49".equals(TestScreens.text(check, R.id.check_score)));
        // two hardware faults and no safe region: 60 - 4 - 4 - 7
        assertEquals("45", TestScreens.text(check, R.id.check_score));
        // The rank label moves to the "bad" text at 45.
        assertEquals(check.getString(R.string.vehicle_check_bad), TestScreens.text(check, R.id.check_rank));
    }
}
