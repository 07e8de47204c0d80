/*
 * Tests the claims page of a policy. An InsuranceUser logged in with vehicle "d17" is given a
 * policy, and its details screen is built from an intent with the order id, status "2" and the
 * udid. The test waits for the details to load, opens the claims page, and checks two actions. The
 * clickable span in the first text opens the claim form, a Word document written to a file, with a
 * VIEW intent. The call button asks for confirmation and, once confirmed, starts a CALL to the
 * number it showed.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The claims page of a policy: the claim form and the call to the insurer. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceClaimsActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d17", "scooter");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void claimsPageOpensTheClaimFormAndCallsTheInsurer() throws Exception {
        JsonObject policy = user.policy("1700000000000001", "11", 12, "d17");
        InsuranceDetailsActivity details = Robolectric.buildActivity(InsuranceDetailsActivity.class, new Intent()
                .putExtra("orderId", policy.get("order_id").getAsString()).putExtra("status", "2").putExtra("udid", "d17"))
                .setup().get();
        // The details are loaded once tv_number3 has text; the claims link is tapped only after
        // that.
        TestApp.idleUntil(() -> TestScreens.text(details, R.id.tv_number3).length() > 0);
        InsuranceUser.click(details, R.id.tv_insurance_details);
        InsuranceClaimsActivity claims = InsuranceUser.open(InsuranceClaimsActivity.class);

        TextView text = claims.findViewById(R.id.tv_claims_text1);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span in the text is the link that opens the claim form.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        // The form is opened by type application/msword, and its path must end in /claims.doc.
        assertEquals("application/msword", form.getType());
        assertTrue(form.getData().getPath(), form.getData().getPath().endsWith("/claims.doc"));
        // The file at that path must exist and contain the form's heading, which shows it was
        // written to disk.
        assertTrue(new String(Files.readAllBytes(Paths.get(form.getData().getPath()))).contains("Insurance claim application"));

        InsuranceUser.click(claims, R.id.btn_call_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog must show the insurer's number before anything is dialled.
        assertTrue(((TextView) dialog.findViewById(R.id.common_dialog_tvMessage)).getText().toString().contains("00000-0"));
        dialog.findViewById(R.id.common_dialog_btn1).performClick();
        // Draining the main looper lets the confirmed action start the call.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the same number that the dialog showed.
        assertEquals("tel:00000-0", call.getDataString());
    }
}
