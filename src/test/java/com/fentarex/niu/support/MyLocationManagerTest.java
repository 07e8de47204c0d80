/*
 * Checks the location manager's two-step delivery: the phone's position reaches onReceiveLocation,
 * then a reverse-geocode result reaches onGetReverseGeoCodeResult. With the default service, a
 * registered place far away must not be used, and the address falls back to the coordinates as
 * text. With the Google service and the stub server running, the address and city come from the
 * nearest registered place. PoiSearch places are registered statically, so each test clears them
 * in finally to keep them out of other tests.
 */
package com.fentarex.niu.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.StubServer;
import com.jalrotor.map.location.CLocation;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MyLocationManagerTest {

    @Test
    public void phonePositionArrivesWithItsAddressNotThatOfAFarPlace() {
        TestApp.restart();
        PoiInfo paris = new PoiInfo();
        paris.address = "Place du Trocadero 1, 75016 Paris";
        paris.location = new LatLng(48.8616, 2.2893);
        PoiSearch.addPlace(paris);
        try {
            // The fallback text is latitude and longitude with six decimals joined by a comma:
            // 52.52 becomes 52.520000 and 13.405 becomes 13.405000.
            assertEquals("52.520000,13.405000", addressOfThePhone().getAddress());
        } finally {
            PoiSearch.clearPlaces();
        }
    }

    @Test
    public void withTheGoogleMapThePositionArrivesWithTheAddressOfTheNearestPlace() {
        // The stub server starts before the restart and is stopped in finally together with the
        // places.
        StubServer server = StubServer.start();
        TestApp.restart();
        MapApi.switchTo(MapApi.SERVICE_GOOGLE, RuntimeEnvironment.getApplication());
        PoiInfo place = new PoiInfo();
        place.address = "Alexanderplatz 1, Berlin";
        place.city = "Berlin";
        // This place lies well under a kilometre from the phone's position at 52.52, 13.405, so it
        // is the nearest one.
        place.location = new LatLng(52.5219, 13.4132);
        PoiSearch.addPlace(place);
        try {
            CReverseGeoCodeResult address = addressOfThePhone();
            assertEquals("Alexanderplatz 1, Berlin", address.getAddress());
            assertEquals("Berlin", address.getAddressDetail().getCity());
        } finally {
            PoiSearch.clearPlaces();
            server.stop();
        }
    }

    /** The phone gets a fix at 52.52, 13.405 once it asks: its position arrives, then the address of it. */
    private static CReverseGeoCodeResult addressOfThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager host = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(host).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        AtomicReference<CLocation> position = new AtomicReference<>();
        AtomicReference<CReverseGeoCodeResult> address = new AtomicReference<>();
        MyLocationManager manager = new MyLocationManager(app);
        manager.addMyLocationListener(new MyLocationManager.MyLocationListener() {
            @Override
            public void onReceiveLocation(CLocation location) {
                position.set(location);
            }

            @Override
            public void onGetReverseGeoCodeResult(CLocation location, CReverseGeoCodeResult result) {
                address.set(result);
            }
        });
        // Updates are requested and the main looper is idled before the position is simulated.
        // simulateLocation reaches only listeners that are already registered.
        manager.startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5200);
        fix.setLongitude(13.4050);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host).simulateLocation(fix);
        // The address arrives after the position, so waiting for it covers both callbacks.
        TestApp.idleUntil(() -> address.get() != null);
        // The manager is destroyed before the checks so it stops listening once both results are
        // in.
        manager.destroy();

        // The delivered position must equal the simulated one exactly.
        assertEquals(52.5200, position.get().getLatitude(), 1e-9);
        assertEquals(13.4050, position.get().getLongitude(), 1e-9);
        return address.get();
    }
}
