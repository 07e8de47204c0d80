/*
 * Robolectric tests of the e-bike statistics screen. Each test seeds rides into the server state
 * through EbikeRider, logs in and opens the screen. It then waits on the screen's text views:
 * first for the day view, then for a month chosen through the screen's popup pickers. A fresh
 * EbikeRider per test keeps ride data from one test out of the next.
 */
package com.fentarex.niu.ui.ebicycle;

import static com.fentarex.niu.ui.ebicycle.EbikeRider.idleUntil;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.ui.ebicycle.EbikeRider.yesterdayAt;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EbicycleStatisticalActivityTest {
    private EbikeRider rider;

    @Before
    public void setUp() {
        rider = EbikeRider.start();
    }

    @After
    public void tearDown() {
        rider.stop();
    }

    @Test
    public void dayStatisticsSumTheDaysRides() {
        // Yesterday's two rides last 20 and 10 minutes. At about 0.476 km a minute that is 9.5 +
        // 4.8 = 14.3 km, the distance the day view waits for.
        rider.ride(yesterdayAt(8, 0), 20);
        rider.ride(yesterdayAt(18, 0), 10);
        // A 5-minute ride three days earlier stays out of yesterday's sums but still counts toward
        // the total distance.
        rider.ride(yesterdayAt(8, 0) - 3 * 86400, 5);
        rider.login();
        EbicycleStatisticalActivity stats = EbikeRider.open(EbicycleStatisticalActivity.class);

        idleUntil(() -> "14.3".equals(text(stats, R.id.statis_distance)), 10000);
        assertEquals("28.5", text(stats, R.id.statis_speed));
        assertEquals("2.1", text(stats, R.id.statis_reduction));
        // The total covers all 35 ride minutes, 35 × 0.476 ≈ 16.66 km, so only its start is
        // compared.
        idleUntil(() -> text(stats, R.id.total_distance).startsWith("16.6"), 10000);
    }

    @Test
    public void aPickedMonthShowsThatMonthsStatistics() {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -2);
        month.set(Calendar.DATE, 10);
        // A 20-minute ride on the tenth of the month two months back gives the 9.5 km the chosen
        // month must show. Yesterday's 10-minute ride lies in another month and must not add to
        // it.
        rider.ride((int) (month.getTimeInMillis() / 1000), 20);
        rider.ride(yesterdayAt(8, 0), 10);
        HomeActivity home = TestScreens.open(HomeActivity.class, TestScreens.logIn(EbikeRider.PHONE, "secret1"));
        home.findViewById(R.id.cv_mileWrapper_content).performClick();
        EbicycleStatisticalActivity stats = TestScreens.open(EbicycleStatisticalActivity.class,
                TestScreens.nextStarted(EbicycleStatisticalActivity.class));

        TestScreens.click(stats, R.id.moreDateBtn);
        // The first popup offers a month choice, and tapping it brings up a new popup, so popup()
        // is read again for the pickers.
        TestScreens.tap(popup().findViewById(R.id.choose_month_btn));
        View months = popup();
        // Runs pending main-looper work so the month popup is in place before its pickers get
        // touch events.
        shadowOf(Looper.getMainLooper()).idle();
        // The year picker is dragged by the year's offset from 1970, and the month picker by the
        // zero-based month index.
        drag(months.findViewById(R.id.pv_year), month.get(Calendar.YEAR) - 1970);
        drag(months.findViewById(R.id.pv_month), month.get(Calendar.MONTH));
        TestScreens.tap(months.findViewById(R.id.confirm_btn));

        // The date label is the year, a dash and the month padded to two digits, so month index 2
        // reads as 03.
        String label = String.format("%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        idleUntil(() -> label.equals(text(stats, R.id.date)), 10000);
        assertEquals("9.5", text(stats, R.id.statis_distance));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Drags a picker up by that many items and lets go. */
    private static void drag(View picker, int items) {
        // Moves a fifth of the picker's height per item. For a 500-pixel picker and 3 items the
        // finger ends 300 pixels above its start. DOWN, MOVE and UP go 10 ms apart at x 10, so the
        // picker sees one drag and a release.
        float y = -items * picker.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
