/*
 * Holds only the enum a_2; the private constructor blocks instances. LineChartView maps a_2's
 * constants by name to ChartView.GridStyle.
 */
package com.db.chart.view;

/**
 * Holds the grid styles under the name the trip and battery screens use
 * ({@code b_2.a_2}); {@link LineChartView} maps them to {@link ChartView.GridStyle}.
 */
public final class b_2 {

    private b_2() {
    }

    public enum a_2 {FULL, VERTICAL, HORIZONTAL, NONE}
}
