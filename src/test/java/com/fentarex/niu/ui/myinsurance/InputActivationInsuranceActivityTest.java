/*
 * Tests entering an activation code. A valid code is formatted as it is typed, enables Next only
 * when complete, opens the package screen, and is activated on the vehicle chosen there. Invalid,
 * expired and already used codes each show their own message, keep Next disabled and start
 * nothing. An InsuranceUser with vehicles "d14" and "d15" is logged in for each test; codes are
 * seeded in its server state.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

/** Activation: code, package, vehicle, activate, success. */
@RunWith(RobolectricTestRunner.class)
public class InputActivationInsuranceActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d14", "scooter", "d15", "moped");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void aValidCodeIsActivatedOnTheChosenVehicle() {
        // The code stays valid for an hour, 3600 s after now.
        user.state.addInsuranceCode("1400000000000001", "11", 12, InsuranceUser.now() + 3600);
        ActivationInsuranceActivity entry = Robolectric.buildActivity(ActivationInsuranceActivity.class).setup().get();
        InsuranceUser.click(entry, R.id.btn_input_activation_code);
        InputActivationInsuranceActivity input = InsuranceUser.open(InputActivationInsuranceActivity.class);

        EditText code = input.findViewById(R.id.edt_input);
        // Seven digits are too few, so Next is not clickable.
        code.setText("1400000");
        assertFalse(input.findViewById(R.id.tv_next).isClickable());
        code.setText("1400000000000001");
        // The 16 digits are shown in groups of 4, 4 and 8, split by U+FF0D, the fullwidth
        // hyphen-minus.
        assertEquals("1400\uff0d0000\uff0d00000001", code.getText().toString());
        assertTrue(input.findViewById(R.id.tv_next).isClickable());
        InsuranceUser.click(input, R.id.tv_next);
        PackageDetailsActivity pack = InsuranceUser.open(PackageDetailsActivity.class);
        // The code check's result is shown on the input screen while the package screen opens.
        assertEquals(input.getString(R.string.success_code), TestScreens.text(input, R.id.tv_result));

        InsuranceUser.click(pack, R.id.btn_activation_insurance);
        // Activating with no vehicle chosen only shows the toast and starts no screen.
        assertEquals("请选择投保车辆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ViewGroup rows = pack.findViewById(R.id.container);
        // The vehicle labels load asynchronously, so they are polled for before one is picked.
        TestApp.idleUntil(() -> rows.getChildCount() > 0);
        // Choosing "moped" picks d15, the vehicle the code must end up on.
        label(rows, "moped").performClick();
        InsuranceUser.click(pack, R.id.btn_activation_insurance);
        InsuranceActivationSuccessActivity success = InsuranceUser.open(InsuranceActivationSuccessActivity.class);
        // The success screen's table is expected to have three rows.
        assertEquals(3, ((ListView) success.findViewById(R.id.lv_insurance_table)).getAdapter().getCount());
        // The server now records the code against d15.
        assertEquals("d15", user.state.insuranceCode("1400000000000001").get("udid").getAsString());
    }

    @Test
    public void invalidExpiredAndUsedCodesShowTheirMessage() {
        // Expired a minute ago, 60 s before now.
        user.state.addInsuranceCode("1400000000000002", "11", 12, InsuranceUser.now() - 60);
        // Already activated on d14, which makes it used.
        user.activatedCard("1400000000000003", "11", 12, "d14");
        InputActivationInsuranceActivity input = Robolectric.buildActivity(InputActivationInsuranceActivity.class).setup().get();

        // A code not on the server is reported as invalid.
        assertEquals(input.getString(R.string.invalid_code), check(input, "9999000000000000"));
        assertEquals(input.getString(R.string.overdue_code), check(input, "1400000000000002"));
        assertEquals(input.getString(R.string.use_code), check(input, "1400000000000003"));
        // After all three failures Next is still disabled and no screen was started.
        assertFalse(input.findViewById(R.id.tv_next).isClickable());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /* Enters the code, taps Next and returns the message shown. */
    private static String check(InputActivationInsuranceActivity input, String code) {
        ((EditText) input.findViewById(R.id.edt_input)).setText(code);
        // The result text is read after Next, polling until it is non-empty.
        InsuranceUser.click(input, R.id.tv_next);
        TestApp.idleUntil(() -> TestScreens.text(input, R.id.tv_result).length() > 0);
        return TestScreens.text(input, R.id.tv_result);
    }

    /* The vehicle label with that name in the label rows. */
    private static View label(ViewGroup rows, String name) {
        // Labels sit two levels down: the container holds rows, and each row's children hold a
        // tv_label.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView label = row.getChildAt(j).findViewById(R.id.tv_label);
                if (name.equals(label.getText().toString())) {
                    return label;
                }
            }
        }
        // No label with the name fails the test.
        throw new AssertionError("no vehicle label " + name);
    }
}
