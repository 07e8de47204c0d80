/*
 * Holds the sub-item rows as a two-column string array, with [i][0] the name and [i][1] the
 * status. The caller drives a scan by marking rows as scanning and then as scanned. loopCount and
 * selectedPosition are plain state kept for the caller and reset whenever setData swaps the array.
 * getView reads the same array, so a status change shows only after the caller calls
 * notifyDataSetChanged.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentarex.niu.R;

/**
 * The scrolling list of a check item's sub-items during a health check. Each row is {name,
 * status}; the status runs from "waiting" (ebicycle__scan_three) over "scanning"
 * (ebicycle__scan_two) to "scanned" (ebicycle__scan_one). The last visibleRows rows are blank
 * padding so the last real rows can scroll to the top.
 */
public class CheckSubItemAdapter extends BaseAdapter {

    private final Context context;
    private final int visibleRows;
    /**
     * The caller's array, which setScanning and setScaned write into in place. It is null until
     * setData is called, and getCount then reports 0.
     */
    private String[][] data;
    private int loopCount;
    private int selectedPosition;

    public CheckSubItemAdapter(Context context, int visibleRows) {
        this.context = context;
        this.visibleRows = visibleRows;
    }

    public void setData(String[][] data) {
        // Resets the loop count and the selection, so a new data set starts at the first row.
        this.data = data;
        loopCount = 0;
        selectedPosition = 0;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    /**
     * Rows without the blank padding.
     */
    public int getRealCount() {
        // Clamped at 0; for example, 3 rows with visibleRows 5 give 0 rather than -2.
        return Math.max(getCount() - visibleRows, 0);
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * "" for padding rows and rows past the end.
     */
    public String getScanStatus(int position) {
        // A null status also gives ""; for example, position 7 of 6 rows returns "" without
        // reading the array.
        return position < getCount() && data[position][1] != null ? data[position][1] : "";
    }

    public void setScanning(int position) {
        // position must lie within data. The status text comes from string resources.
        data[position][1] = context.getString(R.string.ebicycle__scan_two);
    }

    public void setScaned(int position) {
        data[position][1] = context.getString(R.string.ebicycle__scan_one);
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. Recycled rows are reused and both texts are reset on every
            // call.
            convertView = View.inflate(context, R.layout.ebicycle_scan_sub_item, null);
        }
        ((TextView) convertView.findViewById(R.id.eb_scan_sub_item_name)).setText(data[position][0]);
        ((TextView) convertView.findViewById(R.id.eb_scan_sub_item_status)).setText(getScanStatus(position));
        return convertView;
    }
}
