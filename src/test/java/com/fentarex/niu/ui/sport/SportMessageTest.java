/*
 * Opens the step statistics web page for a bound vehicle. The test calls the page's
 * android.target() bridge as its script would, and follows it into the wearer profile screen.
 * There it picks a new height with a drag on the picker wheel. A second profile screen built from
 * the same intent must read the saved height back from the server. The shared vehicle tab fixture
 * supplies the stub server and the bound vehicle d251.
 */
package com.fentarex.niu.ui.sport;

import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.ui.vehicle.VehicleTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/** The step statistics page and the wearer profile saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class SportMessageTest {
    /**
     * Fixture that owns the stub server; started and opened in setUp, stopped in tearDown.
     */
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d251", "scooter");
        tab.open();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void thePagesTargetOpensTheProfileWhosePickedHeightIsSaved() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), SportWebActivity.class).putExtra("udid", "d251");
        SportWebActivity sport = Robolectric.buildActivity(SportWebActivity.class, page).setup().get();
        WebView web = sport.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must name motion.html and carry the udid as udid=d251.
        assertTrue(url, url.contains("motion.html") && url.contains("udid=d251"));

        // the page's script calls android.target()
        Object js = shadowOf(web).getJavascriptInterface("android");
        // The bridge object's class is only reached through reflection. setAccessible allows the
        // call even if that class is not public.
        Method target = js.getClass().getMethod("target");
        target.setAccessible(true);
        target.invoke(js);
        ShadowActivity.IntentForResult profile = shadowOf(sport).getNextStartedActivityForResult();
        // The profile screen is built from the intent the web screen started for a result.
        SportMessage screen = Robolectric.buildActivity(SportMessage.class, profile.intent).setup().get();
        // The profile loads asynchronously; 120CM is the height shown before any change.
        TestApp.idleUntil(() -> "120CM".equals(text(screen, R.id.choose_height)));

        screen.findViewById(R.id.setting_height).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView().findViewById(R.id.minute_pv);
        // The drag moves the wheel up by 150 pixels. Which height that selects depends on item
        // sizes, so the test only requires a value other than 120CM.
        drag(picker, -150);
        popup.getContentView().findViewById(R.id.item_sure).performClick();

        TestApp.idleUntil(() -> !"120CM".equals(text(screen, R.id.choose_height)));
        String shown = text(screen, R.id.choose_height);
        assertNotEquals("120CM", shown);

        // opened again, the profile reads back from the server
        SportMessage again = Robolectric.buildActivity(SportMessage.class, profile.intent).setup().get();
        TestApp.idleUntil(() -> shown.equals(text(again, R.id.choose_height)));
    }

    /** The user drags the picker's wheel by dy pixels and lets go. */
    private static void drag(View picker, float dy) {
        // All three events share one down time, with the move and up 50 and 100 ms after it. They
        // run at x 50 from y 200 to 200 + dy, so a negative dy drags upward.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
    }
}
