package com.db.chart.view;

/**
 * Tooltip settings a chart can be given through {@link ChartView#setTooltips(Tooltips)}.
 */
public class Tooltips {
}
