/*
 * The chart calls prepare to get the sets it draws once its layout is known. This prepare returns
 * chartView.getData() unchanged, so the data appears without motion.
 */
package com.db.chart.view.animation;

import com.db.chart.model.ChartSet;
import com.db.chart.view.ChartView;

import java.util.ArrayList;

/**
 * Prepares the data a chart draws once its layout is known.
 */
public class ChartAnimation {

    /**
     * Returns the sets the chart is to draw; this one shows the data as it is, without motion.
     */
    public ArrayList<ChartSet> prepare(ChartView chartView) {
        return chartView.getData();
    }
}
