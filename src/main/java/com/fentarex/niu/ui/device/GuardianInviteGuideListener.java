/*
 * Click handler for the guardian-invite beginner guide. It removes the mask layer and stores true
 * under the invite-guide preference key, so both fields must be set before a click.
 */
package com.fentarex.niu.ui.device;

import android.content.SharedPreferences;
import android.view.View;

import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.ui.common.MaskLayer;

/**邀请监护人的新手引导
 */
class GuardianInviteGuideListener implements View.OnClickListener {
    MaskLayer maskLayer;
    SharedPreferences preferences;
    @Override
    public void onClick(View v) {
        maskLayer.removeLayer();
        
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_invite_guard"), true);
        editor.apply();
    }
    
}
