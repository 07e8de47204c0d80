/*
 * A CompoundButton that draws itself as a rounded track with a round thumb and toggles when the
 * touch is released. onTouchEvent compares the release x with the press x. A small movement counts
 * as a tap and always toggles; a longer one toggles only when its direction points away from the
 * current state. On a toggle the slide listener is told first, then setChecked fires the standard
 * checked listeners, then the widget listener.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * A slide switch: the thumb is dragged (or the switch tapped) to the other side to toggle it.
 * The slide listener hears of the new state first, then the checked listeners.
 */
public class EbSwitchButton extends CompoundButton {

    public interface OnSlideListener {
        void onSlide(boolean toggledOn);
    }

    private OnSlideListener slideListener;
    /**
     * Called only from onTouchEvent, so a programmatic setChecked never reaches it.
     */
    private OnCheckedChangeListener widgetListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;

    public EbSwitchButton(Context context) {
        super(context);
    }

    public EbSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    /**
     * Told only of changes the user makes by sliding.
     */
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled switch consumes no events and never toggles.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the press keeps the matching release coming to this view.
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // Any movement under a tenth of the width is a tap; on a 200px switch, a 15px
                // slide taps and a 30px slide counts as a drag.
                boolean tap = Math.abs(dx) < getWidth() / 10f;
                // Sliding right turns it on, sliding left turns it off; a tap toggles.
                if (tap || (dx > 0) != isChecked()) {
                    // For example, a rightward drag on an off switch gives (true != false) and
                    // turns it on, while the same drag on a switch that is already on changes
                    // nothing.
                    boolean on = !isChecked();
                    if (slideListener != null) {
                        slideListener.onSlide(on);
                    }
                    setChecked(on);
                    if (widgetListener != null) {
                        widgetListener.onCheckedChanged(this, on);
                    }
                }
                return true;
            default:
                // Moves and other actions are consumed without effect; the thumb does not follow
                // the finger.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        // The track colour follows the checked state, and a corner radius of h/2 gives fully
        // rounded ends.
        paint.setColor(isChecked() ? Color.parseColor("#3972be") : Color.LTGRAY);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The thumb sits at the right end when on and at the left when off, 2px smaller in radius
        // than half the track height.
        float cx = isChecked() ? w - h / 2 : h / 2;
        canvas.drawCircle(cx, h / 2, h / 2 - 2, paint);
    }
}
