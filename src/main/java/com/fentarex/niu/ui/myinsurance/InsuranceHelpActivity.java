/*
 * Shows a fixed help layout with a back-enabled title and swipe-to-finish turned off; it has no
 * logic of its own.
 */
package com.fentarex.niu.ui.myinsurance;

import android.os.Bundle;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 帮助：车架号、电机号等车辆信息在哪里找.
 */
public class InsuranceHelpActivity extends CommonActivity {

    public InsuranceHelpActivity() {
        super(InsuranceHelpActivity.class.getSimpleName(), R.string.insurance_help_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_help_activity);
        setSlideFinishEnable(false);
    }
}
