/*
 * Declares the contract for a row of tabs: an IndicatorAdapter supplies the count and a view per
 * position, setCurrentItem picks the selected tab, and two listeners hear about selection changes
 * and restyle tabs as the selection moves.
 */
package com.fentarex.niu.widget.indicator15;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs fed by an adapter, with a selected tab.
 */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setOnTransitionListener(OnTransitionListener listener);

    void setCurrentItem(int item);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnItemSelectedListener {
        /**
         * select is the position now selected and preSelect the one selected before it.
         */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /**
     * Restyles a tab as it becomes (percent 1) or stops being (percent 0) the selected one.
     */
    interface OnTransitionListener {
        void onTransition(View view, int position, float selectPercent);
    }

    abstract class IndicatorAdapter {
        public abstract int getCount();

        /**
         * convertView follows the Android adapter convention of an earlier view offered for reuse.
         */
        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
