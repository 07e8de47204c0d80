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
     * An end of 0 (not set) means the set's size.
     */
    public int getEnd() {
        return end == 0 ? size() : end;
    }
}
