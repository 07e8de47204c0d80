/*
 * Click handler for a guide overlay: a tap removes the mask layer and records in SharedPreferences
 * that the third-party-login bind-phone guide has been seen. Both maskLayer and preferences must
 * be set before the first click.
 */
package com.fentarex.niu.ui.user;

import android.content.SharedPreferences;
import android.view.View;

import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.ui.common.MaskLayer;

/** 点击事件，点击后套件的消失，同时进行相关的保存 */
class NewerGuideClickListener implements View.OnClickListener {
    MaskLayer maskLayer;
    SharedPreferences preferences;

    @Override
    public void onClick(View v) {
        // 去掉蒙板
        maskLayer.removeLayer();

        // 保存跟新手指引
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SharedPreferencesConst.getNewerGuideKey(
                "newer_guide_third_login_bind_phone"), true);
        editor.apply();
    }
}
