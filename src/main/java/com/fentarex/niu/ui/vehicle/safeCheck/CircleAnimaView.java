/*
 * Draws a ring for the safety check. runAnima() shows the percentage area, hides the result text
 * and runs a ValueAnimator that turns a 90-degree arc around a faint full ring. When the animation
 * ends the arc becomes a full circle, the result text is shown, layouts are requested and the
 * scroll view goes back to the top. onDraw() reads the shared startAngle and running fields that
 * the animator writes.
 */
package com.fentarex.niu.ui.vehicle.safeCheck;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fentarex.niu.entity.SafeCheckObject;

/**
 * 安全检测动画：检测期间转圈（时长为检测项数秒），显示进度百分比区；结束后收起百分比区，
 * 显示结果文字，列表回到顶部。
 */
public class CircleAnimaView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float startAngle;
    /**
     * While true, onDraw draws a moving quarter arc; when false it draws the full ring.
     */
    private boolean running;

    public CircleAnimaView(Context context) {
        super(context);
    }

    public CircleAnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void runAnima(int durationMs, final LinearLayout percentage, final FrameLayout checkFrame,
                         final ScrollView scroll, final LinearLayout text, final LinearLayout items,
                         SafeCheckObject result, final Activity activity) {
        percentage.setVisibility(VISIBLE);
        text.setVisibility(INVISIBLE);
        running = true;
        // The sweep is one full turn per whole second of duration, and never less than one turn.
        // For example, 5000 ms gives 0→1800 degrees over 5 s, while 500 ms gives 500/1000 = 0,
        // raised to 1, so one turn lasts 0.5 s.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360f * Math.max(1, durationMs / 1000));
        // A duration of zero or less is raised to 1 ms, so the end listener still runs almost at
        // once.
        animator.setDuration(Math.max(durationMs, 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                running = false;
                invalidate();
                // If the activity is finishing, its views are not touched; the ring alone switches
                // to its full state.
                if (activity.isFinishing()) {
                    return;
                }
                text.setVisibility(VISIBLE);
                checkFrame.requestLayout();
                // The result content appears after the check finishes, so the scroll view goes
                // back to the top where that content starts.
                scroll.smoothScrollTo(0, 0);
                items.requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twentieth of the width. The rectangle is inset by the whole stroke,
        // while the stroke sits centred on that edge, so half a stroke of space remains at each
        // side. For a 200 px view the stroke is 10 and the rectangle runs from 10 to 190.
        float stroke = getWidth() / 20f;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#332AA3FF"));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#2AA3FF"));
        // Subtracting 90 degrees moves the start from the 3 o'clock position to 12 o'clock. When
        // not running, the arc covers the full ring from 12 o'clock.
        canvas.drawArc(rect, running ? startAngle - 90 : -90, running ? 90 : 360, false, paint);
    }
}
