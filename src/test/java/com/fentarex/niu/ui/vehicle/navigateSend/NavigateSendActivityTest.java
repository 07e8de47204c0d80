/*
 * Drives the send-navigation flow end to end in Robolectric. A bound vehicle that allows sending
 * shows the entry on the vehicle tab, and the send screen opens a place picker for a result. The
 * picked place comes back to the send screen, and sending stores it on the device in the shared
 * test state. The one place seeded in setUp is the only search hit, and tearDown clears it before
 * stopping the tab so that no later test sees it.
 */
package com.fentarex.niu.ui.vehicle.navigateSend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigateSendActivityTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        PoiInfo place = new PoiInfo();
        place.name = "People's Square";
        place.address = "Huangpu";
        place.location = new LatLng(31.23, 121.47);
        PoiSearch.addPlace(place);
    }

    @After
    public void tearDown() {
        PoiSearch.clearPlaces();
        tab.stop();
    }

    @Test
    public void picksAPlaceAndSendsItToTheVehicle() {
        tab.bindVehicle("d1", "scooter");
        // The wait below expects the send entry to become visible once this flag is 1.
        tab.state.setDeviceField("d1", "support_send_navigation", 1);
        tab.open();
        TestApp.runUntil(() -> tab.view(R.id.cv_navigate_to_send).getVisibility() == View.VISIBLE
                && tab.view(R.id.iv_location).getVisibility() == View.VISIBLE);

        tab.click(R.id.cv_navigate_to_send);
        TestApp.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        NavigateSendActivity send = TestScreens.follow(NavigateSendActivity.class);

        send.findViewById(R.id.tv_point).performClick();
        // The picker is started for a result, and its request intent is kept so the answer can be
        // routed back to the send screen.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        SelectPointAddressActivity select = Robolectric.buildActivity(SelectPointAddressActivity.class, pick.intent).setup().get();
        ((EditText) select.findViewById(R.id.edt_input)).setText("People");
        ListView list = (ListView) select.findViewById(R.id.list_view);
        TestApp.runUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Hands the picker's result intent to the send screen as if the picker had finished,
        // matched to the original request.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("People's Square", ((TextView) send.findViewById(R.id.tv_point)).getText().toString());
        send.findViewById(R.id.tv_send).performClick();
        TestApp.runUntil(() -> "导航信息已成功发送到车，请开始您的行程吧".equals(ShadowToast.getTextOfLatestToast()));
        // The stored navigation must carry the picked place's coordinates and address; latitude is
        // a double, so it is compared with a 1e-9 tolerance.
        JsonObject navigation = tab.state.device("d1").getAsJsonObject("navigation");
        assertEquals(31.23, navigation.get("lat").getAsDouble(), 1e-9);
        assertEquals("Huangpu", navigation.get("address").getAsString());
    }
}
