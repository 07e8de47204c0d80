/*
 * Confirmation screen shown after an insurance activation. It lists the packages held in
 * InsuranceDateInfo and marks the cached user session as a VIP tied to the activated car's udid.
 * The back button and the hardware back key both call AppContext.exit() rather than just closing
 * this screen. The activation button opens the insurance details reading screen.
 */
package com.fentarex.niu.ui.myinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.ChaoNiuBaoTestBean;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.InsuranceAdapter.PackageDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

public class InsuranceActivationSuccessActivity extends CommonActivity implements View.OnClickListener {
    private ImageView backButton;
    private ListView insuranceTable;
    private TextView activationButton;
    private LinearLayout textContent;

    public InsuranceActivationSuccessActivity() {
        super("InsuranceActivationSucc", R.string.activation_success_insurance_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_success_activity);

        setSlideFinishEnable(false);
        AppContext.getInstance().addActivity(this);

        initViews();
    }

    /**
     * The session is updated here, before the table is built, so any later screen reading
     * UserMemoryCache already sees vip = 1 and the insured udid.
     */
    private void initViews() {
        UserSession mSession = UserMemoryCache.getInstance().getUser();
        backButton = (ImageView) findViewById(R.id.device_setting_ivBack);
        backButton.setOnClickListener(this);
        textContent = (LinearLayout) findViewById(R.id.ll_text_content);
        // The extra text block is shown only when the session's new_vip is still "0", which is its
        // state before this update. With no session, neither the visibility nor the session is
        // changed.
        if (mSession != null) {
            if (mSession.getNew_vip().equals("0"))
                  textContent.setVisibility(View.VISIBLE);
            else
                  textContent.setVisibility(View.GONE);
                // The if/else above covers only the visibility calls, so these three updates run
                // for every non-null session.
                mSession.setNew_vip("1");
                mSession.setInsure_udid(InsuranceDateInfo.getInstance().getCarUdid());
                mSession.setVip(1);
        }

        activationButton = (TextView) findViewById(R.id.btn_activation_insurance);
        activationButton.setOnClickListener(this);

        insuranceTable = (ListView) findViewById(R.id.lv_insurance_table);

        chaoNiuBaoList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            chaoNiuBaoList.add(new ChaoNiuBaoTestBean());
        }

        // The table shows InsuranceDateInfo's insurance list, which the input screen filled when
        // the code was accepted.
        insuranceTable.setAdapter(new PackageDetailsAdapter(this, InsuranceDateInfo.getInstance().getInsuranceList(), true));
    }

    List<ChaoNiuBaoTestBean> chaoNiuBaoList;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_setting_ivBack:
                // Exits through AppContext, which acts on the activities registered with it,
                // including this one.
                AppContext.getInstance().exit();
                break;
            case R.id.btn_activation_insurance:
                Intent mIntent = new Intent();
                mIntent.setClass(InsuranceActivationSuccessActivity.this, InsuranceDetailsReadActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * The back key is consumed by exiting through AppContext. Returning false for it means the
     * default back handling in super is never run, while all other keys are passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppContext.getInstance().exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }

    }
}
