/*
 * Checks that the map-switch manager notices a phone abroad while the default map is in use and
 * offers the overseas map. The test grants fine location, enables GPS and seeds a position in
 * Paris before calling start. It then records each listener callback in order. Clicking the
 * dialog's first button must close the dialog and ask for the google service.
 */
package com.fentarex.niu.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.jalrotor.map.location.CLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapSwitchManagerTest {

    @Test
    public void phoneAbroadOnTheMainlandMapIsOfferedTheOverseasMap() {
        TestApp.restart();
        // Permission, provider and position are all set up before start, so the manager finds them
        // as soon as it begins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager host = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(host).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host).simulateLocation(fix);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        MapSwitchManager manager = new MapSwitchManager(activity);
        // Each callback appends a tag, so the exact order and arguments of the calls can be
        // compared at the end.
        manager.setSwitchListener(new MapSwitchManager.SwitchListener() {
            @Override
            public void onSwitch(CLocation currentLocation) {
                calls.add("offer");
            }

            @Override
            public void switchTo(String targetMapService) {
                calls.add(targetMapService);
            }

            @Override
            public void showSwitchButton(boolean show) {
                calls.add("button " + show);
            }
        });

        manager.start();
        // idleUntil keeps running queued work until some dialog exists.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message must be the overseas-map string resource.
        assertEquals(activity.getString(R.string.device_map_switch_to_oversea_map),
                ((TextView) dialog.findViewById(R.id.common_dialog_tvMessage)).getText().toString());
        dialog.findViewById(R.id.common_dialog_btn1).performClick();

        assertFalse(dialog.isShowing());
        // The order is part of the check: the switch button is hidden first, onSwitch makes the
        // offer, and the button click leads to switchTo with "google".
        assertEquals(List.of("button false", "offer", "google"), calls);
    }
}
