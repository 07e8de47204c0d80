/*
 * Sends service feedback for the vehicle bound in the shared vehicle tab fixture. An empty submit
 * must be refused. A type is then taken from the picker popup, and a content and a contact are
 * typed. The test checks what the stub server recorded: type, its 1-based index, content and
 * device udid. setUp binds and opens the vehicle before the screen is built, which is why the
 * screen already shows udid d151.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.SettingsRoutes;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback of a type with content for the selected vehicle. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Fixture that owns the stub server and its state; started and opened in setUp, stopped in
     * tearDown.
     */
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d151", "scooter");
        tab.open();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void feedbackOfATypeIsSentAndEmptyContentIsRefused() {
        // The category extra selects the service category, so types are checked against the
        // service_feedback_type array below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("category", FeedbackActivity.CATEGORY_SERVICE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals("d151", text(feedback, R.id.feedback_tvDeviceUdid));

        // No content is typed yet, so submit is refused at once with the not-empty toast, checked
        // with no wait.
        click(feedback, R.id.feedback_btnSubmit);
        assertEquals(feedback.getString(R.string.validator_feedback_notempty), ShadowToast.getTextOfLatestToast());

        click(feedback, R.id.feedback_type);
        // Confirming the picker without scrolling takes whatever type it shows first, so the test
        // only requires the chosen name to be one of the service types.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.setting_picker_view_tvSure).performClick();
        String chosen = text(feedback, R.id.feedback_type_tvName);
        List<String> types = java.util.Arrays.asList(feedback.getResources().getStringArray(R.array.service_feedback_type));
        assertTrue(chosen, types.contains(chosen));

        type(feedback, R.id.feedback_etContent, "the brake squeaks");
        type(feedback, R.id.setting_feedback_etContact, "rider@example.com");
        click(feedback, R.id.feedback_btnSubmit);
        // Submitting is asynchronous; the screen finishing marks the reply, after which the
        // success toast is checked.
        TestApp.idleUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.setting_feedback_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = SettingsRoutes.feedbacks(tab.state).get(0);
        assertEquals(chosen, sent.get("type").getAsString());
        // The index is the chosen type's position counted from 1. If the first type is chosen,
        // indexOf gives 0 and "1" is expected.
        assertEquals(String.valueOf(types.indexOf(chosen) + 1), sent.get("index").getAsString());
        assertEquals("the brake squeaks", sent.get("content").getAsString());
        assertEquals("d151", sent.get("udid").getAsString());
    }
}
