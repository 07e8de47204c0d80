/*
 * Animates a fill drawn as two sine waves whose mean line sits emptyFraction of the height down
 * from the top. start stores the level and launches a frame Runnable that reposts itself,
 * advancing phase every 30 ms and invalidating. onDraw draws the back wave shifted by -phase and
 * the front wave by +phase, so the two move in opposite directions. stop, which also runs on
 * detach, ends the loop.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电量水波纹：水面在从顶部算起 emptyFraction 处(电量80%时为0.2)，两层正弦波向两侧移动
 */
public class WaveView extends View {

    private static final long FRAME_MILLIS = 30;

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private String udid;
    /**
     * The default of 1 puts the mean line on the bottom edge, so only the wave crests show.
     */
    private float emptyFraction = 1f;
    private float phase = 0f;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The phase grows by 0.12 rad per 30 ms frame, so shifting by one full wavelength (2π)
            // takes about 52 frames, roughly 1.6 s.
            phase += 0.12f;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setColor(0xCC2AA3FF);
        backPaint.setColor(0x662AA3FF);
    }

    /**
     * 开始(或更新)动画
     *
     * @param udid 显示的设备
     * @param emptyFraction 空的比例 0–1 (1 - 电量/100)
     */
    public void start(String udid, float emptyFraction) {
        // 换了设备时波形从头开始
        if (udid == null ? this.udid != null : !udid.equals(this.udid)) {
            phase = 0f;
        }
        this.udid = udid;
        // Clamping to 0..1 keeps the mean line inside the view.
        this.emptyFraction = Math.max(0f, Math.min(1f, emptyFraction));
        // The running check stops a second frame loop from being posted, which would double the
        // wave speed.
        if (!running) {
            running = true;
            post(frame);
        }
        // Redraws at once so a new level appears without waiting for the next frame.
        invalidate();
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skips drawing before layout; a width of 0 would make the sine argument in drawWave NaN.
        if (width == 0 || height == 0) {
            return;
        }
        float level = height * emptyFraction;
        // The amplitude is one twentieth of the height, capped at 12 px: a 100 px view gets 5 px,
        // and any view taller than 240 px gets 12.
        float amplitude = Math.min(height / 20f, 12f);
        drawWave(canvas, width, height, level, amplitude, -phase, backPaint);
        drawWave(canvas, width, height, level, amplitude, phase, frontPaint);
    }

    private void drawWave(Canvas canvas, int width, int height, float level, float amplitude, float shift, Paint paint) {
        path.reset();
        // The path starts at the bottom left, follows the wave across in 4 px steps, then closes
        // along the bottom edge, so the whole area below the wave is filled.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // One full sine period spans the view width, and shift slides the period sideways.
            float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / width + shift);
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
