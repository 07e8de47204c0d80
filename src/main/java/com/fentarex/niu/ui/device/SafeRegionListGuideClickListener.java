/*
 * Removes the new-user guide mask when clicked and saves a flag in SharedPreferences that the
 * add-safe-region guide has been shown; maskLayer and preferences must be set before any click.
 */
package com.fentarex.niu.ui.device;

import android.content.SharedPreferences;
import android.view.View;

import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.ui.common.MaskLayer;

class SafeRegionListGuideClickListener implements View.OnClickListener
{
    MaskLayer maskLayer;
    SharedPreferences preferences;

    @Override
    public void onClick(View v)
    {
        maskLayer.removeLayer();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_add_safe_region"), true);
        editor.apply();
    }
}
