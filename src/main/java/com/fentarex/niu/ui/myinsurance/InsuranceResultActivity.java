/*
 * Final page of the fill-in flow, naming the insured vehicle taken from InsuranceDateInfo. Both
 * buttons and the back key run finishFlow. finishFlow calls AppContext exit, calls
 * InsuranceDateInfo.cleanInstance and finishes this screen. "View insurance" then starts the order
 * list from here.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;

/**
 * 投保结果：投保已提交。"查看保险"打开我的保险订单，"完成"与返回键结束整个投保流程.
 */
public class InsuranceResultActivity extends CommonActivity implements View.OnClickListener {

    public InsuranceResultActivity() {
        super(InsuranceResultActivity.class.getSimpleName(), R.string.insurance_result_title, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_result_activity);
        setSlideFinishEnable(false);

        InsuranceDateInfo info = InsuranceDateInfo.getInstance();
        TextView resultText = (TextView) findViewById(R.id.tv_result);
        resultText.setText(getString(R.string.insurance_result_text, DeviceHelper.formatName(info.getCheckedDevice())));
        findViewById(R.id.tv_look_up_insurance).setOnClickListener(this);
        findViewById(R.id.tv_insurance_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_up_insurance:
                // The flow is ended first, then the order list is started. finish only marks this
                // activity to close, so the startActivity call that follows still launches.
                finishFlow();
                Intent intent = new Intent();
                intent.setClass(this, MyInsuranceOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_insurance_next:
                finishFlow();
                break;
        }
    }

    private void finishFlow() {
        AppContext.getInstance().exit();
        InsuranceDateInfo.cleanInstance();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default single-screen finish does not run and
        // the whole flow is ended instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishFlow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
