/*
 * A plain View filled with one fixed background colour, used as the drag line; it draws nothing
 * else.
 */
package com.db.chart.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The vertical line a line chart shows under the finger while it is dragged.
 */
public class Tooltip extends View {

    public Tooltip(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#3972be"));
    }
}
