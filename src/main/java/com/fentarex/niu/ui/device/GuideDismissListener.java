/*
 * Closes the guide mask on tap and stores true under the device-setting guide key, recording that
 * this guide was dismissed. Both fields must be set before a click.
 */
package com.fentarex.niu.ui.device;

import android.content.SharedPreferences;
import android.view.View;

import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.ui.common.MaskLayer;

class GuideDismissListener implements View.OnClickListener {
	MaskLayer layer;
	SharedPreferences preferences;

	@Override
	public void onClick(View view) {
		this.layer.removeLayer();

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_device_setting"),
				true);
		editor.apply();
	}
}
