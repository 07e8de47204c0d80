/*
 * Shows the moto ECU layout, with R.string.moto_eco_title passed to CommonActivity as the screen's
 * title.
 */
package com.fentarex.niu.ui.vehicle;

import android.os.Bundle;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

public class MotoECUActivity extends CommonActivity {
    public MotoECUActivity() {
        super("MotoECUActivity", R.string.moto_eco_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moto_ecu_activity);
    }
}
