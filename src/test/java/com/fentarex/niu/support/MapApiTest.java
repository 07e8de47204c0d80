/*
 * Verifies the map wrapper against the Baidu backend in two ways. Shapes added through the common
 * CMap interface must appear as native overlays in insertion order, and a camera move must show up
 * both in the camera position and in the projection. A second test checks that the chosen map
 * service is persisted: after switchTo and an app restart, MapApi hands out the Google
 * implementation.
 */
package com.fentarex.niu.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.jalrotor.map.CMap;
import com.jalrotor.map.CMapView;
import com.jalrotor.map.impl.google.GoogleMapApiImpl;
import com.jalrotor.map.model.CBitmapDescriptor;
import com.jalrotor.map.model.CCameraPosition;
import com.jalrotor.map.model.CCircleOptions;
import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.model.CMarkerOptions;
import com.jalrotor.map.model.CPolygonOptions;
import com.jalrotor.map.model.CPolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MapApiTest {

    @Before
    public void setUp() {
        TestApp.restart();
    }

    @Test
    public void screenMapKeepsWhatIsDrawnAndFollowsTheCamera() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container is measured and laid out at exactly 720 by 1280, so the projection works
        // on a known screen size.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CMapView mapView = MapApi.getInstance().createMapView(activity);
        mapView.addTo(container, new ViewGroup.LayoutParams(720, 1280));
        container.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 720, 1280);
        AtomicReference<CMap> ready = new AtomicReference<>();
        // The callback has already run by the next line, because ready is read without any waiting
        // and map is used at once.
        mapView.getMapAsync(ready::set);
        CMap map = ready.get();

        CLatLng scooter = new CLatLng(31.2304, 121.4737);
        CLatLng park = new CLatLng(31.2400, 121.4900);
        map.addMarker(new CMarkerOptions().position(scooter).title("scooter")
                .icon(CBitmapDescriptor.fromResource(R.drawable.car_location_index_03_image)));
        map.addPolyline(new CPolylineOptions().add(scooter, park));
        map.addPolygon(new CPolygonOptions().add(scooter, park, new CLatLng(31.2200, 121.4900)));
        map.addCircle(new CCircleOptions().center(scooter).radius(200));
        map.getCameraUpdater().toLatLngZoom(park, 16f);

        // The cast to BaiduMap expects the default service that is in place after the restart in
        // setUp.
        List<Overlay> overlays = ((BaiduMap) map.getNativeMap()).getOverlays();
        // The indexes below rely on insertion order: marker, polyline, polygon, circle.
        assertEquals(4, overlays.size());
        assertEquals("scooter", ((Marker) overlays.get(0)).getTitle());
        assertEquals(31.2304, ((Marker) overlays.get(0)).getPosition().latitude, 1e-9);
        assertEquals(2, ((Polyline) overlays.get(1)).getPoints().size());
        assertEquals(3, ((Polygon) overlays.get(2)).getPoints().size());
        assertEquals(200, ((Circle) overlays.get(3)).getRadius());
        CCameraPosition camera = map.getCameraPosition();
        assertEquals(park, camera.target);
        assertEquals(16f, camera.zoom, 0f);
        // park is the camera target, so it projects to the middle of the view: 720 / 2 = 360 and
        // 1280 / 2 = 640.
        Point center = map.getProjection().toScreenLocation(park);
        assertEquals(360, center.x);
        assertEquals(640, center.y);
    }

    @Test
    public void switchedMapServiceIsKeptAfterARestart() {
        // switchTo is given the application context. The restart that follows shows the choice
        // survives, not only an in-memory field.
        MapApi.switchTo(MapApi.SERVICE_GOOGLE, RuntimeEnvironment.getApplication());

        TestApp.restart();

        assertTrue(MapApi.isGoogleMap());
        assertTrue(MapApi.getInstance() instanceof GoogleMapApiImpl);
    }
}
