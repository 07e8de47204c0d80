/*
 * Lays out and draws the horizontal axis. measure first raises the inner chart bottom by the label
 * height, label spacing and axis thickness. It then spreads the label positions across the inner
 * width, less borderSpacing on each side. It reads the inner left and right, so the vertical axis
 * must already have set the inner left. On a label axis parsePosition returns those stored
 * positions, so prepare and then measure must run before it. draw paints the axis line along the
 * inner bottom and the labels below it.
 */
package com.db.chart.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The horizontal axis of a chart: for a line chart the label axis, placing the entries evenly,
 * or by the chart's x values (e.g. times in seconds) when it has them.
 */
public class HorizontalAxis extends AxisController {

    HorizontalAxis(ChartView chartView) {
        super(chartView);
        // The horizontal axis line is drawn by default; VerticalAxis leaves hasAxis at its default
        // false.
        hasAxis = true;
    }

    /**
     * The chart's attributes (colours, sizes) are read by its style; the axis keeps its defaults.
     */
    HorizontalAxis(ChartView chartView, TypedArray attrs) {
        this(chartView);
    }

    private float getLabelHeight() {
        Paint.FontMetrics metrics = chartView.style.labelPaint.getFontMetrics();
        // Full text height from ascent to descent. The ascent is negative, so the difference is
        // positive.
        return metrics.descent - metrics.ascent;
    }

    @Override
    void measure() {
        float bottom = chartView.getChartBottom();
        // Example: bottom 400, label height 20, spacing 10 (5 dp at density 2) and axis thickness
        // 2 give an inner bottom of 368.
        if (!chartView.isHideHorLabel()) bottom -= getLabelHeight() + labelSpacing;
        if (hasAxis) bottom -= chartView.style.axisThickness;
        chartView.setInnerChartBottom(bottom);
        axisPosition = chartView.getInnerChartBottom();

        // Label positions, once the inner area is known.
        float left = chartView.getInnerChartLeft() + borderSpacing;
        float right = chartView.getInnerChartRight() - borderSpacing;
        labelPositions.clear();
        int count = labels.size();
        int[] xValues = chartView.xValues;
        // x values are used only when there is exactly one per label; otherwise the labels are
        // spread evenly.
        if (!isValueAxis && xValues != null && xValues.length == count) {
            // min is always the first x value. An x below it would fall left of the area and is
            // clamped to left below.
            int min = xValues[0];
            int max = xValues[0];
            for (int x : xValues) {
                if (x > max) max = x;
            }
            for (int i = 0; i < count; i++) {
                // Example: x values 0, 30, 60 over left 100 and right 400 give 100, 250, 400. If
                // every x is equal, all labels go to the centre, which avoids dividing by zero.
                float pos = max == min ? (left + right) / 2 : left + (xValues[i] - min) * (right - left) / (max - min);
                labelPositions.add(Math.max(left, pos));
            }
        } else if (count == 1) {
            // A single label is centred, which avoids the division by count - 1 = 0 below.
            labelPositions.add((left + right) / 2);
        } else {
            for (int i = 0; i < count; i++) {
                // Example: 4 labels over 100 to 400 give 100, 200, 300, 400. With no labels
                // nothing is added.
                labelPositions.add(left + i * (right - left) / (count - 1));
            }
        }
    }

    @Override
    float parsePosition(int index, float value) {
        if (isValueAxis) {
            float left = chartView.getInnerChartLeft() + borderSpacing;
            float right = chartView.getInnerChartRight() - borderSpacing;
            // Maps the range linearly onto the inner width: minValue lands at left and maxValue at
            // right. maxValue must differ from minValue.
            return left + (value - minValue) * (right - left) / (maxValue - minValue);
        }
        // A label axis ignores value and returns the stored position, so index must be below the
        // label count.
        return labelPositions.get(index);
    }

    @Override
    void draw(Canvas canvas) {
        ChartView.ChartStyle style = chartView.style;
        float thickness = style.axisThickness;
        if (hasAxis) {
            // Centres the stroke in the band of axis thickness that measure reserved just below
            // the inner bottom.
            float y = axisPosition + thickness / 2;
            canvas.drawLine(chartView.getInnerChartLeft(), y, chartView.getInnerChartRight(), y, style.axisPaint);
        }
        if (chartView.isHideHorLabel()) {
            return;
        }
        Paint paint = style.labelPaint;
        // The baseline sits below the axis band and spacing, minus the negative ascent, so the top
        // of the text starts at that point.
        float baseline = axisPosition + (hasAxis ? thickness : 0) + labelSpacing - paint.getFontMetrics().ascent;
        int count = labels.size();
        boolean align = chartView.isXaxisLabelAlign();
        for (int i = 0; i < count; i++) {
            String label = labels.get(i);
            // Empty labels (null in the data) draw no text but keep their slot and position.
            if (label.length() == 0) continue;
            // Aligned labels stay inside the chart: the first starts at its entry, the last ends
            // at its entry, the others are centred.
            if (align && i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (align && i == count - 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(label, labelPositions.get(i), baseline, paint);
        }
        // The label paint is shared with the vertical axis, so its alignment is set back to LEFT.
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
