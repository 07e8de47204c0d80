/*
 * Builds a list of day titles and binds it to an Indicator tab strip, using selected and
 * unselected colours from resources. setListTab must run before setTab, which otherwise does
 * nothing.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Context;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.ebicycle.adapter.AdapterIndicator;
import com.fentarex.niu.widget.indicator15.Indicator;
import com.fentarex.niu.widget.indicator15.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class MyStrokeFootParent {
    private Context context;
    private int selectedTab;//选中的这一天

    public MyStrokeFootParent(Context c, int selected) {
        context = c;
        selectedTab = selected;

    }

    private List<String> tabTitles;//tab标题列表

    public void setListTab() {
        tabTitles = new ArrayList<>();
        // Builds 31 titles, days 1 through 31 on a fixed prefix.
        for (int i = 1; i <= 31; i++) {

            tabTitles.add("2018-7-" + i);
        }

    }

    /**
     * Each call creates a new AdapterIndicator and replaces the transition and selection listeners
     * on the given indicator.
     */
    public void setTab(Indicator indicator, Indicator.OnItemSelectedListener selected) {
        if (tabTitles != null) {
            indicator.setAdapter(new AdapterIndicator(context, tabTitles, selectedTab));
            float scaleNormal = 1.2f;
            float textSizeNormal = 16.0f * scaleNormal;
            int colorSelect = context.getResources().getColor(R.color.tab_select_color);
            int colorUnSelect = context.getResources().getColor(R.color.tab_unselect_color);
            indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(colorSelect, colorUnSelect));
            // The strip opens on fixed index 2, while selectedTab is passed only to the adapter.
            indicator.setCurrentItem(2);
            indicator.setOnItemSelectListener(selected);
        }


    }
}
