/*
 * Supplies one centered TextView per title to an Indicator and draws the tab at the selected index
 * with fake bold text.
 */
package com.fentarex.niu.ui.ebicycle.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentarex.niu.widget.indicator15.Indicator;

import java.util.List;

/**
 * Tabs of day titles for an {@link Indicator}; the selected day is shown bold.
 */
public class AdapterIndicator extends Indicator.IndicatorAdapter {

    private final Context context;
    private final List<String> titles;
    /**
     * Fixed at construction. A value outside 0 to size minus 1 leaves every tab plain.
     */
    private final int selected;

    public AdapterIndicator(Context context, List<String> titles, int selected) {
        this.context = context;
        this.titles = titles;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView when one is offered. Bold is set on every call, so a reused
        // view never keeps the previous tab's weight.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(titles.get(position));
        view.getPaint().setFakeBoldText(position == selected);
        return view;
    }
}
