/*
 * Draws a TextView with a 277° arc that opens downward and fills in proportion to progress on a
 * 0–77 scale. reStart seeds progress at 0, or at 53.9 in PROGRESS_70 mode, and posts the tick
 * runnable on a main-thread handler. Each tick adds 0.77, redraws, reports to the listener and
 * reposts itself every timeMillis/100 ms until 77 is reached. stopProgress pauses or resumes that
 * loop, while stop and detaching from the window end it. onDraw reads the same progress field to
 * size the arc.
 */
package com.fentarex.niu.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆弧进度条（开口朝下的277°圆弧）：进度单位0–77，77为满（100%）。
 * COUNT 模式在 timeMillis 内从当前进度走到77，每步回调 onProgress；PROGRESS_70 模式 reStart() 时从70%（53.9）开始走；
 * stopProgress(PROGRESS_STOP) 停在当前进度，stopProgress(COUNT) 继续走；stop() 停止。
 */
public class CircleTextProgressbar extends TextView {

    public static final float FULL = 77f;

    public enum ProgressType {
        /** 从0开始计数 */
        COUNT,
        /** 从70%开始计数 */
        PROGRESS_70,
        /** 停在当前进度 */
        PROGRESS_STOP
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, float progress);
    }

    private static final int STEPS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progressLineWidth = 8;
    private int outLineWidth = 2;
    private int outLineColor = Color.BLACK;
    private int progressColor = Color.BLUE;
    private long timeMillis = 3000;
    private float progress;
    private ProgressType progressType = ProgressType.COUNT;
    private boolean running;
    private int listenerWhat;
    private OnCountdownProgressListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends a tick that runs after running was cleared, so it neither moves the bar nor
            // reposts.
            if (!running) {
                return;
            }
            // Each step adds FULL/STEPS = 0.77, so a run from 0 takes 100 steps of timeMillis/100
            // ms, which is 30 ms each with the default 3000 ms. The min stops the last step from
            // overshooting 77.
            progress = Math.min(FULL, progress + FULL / STEPS);
            invalidate();
            // Running is cleared before the listener call, so the listener sees the final 77 once
            // and no further tick is posted.
            if (progress >= FULL) {
                running = false;
            }
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            if (running) {
                handler.postDelayed(this, timeMillis / STEPS);
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setOutLineWidth(int width) {
        outLineWidth = width;
        invalidate();
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
    }

    public void setProgress(int progress) {
        // The int is clamped to 0..77, so any larger value draws a full arc.
        this.progress = Math.max(0, Math.min(FULL, progress));
        invalidate();
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    /** 按当前模式从头开始计数 */
    public void reStart() {
        // Removing a pending tick first keeps repeated restarts from driving two loops at once.
        handler.removeCallbacks(tick);
        // PROGRESS_70 starts at 77 × 0.7 = 53.9, leaving 30 steps (about 0.3 × timeMillis) to
        // finish. Every other type starts at 0.
        progress = progressType == ProgressType.PROGRESS_70 ? FULL * 0.7f : 0;
        running = true;
        invalidate();
        handler.postDelayed(tick, timeMillis / STEPS);
    }

    public void stopProgress(ProgressType type) {
        handler.removeCallbacks(tick);
        if (type == ProgressType.PROGRESS_STOP) {
            running = false;
        } else {
            // Resuming a bar that is already full posts nothing, so a finished run stays finished.
            running = progress < FULL;
            if (running) {
                handler.postDelayed(tick, timeMillis / STEPS);
            }
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here removes the pending tick, so the handler no longer reposts for a view that
        // has left the window.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the thicker stroke keeps both arcs inside the view bounds.
        float inset = Math.max(progressLineWidth, outLineWidth) / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The arc starts at 90 + 83/2 = 131.5°, measured clockwise from three o'clock, which
        // centres the 83° gap at the bottom.
        float start = 90 + (360 - 277) / 2f;
        if (outLineWidth > 0) {
            paint.setStrokeWidth(outLineWidth);
            paint.setColor(outLineColor);
            canvas.drawArc(rect, start, 277, false, paint);
        }
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        // The sweep is 277 × progress / 77, so a progress of 53.9 draws 193.9°.
        canvas.drawArc(rect, start, 277 * progress / FULL, false, paint);
        // The text is drawn last, on top of both arcs.
        super.onDraw(canvas);
    }
}
