/*
 * Issues two policies on vehicle d11 and moves one policy's dates into the past. It then checks
 * that the orders screen, opened from Home, lists the other policy under the current tab and this
 * one under history. Each tab's list is found through the fragment manager by fragment class. Row
 * 0 is tapped to check the intent to the details screen: status "2" for the effective policy and
 * "3" for the overdue one. The history intent is then launched to check that the details page
 * loads the ended policy's number, owner name and ID card.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.myinsurance.fragment.CurrentInsuranceFragment;
import com.fentarex.niu.ui.myinsurance.fragment.HistoryInsuranceFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My insurance orders: current and history tabs, each opening the policy's details. */
@RunWith(RobolectricTestRunner.class)
public class MyInsuranceOrderActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d11", "scooter");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void currentAndHistoryTabsOpenThePolicyDetails() {
        JsonObject current = user.policy("1100000000000001", "11", 12, "d11");
        JsonObject ended = user.policy("1100000000000002", "12", 12, "d11");
        // The start is 400 days before now and the end is 24 × 3600 = 86,400 seconds before now,
        // so this policy's period lies wholly in the past. The values are stored as strings of
        // seconds.
        ended.addProperty("insure_start", String.valueOf(InsuranceUser.now() - 400 * 24 * 3600));
        ended.addProperty("insure_end", String.valueOf(InsuranceUser.now() - 24 * 3600));

        MyInsuranceOrderActivity orders = user.openFromHome(R.string.home_entry_insurance_orders,
                MyInsuranceOrderActivity.class);
        ListView currentList = list(orders, CurrentInsuranceFragment.class);
        TestApp.idleUntil(() -> currentList.getAdapter() != null);
        // Exactly one row per tab: the ended policy must not appear among the current ones.
        assertEquals(1, currentList.getAdapter().getCount());
        assertEquals(orders.getString(R.string.insurance_status_effective), status(currentList));
        click(currentList);
        Intent details = InsuranceUser.started(InsuranceDetailsActivity.class);
        assertEquals(current.get("order_id").getAsString(), details.getStringExtra("orderId"));
        assertEquals("2", details.getStringExtra("status"));

        InsuranceUser.click(orders, R.id.rb_history_order);
        // Tapping the history radio button must move the pager to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) orders.findViewById(R.id.vp_content)).getCurrentItem());
        ListView historyList = list(orders, HistoryInsuranceFragment.class);
        TestApp.idleUntil(() -> historyList.getAdapter() != null);
        assertEquals(1, historyList.getAdapter().getCount());
        assertEquals(orders.getString(R.string.insurance_status_overdue), status(historyList));
        click(historyList);
        details = InsuranceUser.started(InsuranceDetailsActivity.class);
        assertEquals("3", details.getStringExtra("status"));

        // The details screen is built from the history tap's intent itself, so the orderId and
        // status it carries decide what loads.
        InsuranceDetailsActivity page = Robolectric.buildActivity(InsuranceDetailsActivity.class, details).setup().get();
        // Waiting for the ended policy's insure_id shows that the page fetched that order and not
        // the current one.
        TestApp.idleUntil(() -> ended.get("insure_id").getAsString().equals(TestScreens.text(page, R.id.tv_number3)));
        assertEquals("Li", TestScreens.text(page, R.id.tv_name));
        assertEquals(InsuranceUser.ID_CARD, TestScreens.text(page, R.id.tv_id_card));
    }

    private static ListView list(MyInsuranceOrderActivity orders, Class<? extends Fragment> tab) {
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                // Each tab fragment has its own lv_insurance, so the search runs inside that
                // fragment's view rather than the whole activity.
                return fragment.getView().findViewById(R.id.lv_insurance);
            }
        }
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    private static String status(ListView list) {
        // Row 0 is built fresh from the adapter with no recycled view, so its status can be read
        // without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /* The user taps the list's first row. */
    private static void click(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }
}
