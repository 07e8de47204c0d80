/*
 * Screen whose only action is a button that opens the activation-code input screen. The superclass
 * constructor receives the tag, the title string resource and a true flag. onCreate inflates the
 * layout, turns off slide-to-finish and then wires the button. Each tap starts
 * InputActivationInsuranceActivity with an explicit intent that carries no extras.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 类描述:激活保险.
 */

public class ActivationInsuranceActivity extends CommonActivity {
    private static final String TAG = ActivationInsuranceActivity.class.getSimpleName();

    private Button activationCodeButton;

    public ActivationInsuranceActivity() {
        super(TAG, R.string.activation_insurance_title, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_activation_activity);
        setSlideFinishEnable(false);

        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // This lookup must run after setContentView in onCreate; before that findViewById returns
        // null and setting the listener would throw.
        activationCodeButton = (Button) findViewById(R.id.btn_input_activation_code);
        activationCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivationInsuranceActivity.this, InputActivationInsuranceActivity.class);
                startActivity(intent);
            }
        });
    }
}
