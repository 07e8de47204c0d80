/*
 * Validates an insurance activation code read by the scanner. The digits of the scanned text are
 * checked with the server. A usable code fills the shared InsuranceDateInfo and opens
 * PackageDetailsActivity. Expired, used or any other result shows a short toast, and the scanner
 * stays open. Typing the code instead opens InputActivationInsuranceActivity, whose result
 * constants choose the branch here.
 */
package com.google.zxing.client.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.ActivationInsuranceResponse2;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.myinsurance.InputActivationInsuranceActivity;
import com.fentarex.niu.ui.myinsurance.PackageDetailsActivity;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.HashMap;

/**
 * 激活保险卡：扫描保险卡上的二维码（激活码）并校验，可用时进入套餐详情（PackageDetailsActivity）；
 * "手动输入"打开 InputActivationInsuranceActivity（其"扫码"区域返回本页）.
 */
public class ActivationCodeScanActivity extends ScanActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().addActivity(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.activation_insurance_title;
    }

    @Override
    protected void onScanResult(String text) {
        // 与手动输入相同：只取数字
        final String code = text.replaceAll("[^0-9]", "");
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: a scan of "No.12-34" sends code=1234; a scan with no digits sends an empty
        // code.
        params.put("code", code);
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        newRequestTemplate().getForObject("https://api.app.example/insurance/checkactivecode?code={code}&uid={uid}&token={token}",
                ActivationInsuranceResponse2.class, new DefaultHttpListener(this) {
                    @Override
                    protected void onResponseNormal(Object returnObj) {
                        handleActivationResponse((ActivationInsuranceResponse2) returnObj);
                    }

                    protected void handleActivationResponse(ActivationInsuranceResponse2 response) {
                        switch (response.getResult()) {
                            // Usable code. The insurance time is read from the first package, so
                            // the detail list must not be empty in this case.
                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_14:
                                InsuranceDateInfo info = InsuranceDateInfo.getInstance();
                                info.setInsuranceSpecies(response.getInfo().getType());
                                info.setInsuranceList(response.getInfo().getDetail());
                                info.setActivationCode(code);
                                info.setInsurance_time(response.getInfo().getDetail().get(0).getTime_length());
                                startActivity(new Intent(ActivationCodeScanActivity.this, PackageDetailsActivity.class));
                                break;
                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_12:
                                showResult(R.string.overdue_code);
                                break;
                            case InputActivationInsuranceActivity.INSURANCE_CODE_RESULT_13:
                                showResult(R.string.use_code);
                                break;
                            // Any result other than the three named ones is shown as invalid.
                            default:
                                showResult(R.string.invalid_code);
                                break;
                        }
                    }
                }, params);
    }

    private void showResult(int resId) {
        ToastCompat.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onInputClick() {
        startActivity(new Intent(this, InputActivationInsuranceActivity.class));
    }
}
