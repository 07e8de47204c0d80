/*
 * A SeekBar whose touch handling can be switched off, so that progress changes only when code sets
 * it.
 */
package com.fentarex.niu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 可禁止拖动的SeekBar：回放足迹时进度由程序推进，用户不能拖动
 */
public class UnDragSeekBar extends SeekBar {
    private boolean canDrag = true;

    public UnDragSeekBar(Context context) {
        super(context);
    }

    public UnDragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag) {
            // Returning false without calling super ignores the whole gesture, so taps and drags
            // never move the thumb. Progress set from code is not affected.
            return false;
        }
        return super.onTouchEvent(event);
    }
}
