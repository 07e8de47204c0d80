/*
 * Static contact screen: the constructor passes the contact title to CommonActivity, and onCreate
 * only logs and inflates setting_contact_activity, with no listeners or data loading.
 */
package com.fentarex.niu.ui.setting;

import android.os.Bundle;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;

/**
 * 联系我们界面
 * 
 */
public class ContactActivity extends CommonActivity {
	private static final String TAG = ContactActivity.class.getSimpleName();

	public ContactActivity() {
		super(TAG, R.string.setting_contact_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact_activity);
	}
}
