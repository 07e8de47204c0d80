/*
 * Binds two vehicles, opens the service feedback screen and follows its vehicle picker. The picker
 * is started for a result, the second vehicle is tapped, and the result is handed back to the
 * feedback screen through the activity shadow. Reopening the picker with the same request must
 * then list the picked vehicle first, so the choice carries over to the next opening.
 */
package com.fentarex.niu.ui.service;

import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.setting.FeedbackActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Picking the vehicle of a service feedback. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEbListActivityTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d211", "first scooter");
        tab.bindVehicle("d212", "second scooter");
        tab.open();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void thePickedVehicleIsTheFeedbacksAndComesFirstNextTime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("category", FeedbackActivity.CATEGORY_SERVICE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // Before any pick, the feedback screen starts on d211, the first vehicle bound.
        assertEquals("d211", text(feedback, R.id.feedback_tvDeviceUdid));

        TestScreens.click(feedback, R.id.feedback_vehicle_select);
        ShadowActivity shadow = shadowOf(feedback);
        // The feedback screen starts the picker for a result; the request keeps the intent needed
        // both to build the picker and to return its answer.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        ServiceEbListActivity list = Robolectric.buildActivity(ServiceEbListActivity.class, request.intent).setup().get();
        ListView vehicles = list.findViewById(R.id.list_view);
        assertEquals(2, vehicles.getAdapter().getCount());
        // The list's order is not assumed: the index is 0 if d212 is already first, otherwise 1.
        int second = "d212".equals(((com.fentarex.niu.entity.DeviceConfig) vehicles.getItemAtPosition(0)).getUdid()) ? 0 : 1;
        // The laid-out row at that index is passed to performItemClick, with the position and id
        // both equal to the index.
        vehicles.performItemClick(vehicles.getChildAt(second), second, second);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("d212", shadowOf(list).getResultIntent().getStringExtra("udid"));
        // Robolectric does not deliver results between separately built activities, so
        // receiveResult passes the picker's result intent back to the feedback screen.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("d212", text(feedback, R.id.feedback_tvDeviceUdid));

        ServiceEbListActivity again = Robolectric.buildActivity(ServiceEbListActivity.class, request.intent).setup().get();
        ListView next = again.findViewById(R.id.list_view);
        // A fresh picker built from the same request now has d212 at position 0.
        assertEquals("d212", ((com.fentarex.niu.entity.DeviceConfig) next.getItemAtPosition(0)).getUdid());
    }
}
