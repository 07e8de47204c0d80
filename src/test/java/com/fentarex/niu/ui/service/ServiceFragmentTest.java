/*
 * Checks Home's service tab for a user with vehicle d201. Its web view loads the insurance page
 * for the user's uid, and its entries open the record, shop and contact pages in the common web
 * view. Feedback opens with the service category, and the network page's dealer query carries the
 * vehicle's udid. A second user without a vehicle gets a no-device toast from the network entry
 * and no screen. Each tap waits just over half a second, and each opened screen is taken from the
 * started-activity queue by nextStarted.
 */
package com.fentarex.niu.ui.service;

import static com.fentarex.niu.TestScreens.logIn;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.setting.FeedbackActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The service tab and the pages it opens for the selected vehicle. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d201", "scooter");
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void theServiceTabOpensItsPagesForTheSelectedVehicle() throws InterruptedException {
        HomeActivity home = tab.open();
        View service = serviceTab(home);
        // The last URL the service web view loaded; the assertion message prints it if the check
        // fails.
        String insure = shadowOf((WebView) service.findViewById(R.id.service_webview)).getLastLoadedUrl();
        assertTrue(insure, insure.contains("/insure/") && insure.contains("uid=" + tab.uid));

        // Each page call taps an entry and reads the URL from the started intent's
        // CommonWebViewParam; only a distinctive part of the address is checked.
        assertTrue(page(service, R.id.common_header_iv_right).contains("serviceRecord.html"));
        assertTrue(page(service, R.id.service_mall).contains("weidian.com"));
        assertTrue(page(service, R.id.service_contact).contains("service.html"));

        tap(service, R.id.service_feedback);
        assertEquals(FeedbackActivity.CATEGORY_SERVICE, nextStarted(FeedbackActivity.class).getStringExtra("category"));

        tap(service, R.id.service_network);
        ServiceNetworkActivity network = open(ServiceNetworkActivity.class, nextStarted(ServiceNetworkActivity.class));
        // The network screen was opened by a tap just before, so its own button also needs the
        // half-second gap.
        Thread.sleep(510); // the app ignores a second tap within half a second
        network.findViewById(R.id.service_dealer_query).performClick();
        Intent dealer = nextStarted(CommonWebViewActivity.class);
        String url = CommonWebViewParam.fromIntent(dealer).getUrl();
        // The dealer page's address must name the selected vehicle, here d201.
        assertTrue(url, url.contains("dealer.html") && url.contains("udid=d201"));
    }

    @Test
    public void withoutAVehicleTheServiceNetworkSaysSo() throws InterruptedException {
        // Registered straight on the fixture's server without binding any vehicle, then logged in
        // through TestScreens.logIn.
        String uid = tab.state.registerUser("13800002201", UserBizHelper.encryptPassword("secret221"));
        HomeActivity home = open(HomeActivity.class, logIn("13800002201", "secret221"));
        // Confirms Home is running as the new user and not as the fixture's user.
        assertEquals(uid, UserMemoryCache.getInstance().getUid());

        tap(serviceTab(home), R.id.service_network);
        assertEquals(home.getString(R.string.service_network_nodevice), ShadowToast.getTextOfLatestToast());
        // The toast replaces any screen start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the service tab as the user does, by its title in the tab bar. */
    private static View serviceTab(HomeActivity home) {
        ViewGroup tabs = home.findViewById(R.id.home_tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by their visible title, so the test does not depend on the tabs'
            // order in the bar.
            if (home.getString(R.string.home_tab_service).equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Idles so the fragment transaction commits before the fragment is looked up by
        // TAB_SERVICE.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAB_SERVICE).getView();
    }

    private static void tap(View service, int id) throws InterruptedException {
        // 510 ms is just over the 500 ms window, so taps made back to back within a test all
        // register.
        Thread.sleep(510); // the app ignores a second tap within half a second
        service.findViewById(id).performClick();
    }

    /** Taps an entry and returns the address of the web page it opens. */
    private static String page(View service, int id) throws InterruptedException {
        tap(service, id);
        // The web page's URL is read from the started intent's parameters and not from a loaded
        // web view.
        return CommonWebViewParam.fromIntent(nextStarted(CommonWebViewActivity.class)).getUrl();
    }
}
