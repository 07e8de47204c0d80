/*
 * Draws a progress ring that sweeps clockwise from the top while its color blends from startColor
 * to endColor, with a filled circle inside it. startAnim runs a ValueAnimator from 0 to 1 over
 * animDuration. Each update sets sweep and ringColor and invalidates, and onDraw reads those
 * fields. endColor is read on every update, so changing it mid-animation takes effect on the next
 * frame. The duration applies at the next startAnim, and the inner color at the next draw.
 */
package com.fentarex.niu.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 安全检测的进度圆环：圆环按动画时长从0画到360度，颜色由起始色渐变到结束色；圆心是实心圆
 */
public class CheckCircleView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Both ends of the blend and the inner circle default to this color, so with no setter calls
     * the ring keeps one color.
     */
    private int startColor = Color.parseColor("#1FC07B");
    private int endColor = startColor;
    private int innerCircleColor = startColor;
    private long animDuration = 3000;
    /**
     * Current arc in degrees: 0 until startAnim runs and 360 when the animation ends. It keeps its
     * last value after a cancel.
     */
    private float sweep = 0;
    private int ringColor = startColor;
    private ValueAnimator animator;

    public CheckCircleView(Context context) {
        this(context, null);
    }

    public CheckCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        innerPaint.setStyle(Paint.Style.FILL);
    }

    public int getStartColor() {
        return startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setInnerCircleColor(int color) {
        this.innerCircleColor = color;
    }

    public void setAnimDuration(long duration) {
        this.animDuration = duration;
    }

    public void startAnim() {
        // Cancelling the old animator first stops two animators from writing sweep at once; the
        // new run starts again from 0.
        if (animator != null) {
            animator.cancel();
        }
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                sweep = 360f * fraction;
                // ArgbEvaluator blends each ARGB channel linearly, so a fraction of 0.5 gives the
                // color halfway between the two ends.
                ringColor = (Integer) evaluator.evaluate(fraction, startColor, endColor);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The ring is inset by one stroke width inside the largest centered square, so the
        // round-capped stroke stays inside the view. For example, a 200x300 px view with a 12 px
        // stroke has a size of 200, and the rect spans 12..188 horizontally and 62..238
        // vertically.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        ringRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        ringPaint.setColor(ringColor);
        // -90 starts the arc at twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(ringRect, -90, sweep, false, ringPaint);
        innerPaint.setColor(innerCircleColor);
        // The inner radius is half the square minus three strokes: 100 - 36 = 64 px in the example
        // above. The ring's inner edge sits at 82 px, which leaves a visible gap.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - 3 * stroke, innerPaint);
    }
}
