/*
 * Exercises the safe region list and its map editor. The first test seeds one zone, deletes it
 * through the long-press dialog, adds a new zone on SafeRegionMapActivity by dragging the radius
 * bar and naming it, and hands the map's result back so the list reloads. The second seeds
 * PoiSearch places and checks that the map address and the search screen both follow the phone's
 * city, choosing the Berlin place out of two with the same name. The PoiSearch places and the fake
 * server are shared, and both are cleared in tearDown.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import com.fentarex.niu.widget.rangebar.RangeBar;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The safe region list; a region is deleted with a long press and a new one is set on the map, found by address. */
@RunWith(RobolectricTestRunner.class)
public class SafeRegionListActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        // Places added through PoiSearch.addPlace are cleared after each test, so one test's seeds
        // cannot answer another test's lookups.
        PoiSearch.clearPlaces();
        user.stop();
    }

    /** A place the map service knows. */
    private static void place(String name, String address, String city, double lat, double lng) {
        // Fills the name, address, city and location, then registers the place with PoiSearch so
        // that address lookups and searches in the test can return it.
        PoiInfo place = new PoiInfo();
        place.name = name;
        place.address = address;
        place.city = city;
        place.location = new LatLng(lat, lng);
        PoiSearch.addPlace(place);
    }

    private static String rowName(ListView list, int position) {
        // Reads a row that is already laid out, which is why callers wait for the list's child
        // count first.
        return ((TextView) list.getChildAt(position).findViewById(R.id.srli_tvName)).getText().toString();
    }

    /** The user puts the radius bar's thumb at the given fraction of its width. */
    private static void drag(View bar, float fraction) {
        // Both events share t as their down time, and the up event comes 50 ms later, so together
        // they form one tap at x.
        long t = SystemClock.uptimeMillis();
        // x is measured over the whole view width: for example, 2/3 of a 300 px bar gives 200 px.
        // Any padding inside RangeBar is not subtracted.
        float x = bar.getWidth() * fraction;
        // The touch lands at half the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void deletesARegionAndAddsOneOnTheMap() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        // Seeds the single zone, Home with radius 200, that the list must show and the long press
        // then deletes.
        user.state.addSafeZone(user.uid, "Home", "Main street", 31.2, 121.5, 200);
        user.login();
        // The phone is placed at 52.52, 13.405; the map later shows this position as its address.
        TestScreens.phoneAt(52.52, 13.405);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SafeRegionListActivity.class).putExtra("udid", "d1");
        SafeRegionListActivity screen = Robolectric.buildActivity(SafeRegionListActivity.class, open).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.saferg_list);
        // The list loads asynchronously, so the loop waits for the seeded row before rowName reads
        // it.
        TestApp.runUntil(() -> list.getChildCount() == 1);
        assertEquals("Home", rowName(list, 0));

        // The long-click listener is called directly for row 0 instead of being triggered by touch
        // events.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // common_dialog_btn1 confirms the delete, and the list empties once the server has
        // answered.
        TestScreens.tap(dialog.findViewById(R.id.common_dialog_btn1));
        TestApp.runUntil(() -> list.getChildCount() == 0);
        // An empty zones list proves the server deleted the zone, not just the list view.
        assertTrue(user.state.user(user.uid).zones.isEmpty());

        screen.findViewById(R.id.saferg_ibAdd).performClick();
        // peekNextStartedActivity leaves the intent queued for follow below and keeps it as the
        // request intent for receiveResult.
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SafeRegionMapActivity map = TestScreens.follow(SafeRegionMapActivity.class);
        TextView address = (TextView) map.findViewById(R.id.region_tvAddress);
        // No place is seeded in this test, so the address is the position formatted to six
        // decimals: 52.52 becomes 52.520000.
        TestApp.runUntil(() -> "52.520000,13.405000".equals(address.getText().toString()));
        drag((RangeBar) map.findViewById(R.id.region_map_rangeBar), 2f / 3); // the third of four steps: 500 m
        // The name row opens a dialog, so region_etName and region_btnEnter are found in the
        // dialog's decor view, not in the activity.
        map.findViewById(R.id.region_layoutName).performClick();
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) editor.findViewById(R.id.region_etName)).setText("School");
        editor.findViewById(R.id.region_btnEnter).performClick();
        // region_btnAction saves the zone, and the loop waits for the map to finish before it
        // reads the server state.
        map.findViewById(R.id.region_btnAction).performClick();
        TestApp.runUntil(map::isFinishing);

        // The earlier zone was deleted, so index 0 holds the new one.
        JsonObject zone = user.state.user(user.uid).zones.get(0);
        assertEquals("School", zone.get("name").getAsString());
        // 500 confirms the dragged step, and the latitude confirms that the zone is centred on the
        // phone's position to within 1e-6.
        assertEquals(500, zone.get("radius").getAsInt());
        assertEquals(52.52, zone.get("lat").getAsDouble(), 1e-6);
        // receiveResult gives the list the map's result code and intent as the reply to the add
        // intent, and that reply triggers the reload checked next.
        shadowOf(screen).receiveResult(add, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        TestApp.runUntil(() -> list.getChildCount() == 1);
        assertEquals("School", rowName(list, 0));
    }

    @Test
    public void theAddressSearchFindsAPlaceInTheCityOfThePosition() {
        // Two places are named Brandenburger Tor, one in Potsdam and one in Berlin, so the search
        // passes only if it keeps to the position's city.
        place("Brandenburger Tor", "Luisenplatz, Potsdam", "Potsdam", 52.4004, 13.0485);
        place("Alexanderplatz", "Alexanderplatz 1, Berlin", "Berlin", 52.5219, 13.4132);
        place("Brandenburger Tor", "Pariser Platz, Berlin", "Berlin", 52.5163, 13.3777);
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        TestScreens.phoneAt(52.52, 13.405);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SafeRegionListActivity.class).putExtra("udid", "d1");
        Robolectric.buildActivity(SafeRegionListActivity.class, open).setup().get().findViewById(R.id.saferg_ibAdd).performClick();
        SafeRegionMapActivity map = TestScreens.follow(SafeRegionMapActivity.class);
        TextView address = (TextView) map.findViewById(R.id.region_tvAddress);
        // At 52.52, 13.405 the address resolves to the seeded Alexanderplatz place, the Berlin
        // place nearest that position.
        TestApp.runUntil(() -> "Alexanderplatz 1, Berlin".equals(address.getText().toString()));

        map.findViewById(R.id.common_header_iv_right).performClick();
        // The search intent is peeked for the same reason as the add intent: follow still needs
        // it, and receiveResult needs it later.
        Intent find = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SafeRegionSearchActivity search = TestScreens.follow(SafeRegionSearchActivity.class);
        // The city comes from the map's resolved address, Berlin.
        assertEquals("Berlin", TestScreens.text(search, R.id.region_search_tvCity));
        TestScreens.type(search, R.id.region_search_etKey, "Brandenburger");
        search.findViewById(R.id.region_search_btnSearch).performClick();
        shadowOf(map).receiveResult(find, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Pariser Platz showing means the Berlin match was picked over Potsdam's place of the same
        // name.
        TestApp.runUntil(() -> "Pariser Platz, Berlin".equals(address.getText().toString()));
    }
}
