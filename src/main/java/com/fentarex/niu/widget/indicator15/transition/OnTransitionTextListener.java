/*
 * Sets a TextView tab's text colour from its selection percent, snapping to one of two colours
 * rather than blending between them.
 */
package com.fentarex.niu.widget.indicator15.transition;

import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.widget.indicator15.Indicator;

/**
 * Colours a text tab between its unselected and selected colour.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

    private int selectColor;
    private int unSelectColor;

    /**
     * Returns itself so it can be chained into setOnTransitionListener; both colours are 0 until
     * this is called.
     */
    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /**
     * Any view that is not a TextView makes the cast throw; the cut-off is inclusive, so 0.5 gives
     * selectColor and 0.4 gives unSelectColor.
     */
    @Override
    public void onTransition(View view, int position, float selectPercent) {
        ((TextView) view).setTextColor(selectPercent >= 0.5f ? selectColor : unSelectColor);
    }
}
