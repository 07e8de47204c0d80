/*
 * Holds an entry's fixed label, a changeable value and screen coordinates. The coordinates stay
 * 0,0 until setCoordinates is called, and LineChartView builds its paths from them.
 */
package com.db.chart.model;

/**
 * One point of a data set: its label, its value and, once the chart is laid out, its position
 * on screen.
 */
public class ChartEntry {

    /**
     * May be null; ChartSeries.getEnd treats trailing null labels as slots without data.
     */
    private final String label;
    private float value;
    private float x;
    private float y;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setCoordinates(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
