/*
 * Checks DeviceListActivity for a user with two devices. The device with the newer position is
 * listed first and starts expanded. Tapping the other row's fold control expands that row and
 * collapses the first. The expanded row's first action is the footprint entry, which opens
 * FootMapActivity for that row's device.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

/** The device list shows every device of the user, newest position first; a row expands to its functions. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * ListView only keeps views for visible rows, so an adapter position becomes a child index by
     * subtracting the first visible position. For example, position 1 with first visible 0 gives
     * child 1.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void listsTheDevicesAndExpandsTheTappedRow() {
        user.bind("d1", "Grandpa", DeviceUser.now() - 3600);
        // d2's position is 60 s old against d1's 3600 s, so Scooter sorts above Grandpa.
        user.bind("d2", "Scooter", DeviceUser.now() - 60);
        user.login();

        DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.device_list);
        // Rows appear after the devices arrive, so the test waits for exactly two.
        TestApp.runUntil(() -> list.getChildCount() == 2);

        assertEquals("Scooter", ((TextView) row(list, 0).findViewById(R.id.dli_name)).getText().toString());
        assertEquals("Grandpa", ((TextView) row(list, 1).findViewById(R.id.dli_name)).getText().toString());
        assertTrue(row(list, 0).findViewById(R.id.dli_action1).isShown());
        assertFalse(row(list, 1).findViewById(R.id.dli_action1).isShown());

        TestScreens.tap(row(list, 1).findViewById(R.id.dli_llUnfold));
        TestApp.runUntil(() -> row(list, 1).findViewById(R.id.dli_action1).isShown());
        assertFalse(row(list, 0).findViewById(R.id.dli_action1).isShown());

        TextView foot = (TextView) row(list, 1).findViewById(R.id.dli_action1);
        assertEquals(screen.getString(R.string.device_action_foot), foot.getText().toString());
        TestScreens.tap(foot);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FootMapActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is Grandpa, bound as d1, so the started intent must carry d1.
        assertEquals("d1", next.getStringExtra("udid"));
    }
}
