package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: a device's address icon in the list opens it on the map, with its marker, battery and place. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLocationMapActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    private static String text(DeviceLocationMapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private static Marker marker(DeviceLocationMapActivity screen) {
        MapView view = (MapView) ((ViewGroup) screen.findViewById(R.id.dlm_layoutMap)).getChildAt(0);
        for (Overlay overlay : view.getMap().getOverlays()) {
            if (overlay instanceof Marker) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    @Test
    public void theAddressIconShowsTheDeviceOnTheMap() {
        // a vehicle as the stand-in binds it, with no e-bike data of the test's
        user.state.bindDevice(user.uid, "d1", "Scooter");
        user.state.addPosition("d1", DeviceUser.now() - 60, 31.2, 121.5, "Main street");
        user.state.setDeviceField("d1", "battery", 80);
        user.login();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.device_list);
        TestApp.runUntil(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).findViewById(R.id.dli_ivAddress).performClick();
        DeviceLocationMapActivity map = TestScreens.follow(DeviceLocationMapActivity.class);
        TestApp.runUntil(() -> marker(map) != null);

        assertEquals(31.2, marker(map).getPosition().latitude, 0.01);
        assertEquals(121.5, marker(map).getPosition().longitude, 0.01);
        assertEquals("80%", text(map, R.id.loc_map_tvState));
        assertTrue(text(map, R.id.loc_map_tvAddress).contains("Main street"));
    }
}
