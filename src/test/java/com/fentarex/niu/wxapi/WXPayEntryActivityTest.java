/*
 * Pays for an insurance package with WeChat Pay under Robolectric and follows WeChat's answer
 * through to the success screen. setUp logs the user in. The test builds the payment screen with
 * the package extras, switches WXApiImpl to installed and paid, taps the WeChat option, and then
 * opens WXPayEntryActivity and BuyInsurancePaymentSuccessful. tearDown sets WXApiImpl's static
 * switches back to false and stops the user, so no paid state reaches the next test.
 */
package com.fentarex.niu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.myinsurance.InsuranceUser;
import com.fentarex.niu.ui.myinsurance.buychasechannel.BuyInsurancePaymentSuccessful;
import com.fentarex.niu.ui.myinsurance.buychasechannel.InsurancePaymentActivty;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An insurance package paid with WeChat Pay: WeChat answers through WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d20", "scooter");
    }

    @After
    public void tearDown() {
        WXApiImpl.setPaid(false);
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void paidWeixinPayReachesPaymentSuccessful() {
        // The "udid" extra is the same "d20" that setUp logged in with.
        InsurancePaymentActivty payment = Robolectric.buildActivity(InsurancePaymentActivty.class, new Intent()
                .putExtra("udid", "d20").putExtra("money", 199.0).putExtra("type", 12).putExtra("old_money", 299.0)).setup().get();
        WXApiImpl.setWXAppInstalled(true);
        WXApiImpl.setPaid(true);
        InsuranceUser.click(payment, R.id.payment_layoutWeixin);

        WXPayEntryActivity answer = InsuranceUser.open(WXPayEntryActivity.class);
        // The answer screen must close itself and leave the success toast behind.
        assertTrue(answer.isFinishing());
        assertEquals(answer.getString(R.string.care_wx_payment_success), ShadowToast.getTextOfLatestToast());
        BuyInsurancePaymentSuccessful success = InsuranceUser.open(BuyInsurancePaymentSuccessful.class);
        // Takes the user's first insurance record, so the test expects this purchase to be the
        // first or only one.
        JsonObject order = user.state.insuranceRecords(user.uid).get(0);
        assertEquals("2", order.get("mode").getAsString());
        assertEquals(success.getString(R.string.insurance_buy_order_id, order.get("oid").getAsString()),
                TestScreens.text(success, R.id.tv_order_id));
    }
}
