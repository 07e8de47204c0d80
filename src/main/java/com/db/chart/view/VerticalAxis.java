/*
 * Lays out and draws the vertical axis. For a value axis, prepare takes the caller's range or
 * derives one from the data, builds the labels, then may replace the first label. measure widens
 * the inner left by the widest label unless labels are hidden or drawn inside the chart.
 * parsePosition maps values from the bottom up. draw recomputes labelPositions on every call,
 * because they depend on the inner bottom that HorizontalAxis.measure sets. It then paints the
 * axis, the labels and the unit text.
 */
package com.db.chart.view;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.db.chart.model.ChartSet;

/**
 * The vertical axis of a chart: the value axis of a line chart (labels from the range, e.g.
 * 0, 10, 20, 30), with the unit written above the top label.
 */
public class VerticalAxis extends AxisController {

    /**
     * Becomes true once setRange is called. From then on defineRange is skipped, even if the data
     * changes.
     */
    private boolean hasRange;

    VerticalAxis(ChartView chartView) {
        super(chartView);
    }

    /**
     * The chart's attributes (colours, sizes) are read by its style; the axis keeps its defaults.
     */
    VerticalAxis(ChartView chartView, TypedArray attrs) {
        this(chartView);
    }

    @Override
    void setRange(int min, int max, int step) {
        super.setRange(min, max, step);
        hasRange = true;
    }

    @Override
    void prepare() {
        // The range must exist before super.prepare builds the labels from it.
        if (isValueAxis && !hasRange) {
            defineRange();
        }
        super.prepare();
        if (isValueAxis) {
            if (chartView.getCustomFirstYLabel() != null) {
                // Replaces the label of minValue, which is always at index 0.
                labels.set(0, chartView.getCustomFirstYLabel());
            }
            // Hiding the minimum overrides a custom first label, because this check runs after it.
            if (!chartView.isShowYminValue()) {
                labels.set(0, "");
            }
        }
    }

    /**
     * Without a range set by the caller: from 0 to the largest value, in four steps.
     */
    private void defineRange() {
        // Starts at 0, so negative values are ignored, and empty or all-negative data gives max 0.
        float max = 0;
        for (ChartSet set : chartView.data) {
            for (int i = 0; i < set.size(); i++) {
                if (set.getValue(i) > max) max = set.getValue(i);
            }
        }
        minValue = 0;
        // Example: a largest value of 37 gives step ceil(9.25) = 10 and the range 0 to 40; max 0
        // gives step 1 and the range 0 to 4. maxValue is always a multiple of step, so validate
        // passes.
        step = Math.max(1, (int) Math.ceil(max / 4));
        maxValue = step * 4;
    }

    int getLabelHeight() {
        Rect bounds = new Rect();
        chartView.style.labelPaint.getTextBounds("0", 0, 1, bounds);
        // Height of a digit's bounds, used to centre labels vertically on their grid lines.
        return bounds.height();
    }

    @Override
    void measure() {
        Paint paint = chartView.style.labelPaint;
        float width = 0;
        // Labels that are hidden or drawn inside the chart take no width to its left.
        if (!chartView.isHideVerLabel() && !chartView.getNotMeaureInnerChartLeft()) {
            for (String label : labels) {
                width = Math.max(width, paint.measureText(label));
            }
        }
        // Example: chart left 0, widest label 40 px, spacing 10 and no axis give an inner left of
        // 50.
        float left = chartView.getChartLeft() + (width > 0 ? width + labelSpacing : 0);
        if (hasAxis) left += chartView.style.axisThickness;
        chartView.setInnerChartLeft(left);
        // The axis line is centred in its thickness band just left of the inner left.
        axisPosition = chartView.getInnerChartLeft() - (hasAxis ? chartView.style.axisThickness / 2 : 0);
    }

    @Override
    float parsePosition(int index, float value) {
        float top = chartView.getInnerChartTop();
        float bottom = chartView.getInnerChartBottom();
        if (isValueAxis) {
            // Example: range 0 to 40, top 20 and bottom 420 map value 10 to 420 − 10 × 400 / 40 =
            // 320; larger values sit higher.
            return bottom - (value - minValue) * (bottom - top) / (maxValue - minValue);
        }
        int count = labels.size();
        // For a label axis, the height less border spacing is split into equal bands, one per
        // label, and each index sits at its band's middle. Example: 4 labels over 400 px with no
        // border spacing give 50, 150, 250, 350 below the top.
        float space = (bottom - top - 2 * borderSpacing) / count;
        return top + borderSpacing + space * index + space / 2;
    }

    @Override
    void draw(Canvas canvas) {
        ChartView.ChartStyle style = chartView.style;
        if (hasAxis) {
            canvas.drawLine(axisPosition, chartView.getInnerChartTop(), axisPosition,
                    chartView.getInnerChartBottom(), style.axisPaint);
        }
        labelPositions.clear();
        for (int i = 0; i < labels.size(); i++) {
            // Label i of a value axis stands for minValue + i × step. The label text is not read
            // back, so custom or blank first labels keep their place.
            labelPositions.add(parsePosition(i, isValueAxis ? minValue + i * step : 0));
        }
        if (chartView.isHideVerLabel()) {
            return;
        }
        Paint paint = style.labelPaint;
        // Half the digit height shifts the baseline down so outside labels centre on their grid
        // line.
        float halfHeight = getLabelHeight() / 2f;
        boolean inside = chartView.getNotMeaureInnerChartLeft();
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i);
            if (label.length() == 0) continue;
            float y = labelPositions.get(i);
            if (inside) {
                // Written inside the chart, just above its grid line.
                paint.setTextAlign(Paint.Align.LEFT);
                // Inside labels are left-aligned at the inner left and sit half the spacing above
                // their grid line.
                canvas.drawText(label, chartView.getInnerChartLeft(), y - labelSpacing / 2, paint);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                // Outside labels are right-aligned and end one spacing left of the inner left,
                // inside the width measure reserved.
                canvas.drawText(label, chartView.getInnerChartLeft() - labelSpacing, y + halfHeight, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);

        String unit = chartView.getyUnit();
        if (unit != null && unit.length() > 0) {
            float textSize = paint.getTextSize();
            // The unit may have its own text size. The previous size is restored afterwards
            // because the paint is shared with the horizontal axis.
            if (chartView.getyUnitTextSize() > 0) paint.setTextSize(chartView.getyUnitTextSize());
            Rect bounds = new Rect();
            paint.getTextBounds(unit, 0, unit.length(), bounds);
            // Drawn at the chart's left edge, with its baseline one unit-text height below the top
            // padding.
            canvas.drawText(unit, chartView.getChartLeft(), chartView.getPaddingTop() + bounds.height(), paint);
            paint.setTextSize(textSize);
        }
    }
}
