// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): pays an order string the app's server signed. There is
// no Alipay on this machine: pay() answers at once, in the SDK's form "resultStatus={..};memo={..};result={..}",
// with resultStatus 6001 (the user left without paying) unless a test's own call setPaid(true) made it 9000 (paid),
// whose result is the order string given.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paid = false;

    /**
     * The activity is ignored here, whereas the Alipay SDK uses it to open its payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** Whether the user completes the Alipay payment (false unless set). */
    public static void setPaid(boolean completed) {
        paid = completed;
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={Payment cancelled};result={}";
    }
}
