/*
 * Shown after a successful purchase payment. It reads the order id from InsuranceDateInfo.getOld
 * and shows it on one line. "Finish" and the back key both run finishFlow. finishFlow calls
 * AppContext exit, calls BuyInsuranceData.clearInstance and finishes this screen.
 */
package com.fentarex.niu.ui.myinsurance.buychasechannel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.BuyInsuranceData;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 保险购买支付成功：显示订单号（支付前缓存在 InsuranceDateInfo），"完成"与返回键结束购买流程.
 */
public class BuyInsurancePaymentSuccessful extends CommonActivity {

    public BuyInsurancePaymentSuccessful() {
        super(BuyInsurancePaymentSuccessful.class.getSimpleName(), R.string.insurance_buy_success_title, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_buy_success_activity);
        setSlideFinishEnable(false);

        TextView orderText = (TextView) findViewById(R.id.tv_order_id);
        String orderId = InsuranceDateInfo.getInstance().getOld();
        // A null or empty id hides the line, so no label appears with a blank order number.
        if (TextUtils.isEmpty(orderId)) {
            orderText.setVisibility(View.GONE);
        } else {
            orderText.setText(getString(R.string.insurance_buy_order_id, orderId));
        }
        findViewById(R.id.tv_insurance_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFlow();
            }
        });
    }

    private void finishFlow() {
        AppContext.getInstance().exit();
        // Only the purchase data singleton is cleared here. InsuranceDateInfo, which supplied the
        // order id, is left as it is.
        BuyInsuranceData.clearInstance();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and ends the whole purchase flow rather than just
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishFlow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
