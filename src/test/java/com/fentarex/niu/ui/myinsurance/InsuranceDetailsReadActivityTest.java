/*
 * Drives the two-step insurance form for vehicle d16, whose card setUp has already activated on
 * the stub server. The flow runs through the vehicle page, then the owner page on the same
 * activity, then the confirmation and result screens. ownerForm opens the card from the vehicle's
 * insurance list, fills the vehicle step and returns on the owner step. One test follows the happy
 * path to the record stored on the server. The other feeds one bad field at a time, reading the
 * toast each rejection shows, and ends with a policy issued behind the form's back.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The vehicle and owner data of an activated card, their checks, the confirmation and the policy issued. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceDetailsReadActivityTest {
    private static final String CODE = "1600000000000001";
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d16", "scooter");
        // Activating the card here gives the vehicle's insurance list the row that ownerForm taps.
        user.activatedCard(CODE, "11", 12, "d16");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void filledFormsAreConfirmedAndThePolicyIssued() {
        InsuranceDetailsReadActivity form = ownerForm();
        type(form, R.id.edt_name, "Li");
        type(form, R.id.edt_id_card, InsuranceUser.ID_CARD);
        // With only name and ID card filled, Next is still off; the address completes the three
        // required owner fields.
        assertFalse(form.findViewById(R.id.tv_next).isClickable());
        type(form, R.id.edt_address, "Road 1");
        assertTrue(form.findViewById(R.id.tv_next).isClickable());
        InsuranceUser.click(form, R.id.tv_next);

        MessageConfirmActivity confirm = InsuranceUser.open(MessageConfirmActivity.class);
        assertEquals("Li", TestScreens.text(confirm, R.id.tv_name));
        // The plate shown is the vehicle's udid, because the form fills and locks that field
        // itself.
        assertEquals("d16", TestScreens.text(confirm, R.id.tv_license_plate_number));
        assertEquals("C16", TestScreens.text(confirm, R.id.tv_car_number));
        InsuranceUser.click(confirm, R.id.tv_insurance_next);
        InsuranceUser.open(InsuranceResultActivity.class);

        // get(0) is the single record stored for this user. The contact value comes from the phone
        // field that the app pre-filled, never typed by the test, and ebike_brand comes from the
        // vehicle step.
        JsonObject details = user.state.insuranceRecords(user.uid).get(0).getAsJsonObject("details");
        assertEquals(InsuranceUser.ID_CARD, details.get("idcard").getAsString());
        assertEquals(InsuranceUser.PHONE, details.get("contact").getAsString());
        assertEquals("Niu", details.get("ebike_brand").getAsString());
    }

    @Test
    public void ownerDataIsCheckedBeforeTheConfirmation() {
        InsuranceDetailsReadActivity form = ownerForm();
        type(form, R.id.edt_name, "Li3");
        type(form, R.id.edt_id_card, InsuranceUser.ID_CARD);
        type(form, R.id.edt_address, "Road 1");
        // Each try fixes the previous bad field and breaks the next one, so each toast is caused
        // by exactly one field. tapNext also asserts that no screen started.
        assertEquals(form.getString(R.string.name_failure), tapNext(form));

        type(form, R.id.edt_name, "Li");
        // This differs from ID_CARD only in its final character, so the rejection comes from that
        // character alone and not from length or format.
        type(form, R.id.edt_id_card, "110105194912310021");
        assertEquals(form.getString(R.string.idcard_failure), tapNext(form));

        type(form, R.id.edt_id_card, InsuranceUser.ID_CARD);
        type(form, R.id.edt_phone, "12345");
        // A five-digit phone number must fail the mobile check while every other field is valid.
        assertEquals(form.getString(R.string.validator_mobile), tapNext(form));

        type(form, R.id.edt_phone, InsuranceUser.PHONE);
        // Issuing the policy on the server for the same card while the form is open means the next
        // submit passes every local check and meets the server's refusal instead.
        user.policy(CODE, "11", 12, "d16"); // filled in meanwhile on another phone
        InsuranceUser.click(form, R.id.tv_next);
        // The refusal is the server's duplicate-policy message and arrives asynchronously, so the
        // test idles until it appears. The assertion below then shows that no confirmation screen
        // was started.
        TestApp.idleUntil(() -> "该险种已经投保了，无需重复投保哦".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /* The card's row in the vehicle's insurance list, its vehicle form filled (the plate is the vehicle's udid, fixed). */
    private InsuranceDetailsReadActivity ownerForm() {
        // Opens the vehicle's insurance list for d16 and waits for its adapter, which is set once
        // the list has loaded.
        ElectricCarsInsuranceActivity cars = Robolectric.buildActivity(ElectricCarsInsuranceActivity.class,
                new Intent().putExtra("udid", "d16")).setup().get();
        ListView list = cars.findViewById(R.id.lv_insurance);
        TestApp.idleUntil(() -> list.getAdapter() != null);
        // Builds row 0 fresh from the adapter and passes it to performItemClick, standing for the
        // user's tap on the activated card.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        InsuranceDetailsReadActivity form = InsuranceUser.open(InsuranceDetailsReadActivity.class);

        EditText plate = form.findViewById(R.id.edt_license_plate_number);
        assertEquals("d16", plate.getText().toString());
        // The plate field is pre-filled from the vehicle and disabled, so the user cannot change
        // it.
        assertFalse(plate.isEnabled());
        type(form, R.id.edt_car_number, "C16");
        type(form, R.id.edt_car_brand, "Niu");
        // Next stays unclickable until car number, brand and vehicle type are all set.
        assertFalse(form.findViewById(R.id.tv_next).isClickable());
        type(form, R.id.edt_vehicle_type, "N1");
        assertTrue(form.findViewById(R.id.tv_next).isClickable());
        InsuranceUser.click(form, R.id.tv_next);
        // After Next the same activity shows the owner step, with the phone field already holding
        // the logged-in user's number.
        assertEquals(InsuranceUser.PHONE, TestScreens.text(form, R.id.edt_phone));
        return form;
    }

    private static void type(InsuranceDetailsReadActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Resets recorded toasts first, so a toast from an earlier try cannot pass for this one. It
     * idles the main looper so the click's handlers run, asserts that no screen started, and
     * returns the latest toast text (null if none appeared).
     */
    private static String tapNext(InsuranceDetailsReadActivity form) {
        ShadowToast.reset();
        form.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }
}
