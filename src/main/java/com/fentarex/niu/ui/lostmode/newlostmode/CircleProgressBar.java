/*
 * Draws a ring gauge: a thin full circle, a thick arc with round caps whose sweep follows a
 * percentage, and two centred text lines for the percentage and the dBm value. Callers set state
 * through setProgress and the two width setters. Each setter stores its value and calls
 * invalidate, so onDraw reads the fields on the next frame. The arc colour comes from bandColor,
 * which maps the band to a colour resource. The three Paints and the arc rectangle are created
 * once with the view and reused on every draw.
 */
package com.fentarex.niu.ui.lostmode.newlostmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fentarex.niu.R;

/**
 * 蓝牙找车的圆环：外圈细线，内圈按百分比画出的弧，中间显示百分比和信号值（dBm）。
 * 弧的颜色随信号档位变化：0 弱，1 中，2 强，3 未找到。
 */
public class CircleProgressBar extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int arcWidth = 30;
    private int circleWidth = 1;
    private int progress;
    private int rssi;
    /**
     * Starts at 3, which takes the grey default branch of bandColor until setProgress supplies a
     * band.
     */
    private int band = 3;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.color_333333));
    }

    public void setArcWidth(int arcWidth) {
        this.arcWidth = arcWidth;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        this.circleWidth = circleWidth;
        invalidate();
    }

    /**
     * @param progress 百分比 0..100
     * @param rssi     信号值 dBm
     * @param band     信号档位 0 弱，1 中，2 强，3 未找到
     */
    public void setProgress(int progress, int rssi, int band) {
        // Clamped to 0..100, so 150 is stored as 100 and -5 as 0, and the arc never sweeps more
        // than one full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        this.rssi = rssi;
        this.band = band;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBand() {
        return band;
    }

    private int bandColor() {
        switch (band) {
            case 0:
                return getResources().getColor(R.color.signal_color_weaks);
            case 1:
                return getResources().getColor(R.color.signal_color_none);
            case 2:
                return getResources().getColor(R.color.signal_color_yes);
            default:
                // Any band other than 0, 1 or 2 is drawn grey, including 3 and values outside the
                // documented range.
                return 0xFFBBBBBB;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the arc width is taken off because a stroke is centred on its path; this keeps the
        // thick arc inside the view. For a 200x200 view with arcWidth 30, the radius is 100 - 15 -
        // 1 = 84. A view too small for the stroke gives a radius of zero or less, and nothing is
        // drawn.
        float radius = Math.min(cx, cy) - arcWidth / 2f - 1;
        if (radius <= 0) {
            return;
        }
        circlePaint.setStrokeWidth(circleWidth);
        // The thin circle runs along the outer edge of the arc stroke: 84 + 15 = 99 in the
        // example.
        canvas.drawCircle(cx, cy, radius + arcWidth / 2f, circlePaint);

        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setColor(bandColor());
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starting at -90 degrees puts the start of the arc at the top. The sweep is progress
        // times 3.6 degrees, so 25 gives a quarter turn. With useCenter false, only the stroke is
        // drawn, with no wedge to the centre.
        canvas.drawArc(arcRect, -90, progress * 360f / 100f, false, arcPaint);

        // Text sizes scale with the radius: 84 / 2.5 = 33.6 px for the percentage, whose baseline
        // sits on the centre. The dBm line uses 84 / 5 = 16.8 px, drawn a third of the radius
        // lower.
        textPaint.setTextSize(radius / 2.5f);
        canvas.drawText(progress + "%", cx, cy, textPaint);
        textPaint.setTextSize(radius / 5f);
        canvas.drawText(rssi + " dBm", cx, cy + radius / 3f, textPaint);
    }
}
