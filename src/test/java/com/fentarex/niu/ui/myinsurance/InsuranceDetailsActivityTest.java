/*
 * Logs in a user with one vehicle and issues a policy for it on the stub server. It then opens the
 * details screen for that order and taps "open policy". The test checks that the app offers a
 * chooser whose inner view intent is a PDF, and that the file is named after and contains the
 * policy's insure_id.
 */
package com.fentarex.niu.ui.myinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

import java.io.File;
import java.nio.file.Files;

/** A policy's details: "open policy" downloads the policy's PDF and opens it. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceDetailsActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d18", "scooter");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void openPolicyDownloadsAndOpensItsPdf() throws Exception {
        JsonObject policy = user.policy("1800000000000001", "11", 12, "d18");
        InsuranceDetailsActivity details = Robolectric.buildActivity(InsuranceDetailsActivity.class, new Intent()
                .putExtra("orderId", policy.get("order_id").getAsString()).putExtra("status", "2").putExtra("udid", "d18"))
                .setup().get();
        // Tapping only after tv_number3 shows text means the details response has already been
        // applied when the button is clicked.
        TestApp.idleUntil(() -> TestScreens.text(details, R.id.tv_number3).length() > 0);

        InsuranceUser.click(details, R.id.tv_open_url);
        Intent[] chooser = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled. Each
        // getNextStartedActivity call removes that intent from the queue, so the first intent
        // taken is the chooser.
        TestApp.idleUntil(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The chooser wraps the real view intent in EXTRA_INTENT, so type and data are read from
        // there.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        assertEquals(policy.get("insure_id").getAsString() + ".pdf", pdf.getName());
        // Finding the insure_id inside the file's bytes shows it holds this policy's download and
        // not just a file with the right name.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains(policy.get("insure_id").getAsString()));
    }
}
