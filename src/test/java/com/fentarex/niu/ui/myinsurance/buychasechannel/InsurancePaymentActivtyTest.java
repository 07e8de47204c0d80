/*
 * Covers buying a package for vehicle d19. The steps are picking the first package on the
 * activation screen, the details screen refusing to continue without a chosen car, the payment
 * screen, and the outcomes of Alipay and WeChat Pay. PayTask and WXApiImpl expose static switches
 * (setPaid, setWXAppInstalled) that decide those outcomes. tearDown resets all three, so one
 * test's setting never carries into the next.
 */
package com.fentarex.niu.ui.myinsurance.buychasechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.myinsurance.InputActivationInsuranceActivity;
import com.fentarex.niu.ui.myinsurance.InsuranceUser;
import com.fentarex.niu.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buying a package: its details, the vehicle, payment by Alipay or WeChat Pay through their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InsurancePaymentActivtyTest {
    private InsuranceUser user;

    @Before
    public void setUp() {
        user = InsuranceUser.login("d19", "scooter");
    }

    @After
    public void tearDown() {
        // These are static settings and outlive the test instance, so they are cleared before the
        // server stops.
        PayTask.setPaid(false);
        WXApiImpl.setPaid(false);
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void aPackagePaidWithAlipayReachesPaymentSuccessful() {
        InputActivationInsuranceActivity packages = Robolectric.buildActivity(InputActivationInsuranceActivity.class).setup().get();
        ViewGroup images = packages.findViewById(R.id.online_insurance);
        // The package images are added once the package list arrives, so the test idles until the
        // first one exists.
        TestApp.idleUntil(() -> images.getChildCount() > 0);
        images.getChildAt(0).performClick();
        BuyPackageDetailsActivity pack = InsuranceUser.open(BuyPackageDetailsActivity.class);

        InsuranceUser.click(pack, R.id.tv_buy);
        // Without a chosen car, Buy only shows the choose-car toast; the next assertion shows it
        // starts no screen.
        assertEquals(pack.getString(R.string.insurance_choose_car), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RadioGroup cars = pack.findViewById(R.id.rg_car);
        cars.getChildAt(0).performClick();
        InsuranceUser.click(pack, R.id.tv_buy);
        InsurancePaymentActivty payment = InsuranceUser.open(InsurancePaymentActivty.class);
        // The payment screen shows 99.0 as the amount for the first package.
        assertEquals("99.0", TestScreens.text(payment, R.id.recharge_tvAmount));

        // Set before the tap so the Alipay call reports a successful payment.
        PayTask.setPaid(true);
        InsuranceUser.click(payment, R.id.payment_layoutZhifubao);
        BuyInsurancePaymentSuccessful success = InsuranceUser.open(BuyInsurancePaymentSuccessful.class);
        // get(0) is the order this payment created on the server. Its oid must appear, formatted
        // through insurance_buy_order_id, in the success screen's order id text.
        JsonObject order = user.state.insuranceRecords(user.uid).get(0);
        assertEquals("d19", order.get("udid").getAsString());
        assertEquals(success.getString(R.string.insurance_buy_order_id, order.get("oid").getAsString()),
                TestScreens.text(success, R.id.tv_order_id));
        // The payment-success toast is shown as well as the success screen.
        assertEquals(payment.getString(R.string.device_payment_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidAlipayAndWeixinPayStayOnThePaymentScreen() {
        // Built directly with the extras the package flow passes (udid, money, type, old_money) so
        // both payment methods can be tried on one screen.
        InsurancePaymentActivty payment = Robolectric.buildActivity(InsurancePaymentActivty.class, new Intent()
                .putExtra("udid", "d19").putExtra("money", 99.0).putExtra("type", 11).putExtra("old_money", 199.0)).setup().get();

        // PayTask is unpaid at this point, so Alipay ends in the failure toast and starts nothing.
        InsuranceUser.click(payment, R.id.payment_layoutZhifubao);
        TestApp.idleUntil(() -> payment.getString(R.string.device_payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Reporting WeChat as installed lets the WeChat path reach its answer screen.
        WXApiImpl.setWXAppInstalled(true);
        InsuranceUser.click(payment, R.id.payment_layoutWeixin);
        WXPayEntryActivity answer = InsuranceUser.open(WXPayEntryActivity.class);
        // The answer screen finishes itself and starts nothing further, and the payment screen
        // stays open for another try.
        assertTrue(answer.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(payment.isFinishing());
    }
}
