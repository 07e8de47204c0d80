/*
 * Receives Weixin payment results: each intent goes to the shared handle from MyWXAPI, which calls
 * onResp here. A successful payment shows a toast and then branches on the extData string returned
 * with it. The insurance marker opens the payment-success screen and first hides an insurance
 * dialog when InsurancePaymentActivty.IS_ACTIVITY_TYPE is 20 or more. Any other non-empty value is
 * treated as a device udid and reported to the server, so the device's new expire value can be
 * stored. The activity finishes after every payment response.
 */
package com.fentarex.niu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.ExpireResponse;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.myinsurance.buychasechannel.BuyInsurancePaymentSuccessful;
import com.fentarex.niu.ui.myinsurance.buychasechannel.InsurancePaymentActivty;
import com.fentarex.niu.util.DataFormat;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends CommonActivity implements IWXAPIEventHandler {
    public static final String TAG = WXPayEntryActivity.class.getSimpleName();

    public WXPayEntryActivity() {
        super(TAG, Integer.valueOf(R.string.user_wxentry_title), true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.user_wxentry_activity);

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");

        super.onNewIntent(intent);

        // Replaces the stored intent so getIntent reflects the latest callback.
        setIntent(intent);

        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // Dispatches the callback to onReq or onResp; this relies on MyWXAPI.init having set up
        // the shared handle.
        MyWXAPI.getWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.debug(TAG, "onReq");

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(TAG, "onResp");

        // Only payment responses are handled and close the activity; other response types leave it
        // open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handlePayResult((PayResp) resp);

            finish();
        }
    }

    private void handlePayResult(PayResp payResp) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "payResp,errCode = " + payResp.errCode + ",errStr = " + payResp.errStr + ",prepayId ="
                    + payResp.prepayId + ",returnKey = " + payResp.returnKey);
        }

        // Zero means success; any other code shows nothing and just falls through to finish.
        if (payResp.errCode == 0) {
            ToastCompat.makeText(getApplicationContext(), getString(R.string.care_wx_payment_success), Toast.LENGTH_LONG)
                    .show();
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "payResp = " + payResp);
            }
            String extData = payResp.extData;
            // An empty extData ends handling after the toast, with no screen change and no server
            // call.
            if (!TextUtils.isEmpty(extData)) {
                // insurance
                if (extData.equals("insurance_buy_call_back")){
                    if (InsurancePaymentActivty.IS_ACTIVITY_TYPE>=20){
                        BroadcastManager.getInstance().sendGoneInsuranceDialog();
                    }
                    Intent intentSuccess=new Intent();
                    intentSuccess.setClass(this, BuyInsurancePaymentSuccessful.class);
                    startActivity(intentSuccess);
                }else {
                    sendPaymentNotify(extData);
                }
            }
        }
    }

    /**
     * Does nothing when no user is cached, since uid and token both come from the cache.
     */
    private void sendPaymentNotify(final String udid) {
        UserMemoryCache ums = UserMemoryCache.getInstance();

        if (ums != null && ums.getUser() != null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "微信支付成功后发送通知，更新设备使用期限");
            }

            Map<String, String> vars = new HashMap<String, String>();
            vars.put("uid", ums.getUid());
            vars.put("udid", udid);
            vars.put("token", ums.getToken());

            // The vars map fills the {udid}, {uid} and {token} placeholders of this URL.
            newRequestTemplate().getForObject("https://api.app.example/pay/life?udid={udid}&uid={uid}&token={token}",
                    ExpireResponse.class, new DefaultHttpListener(
                    this) {
                @Override
                protected void onResponseNormal(Object responseEntity) {
                    ExpireResponse respone = (ExpireResponse) responseEntity;

                    handleExpireResponse(respone);
                }

                protected void handleExpireResponse(ExpireResponse respone) {
                    DeviceManager dm = new DeviceManager();

                    // Saves the server's expire value against the same udid that was sent; the log
                    // shows it converted to a date.
                    dm.updateExpire(udid, respone.getExpire());
                    Logger.debug(WXPayEntryActivity.TAG, "使用期限更新为：" + DataFormat.toDate(respone.getExpire()));
                }
            }, vars);
        }
    }
}
