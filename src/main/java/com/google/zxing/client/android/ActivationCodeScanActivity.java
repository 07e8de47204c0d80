package com.google.zxing.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.InputActivationInsuranceActivity;

/**
 * 激活保险卡：扫描保险卡上的二维码，或手动输入激活码（InputActivationInsuranceActivity，其"扫码"区域返回本页）.
 * 这里没有相机取景，只提供手动输入的入口.
 */
public class ActivationCodeScanActivity extends CommonActivity {

    public ActivationCodeScanActivity() {
        super(ActivationCodeScanActivity.class.getSimpleName(), R.string.activation_insurance_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_code_scan_activity);
        setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);

        findViewById(R.id.btn_input_activation_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivationCodeScanActivity.this, InputActivationInsuranceActivity.class);
                startActivity(intent);
            }
        });
    }
}
