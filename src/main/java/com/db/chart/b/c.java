/*
 * Holds one line of a line chart. The constructor pairs the label and value arrays into entries.
 * The chainable setters, each returning the same object, record how LineChartView draws the line:
 * colour, thickness in pixels, gradient fill, dash pattern, smooth curve and first drawn index.
 * The setters store the given array references as they are, so later changes to those arrays show
 * up the next time the chart draws.
 */
package com.db.chart.b;

import android.graphics.Color;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSeries;

/**
 * The line data set, under the name the trip and battery screens use: one entry per label with
 * its value, drawn by {@code LineChartView} as a (smooth) line with an optional gradient fill.
 */
public class c extends ChartSeries {

    /**
     * Defaults are a black 4 px line with no gradient and no dash, drawn as straight segments.
     */
    private int color = Color.BLACK;
    private float thickness = 4;
    private int[] gradientColors;
    private float[] gradientPositions;
    private float[] dashIntervals;
    private boolean smooth;

    public c(String[] labels, float[] values) {
        // Labels and values are paired by index. The values array must be at least as long as the
        // labels array or an ArrayIndexOutOfBoundsException is thrown, and any extra values are
        // ignored. A null label marks a slot without data, which ChartSeries.getEnd leaves out of
        // the drawn window.
        for (int i = 0; i < labels.length; i++) {
            addEntry(new ChartEntry(labels[i], values[i]));
        }
    }

    /**
     * Line colour.
     */
    public c d(int color) {
        this.color = color;
        return this;
    }

    /**
     * Line thickness in pixels.
     */
    public c b(float thickness) {
        this.thickness = thickness;
        return this;
    }

    /**
     * Fills the area under the line with a vertical gradient from the top colour to the bottom
     * colour; positions may be null for evenly spread colours.
     */
    public c a(int[] colors, float[] positions) {
        // The colours go into a LinearGradient running from the inner chart top to the inner
        // bottom, so the first colour sits at the top. When positions are given, their count must
        // match the colours.
        gradientColors = colors;
        gradientPositions = positions;
        return this;
    }

    /**
     * Dash pattern of the line (on/off lengths in pixels).
     */
    public c a(float[] intervals) {
        // Passed to DashPathEffect with phase 0, which needs an even count of at least two
        // lengths.
        dashIntervals = intervals;
        return this;
    }

    /**
     * Index of the first entry drawn.
     */
    public c e(int index) {
        // Sets the inherited window start. The end stays 0, so getEnd derives it by trimming
        // trailing unlabelled entries.
        begin = index;
        return this;
    }

    /**
     * Draws the line as a smooth curve instead of straight segments.
     */
    public c b(boolean smooth) {
        this.smooth = smooth;
        return this;
    }

    public int getColor() {
        return color;
    }

    public float getThickness() {
        return thickness;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientPositions() {
        return gradientPositions;
    }

    public float[] getDashIntervals() {
        return dashIntervals;
    }

    public boolean isSmooth() {
        return smooth;
    }
}
