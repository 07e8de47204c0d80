/*
 * Shows the activation-code insurance being filled in, read from the shared InsuranceDateInfo
 * singleton, and hosts the two form steps in one container. The car-info fragment comes first.
 * When it calls performNext with STEP_CAR_MESSAGE_DONE, it is replaced by the policyholder
 * fragment on the back stack, so back returns to the car step. The activity registers itself with
 * AppContext, as the other flow screens do.
 */
package com.fentarex.niu.ui.myinsurance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.CurrentInsuranceAdapter;
import com.fentarex.niu.ui.myinsurance.fragment.InsuranceCarMessageFragment;
import com.fentarex.niu.ui.myinsurance.fragment.InsuranceMainMessageFragment;

/**
 * 填写投保信息：上方显示激活码保险（险种、激活码、时长、车辆），下方依次为
 * 车辆信息（InsuranceCarMessageFragment）与投保人信息（InsuranceMainMessageFragment）两步.
 */
public class InsuranceDetailsReadActivity extends CommonActivity implements InsuranceCarMessageFragment.NextCallBack {

    private static final String TAG = InsuranceDetailsReadActivity.class.getSimpleName();

    /** 车辆信息填写完成，进入投保人信息. */
    public static final int STEP_CAR_MESSAGE_DONE = 1;
    /** 投保人信息校验通过. */
    public static final int STEP_MAIN_MESSAGE_DONE = 101;

    public InsuranceDetailsReadActivity() {
        super(TAG, R.string.insurance_details_read_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_details_read_activity);
        // Swipe-to-finish is off, so the form closes only through back or the flow itself.
        setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);

        bindInsurance();
        // The first step is added only on first creation. After recreation the fragment manager
        // restores whichever step was showing, and adding again would put a second car fragment in
        // the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_insurance_step, new InsuranceCarMessageFragment())
                    .commit();
        }
    }

    private void bindInsurance() {
        InsuranceDateInfo info = InsuranceDateInfo.getInstance();
        TextView speciesText = (TextView) findViewById(R.id.tv_insurance_species);
        TextView codeText = (TextView) findViewById(R.id.tv_insurance_code);
        TextView timeText = (TextView) findViewById(R.id.tv_time);
        TextView carText = (TextView) findViewById(R.id.tv_current_car);

        // Uses the same code-to-name mapping as the insurance list, so an unknown species code is
        // shown unchanged.
        speciesText.setText(CurrentInsuranceAdapter.speciesName(this, info.getInsuranceSpecies()));
        codeText.setText(info.getActivationCode());
        timeText.setText(getString(R.string.insurance_months, info.getInsurance_time()));
        carText.setText(DeviceHelper.formatName(info.getCheckedDevice()));
    }

    @Override
    public void performNext(int fragmentPosition) {
        // Only step 1 moves to another fragment. STEP_MAIN_MESSAGE_DONE and any other value do
        // nothing here.
        if (fragmentPosition == STEP_CAR_MESSAGE_DONE) {
            Fragment mainMessage = new InsuranceMainMessageFragment();
            // replace plus addToBackStack makes back pop to the car fragment instead of closing
            // the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_insurance_step, mainMessage)
                    .addToBackStack(null)
                    .commit();
        }
        // STEP_MAIN_MESSAGE_DONE: 投保人信息已校验，InsuranceMainMessageFragment 查询订单后自行打开确认页
    }
}
