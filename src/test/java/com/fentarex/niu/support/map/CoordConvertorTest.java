/*
 * Checks that CoordConvertor converts a WGS-84 point to GCJ-02 only when the point lies in China,
 * with the Google map chosen in setUp. The Shanghai point must come back equal to
 * CoordinateTransform.wgsToGcj within 1e-9 and flagged as converted. The London point must come
 * back unchanged and not flagged.
 */
package com.fentarex.niu.support.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.location.CoordinateTransform;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.support.MapApi;
import com.jalrotor.map.model.CLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoordConvertorTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestApp.restart();
        MapApi.switchTo(MapApi.SERVICE_GOOGLE, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wgsInsideChinaIsConvertedAndOutsideIsLeft() {
        AtomicReference<CLatLng> shanghai = new AtomicReference<>();
        AtomicBoolean converted = new AtomicBoolean();
        CoordConvertor.convertWGSToGDNecessary(new CLatLng(31.2304, 121.4737), (latLng, isConverted, hasNetwork) -> {
            shanghai.set(latLng);
            converted.set(isConverted);
        });
        // The in-China conversion answers through its callback later, so the test waits for it.
        TestApp.idleUntil(() -> shanghai.get() != null);

        double[] gcj = CoordinateTransform.wgsToGcj(31.2304, 121.4737);
        assertTrue(converted.get());
        assertEquals(gcj[0], shanghai.get().getLatitude(), 1e-9);
        assertEquals(gcj[1], shanghai.get().getLongitude(), 1e-9);

        AtomicReference<CLatLng> london = new AtomicReference<>();
        CoordConvertor.convertWGSToGDNecessary(new CLatLng(51.5074, -0.1278), (latLng, isConverted, hasNetwork) -> {
            london.set(latLng);
            converted.set(isConverted);
        });
        // These checks run with no wait, so the outside-China case must call back before
        // convertWGSToGDNecessary returns. Because converted is reused, a late callback would
        // leave the earlier true in it and fail here.
        assertFalse(converted.get());
        assertEquals(new CLatLng(51.5074, -0.1278), london.get());
    }
}
