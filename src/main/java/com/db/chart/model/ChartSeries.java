/*
 * Adds a begin/end window to a set. getEnd derives the end when none was set.
 */
package com.db.chart.model;

/**
 * A set whose drawn part may be a window of its entries: from begin (inclusive) to end
 * (exclusive). By default every entry is drawn.
 */
public abstract class ChartSeries extends ChartSet {

    protected int begin;
    protected int end;

    public int getBegin() {
        return begin;
    }

    /**
     * An end of 0 (not set) means just after the last entry with a label: the entries past it
     * (no label) are slots without data, e.g. the trip chart's unused dots.
     */
    public int getEnd() {
        if (end != 0) {
            return end;
        }
        int last = size();
        // Example: 10 entries with labels only on the first 6 and begin 0. Here last goes from 10
        // down to 6, so entries 0 to 5 are drawn. The loop stops at begin, so a window with no
        // labels gives end equal to begin and nothing is drawn.
        while (last > begin && getLabel(last - 1) == null) {
            last--;
        }
        return last;
    }
}
