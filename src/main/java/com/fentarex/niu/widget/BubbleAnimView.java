/*
 * Animates bubbles rising through the view, with more bubbles for a higher battery level. start
 * sets how many bubbles are live and launches a frame Runnable that reposts itself. Each frame
 * moves the bubbles up, sends those past the top back to the bottom, and invalidates so onDraw
 * paints them. stop, which also runs on detach, ends the loop. Positions are stored as fractions
 * of the view size, so they still fit after a resize.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 电量气泡动画：气泡从底部升起，电量越高气泡越多
 */
public class BubbleAnimView extends View {

    private static final long FRAME_MILLIS = 40;
    private static final int MAX_BUBBLES = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    /** 每个气泡的 x(宽度比例)、y(高度比例，1在底部)、半径(dp)、速度(每帧的高度比例) */
    private final float[][] bubbles = new float[MAX_BUBBLES][4];
    /**
     * Number of leading rows of bubbles that are live; rows beyond it keep their values but are
     * neither moved nor drawn.
     */
    private int bubbleCount = 0;

    private String udid;
    private boolean running = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // stop clears this flag as well as removing the callback, so a frame that is already
            // queued ends here instead of reposting itself.
            if (!running) {
                return;
            }
            for (int i = 0; i < bubbleCount; i++) {
                bubbles[i][1] -= bubbles[i][3];
                // A bubble that passes the top edge restarts at the bottom (y = 1) with a new x,
                // size and speed.
                if (bubbles[i][1] < 0) {
                    resetBubble(bubbles[i], 1f);
                }
            }
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public BubbleAnimView(Context context) {
        this(context, null);
    }

    public BubbleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
    }

    /**
     * 开始(或更新)动画
     *
     * @param udid 显示的设备
     * @param battery 电量 0–100
     */
    public void start(String udid, int battery) {
        // 换了设备时重新生成气泡
        if (udid == null ? this.udid != null : !udid.equals(this.udid)) {
            bubbleCount = 0;
        }
        this.udid = udid;
        // The count is battery*12/100 with integer division, clamped to 1..12. For example 50
        // gives 6, 5 gives 0 and is raised to 1, and 150 is capped at 12.
        int count = Math.max(1, Math.min(MAX_BUBBLES, battery * MAX_BUBBLES / 100));
        // Only newly added rows get random positions at random heights; existing bubbles keep
        // moving, and a smaller count just hides the extra rows.
        for (int i = bubbleCount; i < count; i++) {
            resetBubble(bubbles[i], random.nextFloat());
        }
        bubbleCount = count;
        // The running check stops a second frame loop from being posted, which would double the
        // animation speed.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    private void resetBubble(float[] bubble, float y) {
        bubble[0] = 0.1f + random.nextFloat() * 0.8f;
        bubble[1] = y;
        bubble[2] = 2f + random.nextFloat() * 4f;
        // Speeds of 0.005 to 0.015 of the height per 40 ms frame mean a full rise takes about 67
        // to 200 frames, roughly 2.7 to 8 seconds.
        bubble[3] = 0.005f + random.nextFloat() * 0.01f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < bubbleCount; i++) {
            // The radius is stored in dp and scaled by the display density at draw time.
            canvas.drawCircle(bubbles[i][0] * getWidth(), bubbles[i][1] * getHeight(), bubbles[i][2] * density, paint);
        }
    }
}
