/*
 * Draws a horizontal track with tickCount evenly spaced ticks and two round thumbs at leftIndex
 * and rightIndex, joined by a coloured segment. Positions are computed on demand from the current
 * width, with the track inset by one thumb radius so the end thumbs stay inside the padding. A
 * touch down picks the nearer thumb; each move and the final up snap that thumb to the nearest
 * tick, clamped so it never passes the other one, and the listener hears of every index change.
 * The constructor, setThumbIndices and the touch handling all keep 0 <= leftIndex <= rightIndex <
 * tickCount.
 */
package com.fentarex.niu.widget.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentarex.niu.R;

/**
 * 刻度条：tickCount个刻度，左右两个滑块停在刻度上；拖动时移动离手指近的滑块，松手对齐到最近刻度并回调
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint connectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The default of 4 is used when the layout gives no tick count.
     */
    private int tickCount = 4;
    private int leftIndex = 0;
    private int rightIndex = 3;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;
    /**
     * Ten density-independent pixels in pixels; it also sets the track inset, the tick height and
     * the measured height.
     */
    private final float thumbRadius;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
            // Clamped to at least 2 because tickSpace divides by tickCount - 1.
            tickCount = Math.max(2, a.getInt(R.styleable.RangeBar_rangeBarTickCount, tickCount));
            a.recycle();
        }
        // Starts with the full range selected, whatever tick count was read.
        rightIndex = tickCount - 1;
        barPaint.setColor(Color.parseColor("#DDE1E8"));
        barPaint.setStrokeWidth(2 * density);
        connectPaint.setColor(Color.parseColor("#3972BE"));
        connectPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.parseColor("#3972BE"));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rejects indices outside 0 to tickCount - 1 or a left index past the right; equal indices are
     * allowed, and the listener is not called.
     */
    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        if (leftThumbIndex < 0 || rightThumbIndex >= tickCount || leftThumbIndex > rightThumbIndex) {
            throw new IllegalArgumentException("thumb indices out of range: " + leftThumbIndex + ", " + rightThumbIndex);
        }
        this.leftIndex = leftThumbIndex;
        this.rightIndex = rightThumbIndex;
        invalidate();
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float tickSpace() {
        // With a width of 300 px, no padding, a 30 px radius and 4 ticks, the space is (300 - 60)
        // / 3 = 80 px.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return width / (tickCount - 1);
    }

    private float xOf(int index) {
        return barLeft() + index * tickSpace();
    }

    private int nearestIndex(float x) {
        // Rounds to the closest tick and clamps, so touches past either end land on the first or
        // last tick; with ticks 80 px apart starting at x 30, x 150 gives round(1.5) = 2.
        int index = Math.round((x - barLeft()) / tickSpace());
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits three thumb radii plus vertical padding; the width is whatever the parent
        // offers.
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The full track goes first and the selected segment and thumbs last, so they are painted
        // over the track and tick marks.
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawLine(xOf(i), y - thumbRadius / 2, xOf(i), y + thumbRadius / 2, barPaint);
        }
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, connectPaint);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius, thumbPaint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar ignores the whole gesture and does not claim it.
        if (!isEnabled()) {
            return false;
        }
        // Computed for every action, though only MOVE and UP use it.
        int index = nearestIndex(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 两个滑块重叠时，落在左侧拖左滑块，否则拖右滑块
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                // With the left thumb at x 110, the right at x 270 and a touch at 200, the
                // distances are 90 and 70, so the right thumb is dragged.
                draggingLeft = toLeft < toRight || (toLeft == toRight && event.getX() < xOf(leftIndex));
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int oldLeft = leftIndex;
                int oldRight = rightIndex;
                if (draggingLeft) {
                    // Clamping against the other thumb means dragging the left thumb past the
                    // right one parks it on the same tick.
                    leftIndex = Math.min(index, rightIndex);
                } else {
                    rightIndex = Math.max(index, leftIndex);
                }
                invalidate();
                // Fires on MOVE as well as UP, but only when a tick index actually changed.
                if ((oldLeft != leftIndex || oldRight != rightIndex) && listener != null) {
                    listener.onIndexChangeListener(this, leftIndex, rightIndex);
                }
                return true;
            // Other actions, such as a cancel, leave the indices where the last move put them.
            default:
                return true;
        }
    }
}
