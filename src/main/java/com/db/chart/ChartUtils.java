/*
 * Converts density-independent pixels to pixels using the system display density. For example, 5
 * dp at density 2 gives 10 px. The private constructor keeps the class from being instantiated.
 */
package com.db.chart;

import android.content.res.Resources;

/**
 * Small helpers shared by the chart classes.
 */
public class ChartUtils {

    private ChartUtils() {
    }

    /**
     * Converts density independent pixels to pixels of the current display.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
