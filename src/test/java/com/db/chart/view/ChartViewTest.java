/*
 * Robolectric tests, with native graphics, of the child views the line chart lays out: custom
 * dots, the click dot, the tooltip line and the grid. chart builds a 400x300 LineChartView with
 * three entries and records each onClickDot index in told. show animates and lays out the chart so
 * that those children exist. The tests check four things: a second animation adds no children,
 * padding keeps dots on their entries, the click dot starts on the reported entry, and drawing
 * after reattachment works.
 */
package com.db.chart.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.db.chart.b.c;
import com.db.chart.model.ChartEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {
    /**
     * JUnit makes a new instance for each test, so told starts empty every time.
     */
    private final List<Integer> told = new ArrayList<>();

    /** A 400x300 line chart of the values 10, 50, 30 with that top and bottom padding, in an activity. */
    private LineChartView chart(int top, int bottom) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LineChartView chart = new LineChartView(activity);
        chart.setPadding(0, top, 0, bottom);
        chart.addData(new c(new String[]{"a", "b", "c"}, new float[]{10, 50, 30}));
        // The axis runs from 0 to 60 in steps of 20, so all three values lie inside it.
        chart.setAxisRange(0, 60, 20);
        chart.setOnClickDotListener(new ChartView.OnClickDotListener() {
            @Override
            public void onClickDot(int entryIndex) {
                told.add(entryIndex);
            }

            @Override
            public void showDot() {
            }
        });
        activity.setContentView(chart, new ViewGroup.LayoutParams(400, 300));
        return chart;
    }

    /** Robolectric draws no window, so the invalidate of animateData brings no frame: requestLayout does. */
    private static void show(ChartView chart) {
        chart.animateData();
        chart.requestLayout();
        // 100 ms of looper time lets the posted animation and layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ChartEntry entry(ChartView chart, int i) {
        return chart.getData().get(0).getEntry(i);
    }

    @Test
    public void aSecondAnimateDataLeavesOneDotAnEntryAndOneClickDotASet() {
        LineChartView chart = chart(0, 0);
        chart.setIsDrawCustomDots(true);
        chart.setIsShowClickDot(true);
        show(chart);
        // The count after the first show is the reference: a second animateData must replace the
        // dot views, not add to them.
        int children = chart.getChildCount();
        show(chart);
        assertEquals(children, chart.getChildCount());
    }

    @Test
    public void paddingKeepsTheDotsOnTheirEntriesAndTheTooltipLineOnTheAxis() {
        LineChartView chart = chart(40, 30);
        chart.setIsDrawCustomDots(true);
        chart.setIsShowClickDot(true);
        show(chart);
        View dot = chart.dotContainer;
        // With 40 px top and 30 px bottom padding, the middle of the dot container must still
        // match the third entry's y within 1 px.
        assertEquals(entry(chart, 2).getY(), dot.getTop() + dot.getHeight() / 2f, 1);
        View clickDot = chart.getChildAt(chart.getChildCount() - 1);
        // told.get(0) is the index the listener was given, so the click dot is checked against
        // that entry.
        assertEquals(entry(chart, told.get(0)).getY(), clickDot.getY() + clickDot.getHeight() / 2f, 1);
        View line = chart.getChildAt(0);
        // The first child is the tooltip line, which must end at the horizontal axis plus the axis
        // thickness.
        assertEquals(chart.horizontalAxis.axisPosition + chart.style.axisThickness, line.getBottom(), 1);
    }

    @Test
    public void theClickDotStartsOnTheEntryTheListenerIsTold() {
        LineChartView chart = chart(0, 0);
        chart.setIsShowClickDot(true);
        show(chart);
        // Showing the chart, with no tap, must report exactly one entry.
        assertEquals(1, told.size());
        View dot = chart.getChildAt(chart.getChildCount() - 1);
        assertEquals(entry(chart, told.get(0)).getX(), dot.getX() + dot.getWidth() / 2f, 0.01);
    }

    @Test
    public void theGridIsDrawnAfterTheChartIsAttachedAgain() {
        LineChartView chart = chart(0, 0);
        chart.setGrid(ChartView.GridStyle.HORIZONTAL, 3, 2, new Paint());
        show(chart);
        ViewGroup parent = (ViewGroup) chart.getParent();
        parent.removeView(chart);
        parent.addView(chart);
        // No assertion: the test passes as long as draw does not throw after the chart is removed
        // and added back.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }
}
