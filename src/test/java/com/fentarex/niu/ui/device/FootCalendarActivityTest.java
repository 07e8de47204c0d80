/*
 * Opens the footprint map on a day in last month, taps its date button and follows into the month
 * calendar. The device has positions on the 5th and the 12th of that month. dayCell finds a day
 * number inside the calendar row that holds the selected cell. The test checks that the 13th is
 * disabled and that tapping the 12th finishes the calendar with result code 1. Feeding that result
 * back to the map must move its date title to the 12th.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

/** The month calendar of the footprint map offers only the days with data; a pick switches the map to it. */
@RunWith(RobolectricTestRunner.class)
public class FootCalendarActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** The day cell showing the day of month in the calendar row that holds the selected day, or null. */
    private static View dayCell(ListView list, String day) {
        // Rows are scanned in list order, and a row counts only if one of its cells is selected,
        // so the same day number in another row is never returned.
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup grid = (ViewGroup) list.getChildAt(r).findViewById(R.id.foot_calendar_days);
            View found = null;
            boolean selectedRow = false;
            // Children before index 7 are skipped; a row without the days grid is passed over by
            // the null check.
            for (int i = 7; grid != null && i < grid.getChildCount(); i++) {
                // Each grid child wraps the cell, and the cell's first child is the TextView with
                // the day number.
                ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
                selectedRow |= cell.isSelected();
                if (day.equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    found = cell;
                }
            }
            if (selectedRow) {
                // found can still be null here if the selected row lacks that day; the search ends
                // either way.
                return found;
            }
        }
        return null;
    }

    private static int at(LocalDate day, int hour) {
        // A local wall-clock hour as epoch seconds, the unit bind and addPosition take.
        return (int) day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void onlyDaysWithFootprintsArePickable() {
        // The first of last month, so both the 5th and the 12th are past days whatever today is;
        // the map opens on the 5th.
        LocalDate month = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        user.bind("d1", "Scooter", at(month.withDayOfMonth(5), 8));
        user.state.addPosition("d1", at(month.withDayOfMonth(12), 9), 31.21, 121.51, "Park gate");
        user.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FootMapActivity.class)
                .putExtra("udid", "d1").putExtra("foot.date", month.withDayOfMonth(5).toString());
        FootMapActivity map = Robolectric.buildActivity(FootMapActivity.class, open).setup().get();

        map.findViewById(R.id.moreDateBtn).performClick();
        // Peeked rather than popped, so the same intent can serve as the request when the result
        // is delivered back to the map.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        FootCalendarActivity calendar = TestScreens.follow(FootCalendarActivity.class);
        ListView list = (ListView) calendar.findViewById(R.id.foot_calendar_list_view);
        // Day availability arrives after the screen opens, so the test waits until the 12th is
        // present and enabled.
        TestApp.runUntil(() -> dayCell(list, "12") != null && dayCell(list, "12").isEnabled());

        assertFalse(dayCell(list, "13").isEnabled());
        TestScreens.tap(dayCell(list, "12"));
        assertTrue(calendar.isFinishing());
        Intent result = shadowOf(calendar).getResultIntent();
        assertNotNull(result);
        // The tap alone must finish the calendar with result code 1 and a result intent.
        assertEquals(1, shadowOf(calendar).getResultCode());

        shadowOf(map).receiveResult(pick, 1, result);
        String title = ((TextView) map.findViewById(R.id.foot_map_date)).getText().toString();
        // Only the title's prefix must be the ISO date; the title itself serves as the failure
        // message.
        assertTrue(title, title.startsWith(month.withDayOfMonth(12).toString()));
    }
}
