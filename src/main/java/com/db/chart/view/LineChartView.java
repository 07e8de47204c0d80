/*
 * Draws each visible line set of type c over the grid. The entries' stored screen coordinates
 * become a polyline or a chain of cubic curves. The line is optionally filled down to the inner
 * bottom with a vertical gradient, then stroked with the set's colour, width and dash pattern.
 * Both constructors set vertical orientation. The one-letter public methods at the end forward to
 * ChartView methods under other names.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.db.chart.b.c;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.ArrayList;

/**
 * A chart of line sets ({@link c}): values on the vertical axis, each set drawn as a straight
 * or smooth line over the grid, with an optional gradient fill under it.
 */
public class LineChartView extends ChartView {

    /**
     * Fraction of the distance between neighbouring entries used to offset each control point.
     * With 0 the control points fall on the entries and the segments come out straight.
     */
    private static final float SMOOTHNESS = 0.15f;

    public LineChartView(Context context) {
        super(context);
        setOrientation(Orientation.VERTICAL);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(Orientation.VERTICAL);
    }

    @Override
    protected void drawData(Canvas canvas, ArrayList<ChartSet> data) {
        // The grid is drawn first so the lines paint over it.
        drawGrid(canvas);
        for (ChartSet set : data) {
            if (!set.isVisible()) continue;
            // Every set must be a c; any other ChartSet throws ClassCastException here.
            c line = (c) set;
            int begin = line.getBegin();
            int end = line.getEnd();
            // Skips windows with no entry. A single entry gives a path with only a moveTo, which
            // draws nothing visible.
            if (end - begin < 1) continue;

            Path path = line.isSmooth() ? createSmoothPath(line, begin, end) : createLinePath(line, begin, end);

            if (line.getGradientColors() != null) {
                // The fill copies the line path and closes it along the inner bottom, from the
                // last entry back to the first, so the area under the line is filled.
                Path fill = new Path(path);
                fill.lineTo(line.getEntry(end - 1).getX(), getInnerChartBottom());
                fill.lineTo(line.getEntry(begin).getX(), getInnerChartBottom());
                fill.close();
                Paint fillPaint = new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                // The gradient spans the whole inner height, not just the line's range, so each
                // colour stays at a fixed height whatever the values are.
                fillPaint.setShader(new LinearGradient(0, getInnerChartTop(), 0, getInnerChartBottom(),
                        line.getGradientColors(), line.getGradientPositions(), Shader.TileMode.CLAMP));
                canvas.drawPath(fill, fillPaint);
            }

            // A new Paint is made per set on each draw. The line is stroked after the fill so it
            // stays on top.
            Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getThickness());
            if (line.getDashIntervals() != null) {
                linePaint.setPathEffect(new DashPathEffect(line.getDashIntervals(), 0));
            }
            canvas.drawPath(path, linePaint);
        }
    }

    private Path createLinePath(ChartSet set, int begin, int end) {
        Path path = new Path();
        // Starts at the first entry of the window and joins each following one in order; end is
        // exclusive.
        path.moveTo(set.getEntry(begin).getX(), set.getEntry(begin).getY());
        for (int i = begin + 1; i < end; i++) {
            path.lineTo(set.getEntry(i).getX(), set.getEntry(i).getY());
        }
        return path;
    }

    /**
     * Cubic curve through every entry; the control points follow the neighbouring entries.
     */
    private Path createSmoothPath(ChartSet set, int begin, int end) {
        Path path = new Path();
        path.moveTo(set.getEntry(begin).getX(), set.getEntry(begin).getY());
        // Draws one cubic per pair of neighbours. At the window edges, prev and after are clamped
        // into the window, so the first and last tangents use a one-sided difference.
        for (int i = begin; i < end - 1; i++) {
            ChartEntry prev = set.getEntry(Math.max(i - 1, begin));
            ChartEntry cur = set.getEntry(i);
            ChartEntry next = set.getEntry(i + 1);
            ChartEntry after = set.getEntry(Math.min(i + 2, end - 1));
            // Example: cur (100,50), prev (0,80) and next (200,20) give c1 = (100 + 200 × 0.15, 50
            // − 60 × 0.15) = (130, 41).
            float c1x = cur.getX() + (next.getX() - prev.getX()) * SMOOTHNESS;
            float c1y = cur.getY() + (next.getY() - prev.getY()) * SMOOTHNESS;
            // The second control point mirrors the next segment's first one around next, so
            // adjacent segments share a tangent and the curve has no corners.
            float c2x = next.getX() - (after.getX() - cur.getX()) * SMOOTHNESS;
            float c2y = next.getY() - (after.getY() - cur.getY()) * SMOOTHNESS;
            path.cubicTo(c1x, c1y, c2x, c2y, next.getX(), next.getY());
        }
        return path;
    }

    // The names under which the trip and battery screens call the chart.

    /** {@link #addData(ChartSet)} */
    public void a(ChartSet set) {
        addData(set);
    }

    /** {@link #setAxisRange(int, int, int)} */
    public ChartView a(int min, int max, int step) {
        return setAxisRange(min, max, step);
    }

    /** {@link #setGrid(GridStyle, int, int, Paint)} */
    public ChartView a(b_2.a_2 style, int rows, int cols, Paint paint) {
        // Maps by constant name, so a_2 and GridStyle must keep matching names; a name missing
        // from GridStyle makes valueOf throw IllegalArgumentException.
        return setGrid(GridStyle.valueOf(style.name()), rows, cols, paint);
    }

    /** {@link #animateData()} */
    public void b() {
        animateData();
    }

    /** {@link #handleTouch(MotionEvent)} */
    public boolean a(MotionEvent event) {
        return handleTouch(event);
    }
}
