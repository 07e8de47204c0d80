/*
 * Checks the home screen of a signed-in user with one bound device. Its tab bar must hold the
 * vehicle and service tabs, with the vehicle page shown first. The service tab must switch pages,
 * and the more tab must reveal a list whose entries open the expected screens. Helpers find a tab
 * by its label and tell whether a tab's fragment is the visible one.
 */
package com.fentarex.niu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home: the vehicle and service tabs and the entries to the screens nothing else opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestApp.restart();
        StubState state = server.state();
        String uid = state.registerUser("13800000081", UserBizHelper.encryptPassword("secret81"));
        state.bindDevice(uid, "d81", "scooter");
        TestLogin.signIn(state, uid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsTheVehicleAndServiceTabsAndTheEntries() {
        // setup() takes the activity through create, start and resume, so the tab bar and the
        // first fragment exist when it returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup tabs = home.findViewById(R.id.home_tab_bar);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertTrue(titles.containsAll(Arrays.asList(home.getString(R.string.home_tab_vehicle),
                home.getString(R.string.home_tab_service))));
        assertTrue(shown(home, HomeActivity.TAB_VEHICLE));

        tab(tabs, home.getString(R.string.home_tab_service)).performClick();
        // Idling the main looper lets the fragment switch run before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, HomeActivity.TAB_SERVICE));

        tab(tabs, home.getString(R.string.home_tab_more)).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_more).getVisibility());
        ViewGroup entries = home.findViewById(R.id.home_more_list);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Each click's intent is taken right after the click, and getNextStartedActivity
            // removes what it returns. So every opened screen is tied to the entry that opened it,
            // and entries that start nothing yield null.
            entries.getChildAt(i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // the safety check opens once its result is in (SafeCheckNewActivityTest)
            if (next != null) {
                opened.add(next.getComponent().getClassName());
            }
        }
        // containsAll allows extra screens to be opened. The list's text is the failure message,
        // so a missing screen shows what did open.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(
                "com.fentarex.niu.ui.device.DeviceListActivity",
                "com.fentarex.niu.ui.message.MessageActivity",
                "com.fentarex.niu.ui.trip.TripListActivity",
                "com.fentarex.niu.ui.setting.PhoneShareActivity",
                "com.fentarex.niu.ui.keyboard.BlueKeyAddActivity",
                "com.fentarex.niu.ui.ebicycle.EbicycleCheckingActivity")));
        // the map switch comes from the map when the phone's place asks for it (DeviceLocationMapActivityTest)
        assertFalse(opened.contains("com.fentarex.niu.ui.device.DeviceSwitchMapActivity"));
    }

    /**
     * A page counts as shown only when it is found by tag, attached and not hidden, so a page kept
     * but hidden does not count.
     */
    private static boolean shown(HomeActivity home, String tag) {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isAdded() && !page.isHidden();
    }

    /**
     * Matches the whole label text. A missing tab fails the test with its title instead of a
     * NullPointerException later.
     */
    private static View tab(ViewGroup tabs, String title) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
