/*
 * Callback for a clicked entry, giving the set index, the entry index within that set and a Rect.
 */
package com.db.chart.listener;

import android.graphics.Rect;

/**
 * Told when an entry of a chart is clicked.
 */
public interface OnEntryClickListener {

    void onClick(int setIndex, int entryIndex, Rect rect);
}
