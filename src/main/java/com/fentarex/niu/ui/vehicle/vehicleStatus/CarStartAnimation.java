/*
 * Draws a stroked ring and, while counting, advances it one percent per step on the main looper,
 * so a full run takes about timeMillis. The tick runnable drives the progress and reports each
 * step. A separate timeout runnable, armed by setTimeout, ends the run if 100 is not reached
 * first. Both read the shared counting flag, progressType and progress, and each removes the other
 * when it finishes, so a run ends in at most one of onProgressSucced and onProgressTimeout. Start
 * a run with reStart, optionally add setTimeout, and cancel it with stop; detaching from the
 * window also calls stop.
 */
package com.fentarex.niu.ui.vehicle.vehicleStatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电门启动按钮外的进度环。COUNT 模式下进度在 timeMillis 内从0走到100，每步回调 onProgress，
 * 走完回调 onProgressSucced（距超时还剩的毫秒数）；stopProgress(PROGRESS_STOP) 停在当前进度等待结果，
 * stopProgress(COUNT) 接着走；超过 setTimeout 的时间仍未走完则回调 onProgressTimeout。stop() 停止一切且不回调。
 */
public class CarStartAnimation extends View {

    public enum ProgressType {
        /** 计时走进度 */
        COUNT,
        /** 停在当前进度 */
        PROGRESS_STOP
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);

        /** 进度走完，time 为本轮剩余的毫秒数 */
        void onProgressSucced(long time);

        void onProgressTimeout();
    }

    /**
     * Bound to the main looper, so ticks, timeouts and the listener callbacks all run on the UI
     * thread and share the fields below without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progressLineWidth = 6;
    private int outLineColor = Color.TRANSPARENT;
    private int progressColor = Color.BLUE;
    private long timeMillis = 6000;
    /**
     * Percent from 0 to 100. setProgress clamps it to that range, while the tick only ever
     * increments it during a count.
     */
    private int progress;
    private ProgressType progressType = ProgressType.COUNT;
    /**
     * True from reStart until success, timeout or stop. The tick checks it first, so a tick that
     * was already queued when stop ran does nothing.
     */
    private boolean counting;
    private int listenerWhat;
    private OnCountdownProgressListener listener;
    /**
     * Wall-clock deadline set by setTimeout. It is used only to report the remaining time on
     * success, so without setTimeout it stays 0 and the reported time clamps to 0.
     */
    private long timeoutAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Under PROGRESS_STOP the tick returns without rescheduling, which freezes the ring.
            // stopProgress(COUNT) later posts a fresh tick.
            if (!counting || progressType != ProgressType.COUNT) {
                return;
            }
            progress++;
            invalidate();
            if (listener != null) {
                listener.onProgress(listenerWhat, progress);
            }
            // Reaching 100 ends the run, and the pending timeout is removed so it cannot fire
            // after success. Example: setTimeout(10000) followed by 6000 ms of ticks reports about
            // 4000 to onProgressSucced.
            if (progress >= 100) {
                counting = false;
                handler.removeCallbacks(timeout);
                if (listener != null) {
                    listener.onProgressSucced(Math.max(0, timeoutAt - System.currentTimeMillis()));
                }
            } else if (counting && progressType == ProgressType.COUNT) {
                // The step delay is timeMillis / 100 in integer division. For example, 6000 ms
                // gives 60 ms per step, and anything under 100 ms gives 0, so the steps run back
                // to back.
                handler.postDelayed(this, timeMillis / 100);
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            counting = false;
            // Removing the tick leaves the ring at whatever progress it had reached when time ran
            // out.
            handler.removeCallbacks(tick);
            if (listener != null) {
                listener.onProgressTimeout();
            }
        }
    };

    public CarStartAnimation(Context context) {
        this(context, null);
    }

    public CarStartAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Example: 150 draws a full ring and -5 an empty one. This does not start or stop
        // counting.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressType(ProgressType type) {
        progressType = type;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.listener = listener;
    }

    /** 从0开始计时 */
    public void reStart() {
        // Drops any queued tick, so restarting in the middle of a run does not leave two tick
        // chains that would double the speed.
        handler.removeCallbacks(tick);
        progress = 0;
        counting = true;
        invalidate();
        // The first increment comes one step interval later, so the ring shows 0 for that
        // interval.
        handler.postDelayed(tick, timeMillis / 100);
    }

    /** 从现在起 ms 毫秒后仍未走完即超时 */
    public void setTimeout(long ms) {
        // Replaces any earlier timeout. The deadline counts from this call, not from reStart.
        handler.removeCallbacks(timeout);
        timeoutAt = System.currentTimeMillis() + ms;
        handler.postDelayed(timeout, ms);
    }

    public void stopProgress(ProgressType type) {
        // The tick is removed before any repost, so asking for COUNT while a tick is still queued
        // does not create a second chain.
        handler.removeCallbacks(tick);
        progressType = type;
        // Only a count that is still running resumes. After success, timeout or stop, counting is
        // false and nothing is posted.
        if (type == ProgressType.COUNT && counting) {
            handler.postDelayed(tick, timeMillis / 100);
        }
    }

    public void stop() {
        counting = false;
        handler.removeCallbacks(tick);
        // Unlike the tick and timeout paths, stop calls no listener method.
        handler.removeCallbacks(timeout);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels both runnables, so neither redraws the view nor calls the listener after it has
        // left the window.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke width so the whole stroke falls inside the view
        // bounds. The width is in pixels.
        float half = progressLineWidth / 2f;
        arcRect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        // Full background ring in outLineColor, which is transparent until setOutLineColor is
        // called.
        canvas.drawArc(arcRect, 0, 360, false, paint);
        paint.setColor(progressColor);
        // The sweep starts at the top (-90 degrees) and runs clockwise. For example, progress 25
        // sweeps 90 degrees.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, paint);
    }
}
