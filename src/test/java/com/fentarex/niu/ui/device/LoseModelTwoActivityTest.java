/*
 * Walks the lose-mode flow end to end. A phone-category device shows a lose-mode action in the
 * device list, and tapping it leads through LoseModelActivity, then LoseModelOneActivity for the
 * contact number, then LoseModelTwoActivity for the message. Confirming writes both values into
 * the fake server state in user.state, which the test reads back. The result dialog's button must
 * then close all three screens.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

/** A lost phone is locked from the device list with a contact number and a message. */
@RunWith(RobolectricTestRunner.class)
public class LoseModelTwoActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void theLostPhoneIsLockedWithTheMessage() {
        user.bind("phone0042", "Old phone", DeviceUser.now() - 60);
        // setDeviceField writes straight into the server state before login, so the list's first
        // load already sees the category.
        user.state.setDeviceField("phone0042", "category", 100); // find my phone
        user.login();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        // The list fills asynchronously, so the loop spins until exactly one row exists;
        // getChildAt(0) would be null earlier.
        TestApp.runUntil(() -> rows.getChildCount() == 1);
        TextView loseMode = (TextView) rows.getChildAt(0).findViewById(R.id.dli_action5);
        // The label check proves the row offers lose mode for this category before it is tapped.
        assertEquals(list.getString(R.string.device_action_lose_mode), loseMode.getText().toString());

        TestScreens.tap(loseMode);
        LoseModelActivity intro = TestScreens.follow(LoseModelActivity.class);
        intro.findViewById(R.id.lose_model_btnNext).performClick();
        LoseModelOneActivity contact = TestScreens.follow(LoseModelOneActivity.class);
        ((EditText) contact.findViewById(R.id.lose_model_etPhone)).setText("13900000000");
        // The number typed on this screen must survive to the server, which is checked below
        // together with the message.
        contact.findViewById(R.id.lose_model_btnNext).performClick();
        LoseModelTwoActivity message = TestScreens.follow(LoseModelTwoActivity.class);
        ((EditText) message.findViewById(R.id.lost_model_etTwo)).setText("Please call me, reward offered");
        message.findViewById(R.id.lose_model_btnSure).performClick();
        // A dialog alone is not enough: only one with common_dialog_tvMessage is the result
        // dialog, so the loop waits for that view as well.
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_tvMessage) != null);

        // Server state is read only after the result dialog shows, so the request has already been
        // handled.
        JsonObject phone = user.state.device("phone0042");
        // is_lose 1, lose_phone and lose_message together show that the inputs from both earlier
        // screens reached the server.
        assertEquals(1, phone.get("is_lose").getAsInt());
        assertEquals("13900000000", phone.get("lose_phone").getAsString());
        assertEquals("Please call me, reward offered", phone.get("lose_message").getAsString());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(message.getString(R.string.lose_model_open),
                ((TextView) dialog.findViewById(R.id.common_dialog_tvMessage)).getText().toString());
        // Tapping common_dialog_btn0 closes the flow: afterwards the message, contact and intro
        // screens must all be finishing, not only the last one.
        TestScreens.tap(dialog.findViewById(R.id.common_dialog_btn0));
        assertTrue(message.isFinishing() && contact.isFinishing() && intro.isFinishing());
    }
}
