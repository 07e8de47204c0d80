/*
 * Tests the insurance list reached from a vehicle's settings. An InsuranceUser logs in with two
 * vehicles, "d12" and "d13"; the test gives d12 an activated card and a policy and gives d13 a
 * policy. Opening d12's settings and its insurance entry must list only d12's two items. Tapping
 * the policy starts the details screen with its order id, and tapping the card opens the read-only
 * form with its code and type.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.device.DeviceSettingActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A vehicle's insurance, opened from its settings: its activated card and its policies, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class ElectricCarsInsuranceActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        // Logs in with the two vehicles given as udid and name pairs; tearDown stops it.
        user = InsuranceUser.login("d12", "scooter", "d13", "moped");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void aVehiclesCardAndPoliciesOpenTheirScreens() {
        user.activatedCard("1200000000000001", "3", 6, "d12");
        JsonObject policy = user.policy("1200000000000002", "11", 12, "d12");
        // This policy belongs to the other vehicle and must not show in d12's list.
        user.policy("1300000000000001", "11", 12, "d13");

        // The settings screen is built for d12 from an intent carrying its udid.
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent().putExtra("udid", "d12")).setup().get();
        InsuranceUser.click(settings, R.id.device_setting_insurance);
        ElectricCarsInsuranceActivity insurance = InsuranceUser.open(ElectricCarsInsuranceActivity.class);
        ListView list = insurance.findViewById(R.id.lv_insurance);
        // The adapter is set once the insurance arrives, so it is polled for before counting.
        TestApp.idleUntil(() -> list.getAdapter() != null);
        // Two rows, d12's card and policy, shows d13's policy was left out.
        assertEquals(2, list.getAdapter().getCount());

        // getView builds the row's view for the click; position 1 is the policy, which starts
        // InsuranceDetailsActivity with its order id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(policy.get("order_id").getAsString(),
                InsuranceUser.started(InsuranceDetailsActivity.class).getStringExtra("orderId"));

        // Position 0 is the activated card, which opens the read-only form.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        InsuranceDetailsReadActivity form = InsuranceUser.open(InsuranceDetailsReadActivity.class);
        assertEquals("1200000000000001", TestScreens.text(form, R.id.tv_insurance_code));
        // The card's type "3" is expected to show as entry 2 of insurance_name.
        assertEquals(form.getResources().getStringArray(R.array.insurance_name)[2],
                TestScreens.text(form, R.id.tv_insurance_species));
    }
}
