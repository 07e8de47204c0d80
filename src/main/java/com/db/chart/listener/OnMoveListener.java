package com.db.chart.listener;

/**
 * Follows a finger dragged across a line chart.
 */
public interface OnMoveListener {

    /**
     * The drag line moved to x (view coordinates).
     */
    void onMove(float x);

    /**
     * The dot of the entry at index is now under the finger.
     */
    void onDotVisible(int index);

    /**
     * No dot is under the finger; index is the entry just passed, direction 1 when moving right
     * and -1 when moving left.
     */
    void onDotInVisible(int index, int direction);

    /**
     * The drag line was shown (View.VISIBLE) or hidden (View.INVISIBLE).
     */
    void setTextIsHide(int visibility);
}
