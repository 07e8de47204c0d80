/*
 * Handles an insurance-status reply for the settings screen: an exist value of 1 fills the
 * insurance text, while null or any other value clears it. The activity field must be set before
 * the reply arrives.
 */
package com.fentarex.niu.ui.device;

import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.InsuranceFreeResponse;

class InsuranceStatusListener extends DefaultHttpListener {
	DeviceSettingActivity activity;

	@Override
	protected void onResponseNormal(Object response) {
		this.showInsuranceStatus((InsuranceFreeResponse) response);
	}
	
	protected void showInsuranceStatus(InsuranceFreeResponse response) {
		TextView view = (TextView) this.activity.findViewById(R.id.device_setting_tvInsurance);
		Integer exist = response.getExist();
		if (exist != null && exist.intValue() == 1) {
			view.setText(R.string.device_setting_insurance_get);
		} else {
			view.setText("");
		}
	}
}
