/*
 * Lets the user pay for an insurance order with Alipay or WeChat Pay. loadIntentData reads the
 * device id, amount and order type from the launching intent and attaches click handling to the
 * two payment rows. Each choice builds the same query parameters with its own mode, asks the
 * server to create an order, and passes the returned data to the matching SDK, first storing any
 * returned order id in InsuranceDateInfo. The Alipay result comes back through paymentHandler, and
 * handlePayResult sorts it into success, pending or failure. This activity receives no WeChat
 * result; that request only carries INSURANCE_BUY_CALL_BACK in its extData.
 */
package com.fentarex.niu.ui.myinsurance.buychasechannel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.AlipayData;
import com.fentarex.niu.entity.AlipayResult;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.entity.RechargeInfo;
import com.fentarex.niu.entity.WeixinPayData;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.toastcompat.ToastCompat;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.util.HashMap;

/**
 * 保险购买支付页面<br>
 */
public class InsurancePaymentActivty extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "InsurancePaymentActivty";

    private String udid;
    /**
     * Shown on screen by plain string concatenation, so an extra of 99 is displayed as "99.0".
     */
    private double money;
    /**
     * Sent as the order's type parameter and copied into the static IS_ACTIVITY_TYPE.
     */
    private int payType;
    private double oldMoney;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can update the UI; what 1 carries Alipay's raw result string, and any other value is
     * ignored.
     */
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    handlePayResult(payResult);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Static, so it is shared by every instance and keeps its value after the activity finishes;
     * it is set in loadIntentData and read in handlePayResult, where a value of 20 or more
     * triggers the dialog-hiding broadcast.
     */
    public static int IS_ACTIVITY_TYPE = 0;
    /**
     * Set as the WeChat request's extData so that whatever receives the WeChat response can tell
     * it came from an insurance purchase.
     */
    public static final String INSURANCE_BUY_CALL_BACK = "insurance_buy_call_back";

    public InsurancePaymentActivty() {
        super(TAG, R.string.device_recharge_payment_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_recharge_payment_activity);
        loadIntentData();
    }

    private void loadIntentData() {
        // Registers this page in AppContext's activity list.
        AppContext.getInstance().addActivity(this);

        Intent intent = getIntent();

        udid = intent.getStringExtra("udid");
        // Missing extras default to 0, so a launch without "money" shows "0.0" and sends type "0".
        money = intent.getDoubleExtra("money", 0);
        payType = intent.getIntExtra("type", 0);
        oldMoney = intent.getDoubleExtra("old_money", 0);
        IS_ACTIVITY_TYPE = payType;
        // Only these two rows get the listener; any other id reaching onClick is just logged.
        int[] amountLayoutIds = {R.id.payment_layoutZhifubao, R.id.payment_layoutWeixin};
        for (int id : amountLayoutIds) {
            findViewById(id).setOnClickListener(this);
        }
        TextView textView = (TextView) findViewById(R.id.recharge_tvAmount);
        textView.setText(money + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_layoutWeixin: {
                Logger.verbose(TAG, "onClick at weixin ");
                payWithWeixin();
                break;
            }
            case R.id.payment_layoutZhifubao: {
                Logger.verbose(TAG, "onClick at zhifubao ");
                payWithAlipay();
                break;
            }
            default:
                Logger.warn(TAG, "Unknown: " + view.getId());
        }
    }

    /**
     * 支付购买保险
     */
    private void payWithAlipay() {
        HashMap<String, String> mapParams = buildOrderParams(String.valueOf(RechargeInfo.PAY_MODE_ZHIFUBAO));
        // buildOrderParams always returns a new map, so this branch is always taken.
        if (mapParams != null) {
            String url = "https://api.service.example/insurance/orderCreate?mode={mode}&type={type}&udid={udid}&uid={uid}&token={token}";
            this.newRequestTemplate().getForObject(url, AlipayData.class, new DefaultHttpListener(this) {
                @Override
                protected void onResponseNormal(Object response) {
                    handleAlipayData((AlipayData) response);
                }

                protected void handleAlipayData(final AlipayData data) {

                    final String args = data.getArgs();

                    // PayTask.pay waits until the Alipay flow finishes, so it runs on a separate
                    // thread and hands its result back through paymentHandler instead of touching
                    // views directly.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            //购买旧的保险,缓存订单id
                            if (data.getOid() != null) {
                                InsuranceDateInfo.getInstance().setOld(data.getOid());
                            }
                            PayTask alipay = new PayTask(InsurancePaymentActivty.this);
                            String result = alipay.pay(args);

                            Message msg = new Message();
                            // Must match the handler's only case, 1, or the result would be
                            // dropped.
                            msg.what = 1;
                            msg.obj = result;
                            paymentHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }, mapParams);
        }
    }

    /**
     * 微信支付购买保险
     */
    private void payWithWeixin() {
        HashMap<String, String> mapParams = buildOrderParams(String.valueOf(RechargeInfo.PAY_MODE_WEIXIN));
        if (mapParams != null) {
            String url = "https://api.service.example/insurance/orderCreate?mode={mode}&type={type}&udid={udid}&uid={uid}&token={token}";
            this.newRequestTemplate().getForObject(url, WeixinPayData.class, new DefaultHttpListener(this) {
                @Override
                protected void onResponseNormal(Object response) {
                    handleWeixinPayData((WeixinPayData) response);
                }

                protected void handleWeixinPayData(WeixinPayData data) {
                    // Copies the server-signed order fields into the SDK request unchanged; only
                    // the numeric timestamp is turned into a string.
                    PayReq req = new PayReq();

                    req.appId = data.getAppid();
                    req.partnerId = data.getPartnerid();
                    req.prepayId = data.getPrepayid();
                    req.nonceStr = data.getNoncestr();
                    req.timeStamp = String.valueOf(data.getTimestamp());
                    req.packageValue = data.getPackageValue();
                    req.sign = data.getSign();
                    req.extData = INSURANCE_BUY_CALL_BACK;
                    //购买旧的保险,缓存订单id
                    if (data.getOld() != null) {
                        InsuranceDateInfo.getInstance().setOld(data.getOld());
                    }
                    Logger.debug(TAG, "拉起微信支付");
                    // Only launches WeChat; the request returns here without a payment result.
                    MyWXAPI.getWXAPI().sendReq(req);
                }
            }, mapParams);
        }
    }

    /**
     * All values are strings for URL placeholder substitution; a payType of 21 becomes "21", and a
     * udid missing from the intent is stored as null.
     */
    private HashMap<String, String> buildOrderParams(String mode) {
        UserMemoryCache userCache = UserMemoryCache.getInstance();

        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("mode", mode);
        mapParams.put("type", payType + "");
        mapParams.put("udid", udid);
        mapParams.put("uid", userCache.getUid());
        mapParams.put("token", userCache.getToken());
        return mapParams;
    }

    private void handlePayResult(AlipayResult payResult) {
        Logger.debug(TAG, payResult.getResult());
        String resultStatus = payResult.getResultStatus();

        // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
        if (TextUtils.equals(resultStatus, "9000")) {
            // Order types of 20 or more also broadcast that the insurance dialog should be hidden.
            if (IS_ACTIVITY_TYPE >= 20) {
                //领取之后，这个界面消失
                BroadcastManager.getInstance().sendGoneInsuranceDialog();
            }
            ToastCompat.makeText(this, this.getString(R.string.device_payment_success), Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(InsurancePaymentActivty.this, BuyInsurancePaymentSuccessful.class);
            startActivity(intent);
            // Finishing removes the payment page, so Back from the success screen does not return
            // to it.
            finish();
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                // The pending state only shows a notice and leaves this page open.
                ToastCompat.makeText(this, this.getString(R.string.device_payment_result_confirming), Toast.LENGTH_SHORT).show();

            } else {
                //其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                ToastCompat.makeText(this, this.getString(R.string.device_payment_failure), Toast.LENGTH_SHORT).show();
            }

        }

    }
}
