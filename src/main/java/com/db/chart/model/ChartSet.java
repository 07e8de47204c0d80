/*
 * Keeps entries in insertion order in one list, which getEntries returns directly so callers can
 * change it. visible starts false, and LineChartView skips a set until setVisible(true) is called.
 */
package com.db.chart.model;

import java.util.ArrayList;

/**
 * A list of entries drawn together.
 */
public abstract class ChartSet {

    private final ArrayList<ChartEntry> entries = new ArrayList<ChartEntry>();
    private boolean visible;

    public void addEntry(ChartEntry entry) {
        entries.add(entry);
    }

    public int size() {
        return entries.size();
    }

    public ChartEntry getEntry(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return entries.get(index);
    }

    public ArrayList<ChartEntry> getEntries() {
        return entries;
    }

    public float getValue(int index) {
        return entries.get(index).getValue();
    }

    public String getLabel(int index) {
        return entries.get(index).getLabel();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
