/*
 * Base of HorizontalAxis and VerticalAxis. prepare builds the labels, measure sets the inner chart
 * edge and label positions, parsePosition maps an index or value to a coordinate, and draw paints
 * the axis. The value axis takes its labels from minValue to maxValue in steps of step. The other
 * axis copies the first data set's labels, with null labels becoming empty strings.
 */
package com.db.chart.view;

import android.graphics.Canvas;

import com.db.chart.ChartUtils;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What the two axes of a chart share: the labels (values of the range on the value axis, the
 * entries' labels on the other), their positions, and the range with its step.
 */
public abstract class AxisController {

    final ChartView chartView;

    float axisPosition;
    boolean hasAxis;
    boolean isValueAxis;
    int step;
    float borderSpacing;
    List<Float> labelPositions = new ArrayList<Float>();
    List<String> labels = new ArrayList<String>();

    int minValue;
    int maxValue;
    final float labelSpacing = ChartUtils.dpToPx(5);

    AxisController(ChartView chartView) {
        this.chartView = chartView;
    }

    void setRange(int min, int max, int step) {
        minValue = min;
        maxValue = max;
        this.step = step;
    }

    void prepare() {
        labels.clear();
        if (isValueAxis) {
            // Example: min 0, max 30 and step 10 give the labels 0, 10, 20, 30. The loop needs
            // step above 0, which validate checks.
            for (int value = minValue; value <= maxValue; value += step) {
                labels.add(String.valueOf(value));
            }
        } else {
            // Only the first set's labels are used, and at least one set must exist for get(0) to
            // succeed.
            ChartSet set = chartView.data.get(0);
            for (int i = 0; i < set.size(); i++) {
                labels.add(set.getLabel(i) == null ? "" : set.getLabel(i));
            }
        }
    }

    void validate() {
        // Example: min 0, max 30 and step 10 pass. Step 7 leaves a remainder of 2 and throws.
        if (isValueAxis && (step <= 0 || (maxValue - minValue) % step != 0)) {
            throw new IllegalArgumentException("Step value must be a divisor of distance between minValue and maxValue");
        }
    }

    abstract void measure();

    abstract float parsePosition(int index, float value);

    abstract void draw(Canvas canvas);
}
