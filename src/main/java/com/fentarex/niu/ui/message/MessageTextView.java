/*
 * A TextView subclass whose touch handling just defers to TextView, so it behaves as a plain
 * TextView; its three constructors cover creation in code and inflation from XML, with or without
 * a default style.
 */
package com.fentarex.niu.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MessageTextView extends TextView {

    public MessageTextView(Context context) {
        super(context);
    }

    public MessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
