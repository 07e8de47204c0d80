package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the service offers of the server; paying through Alipay or WeChat Pay, which answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void theChosenOfferIsPaidAndTheUnpaidAnswerShows() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.state.setDeviceField("d1", "expire", DeviceUser.now() + 5 * 86400);
        user.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("udid", "d1");
        RechargeActivity offers = Robolectric.buildActivity(RechargeActivity.class, open).setup().get();
        GridView grid = (GridView) offers.findViewById(R.id.recharge_gvDate);
        TestApp.runUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);

        grid.performItemClick(grid.getChildAt(3), 3, 3); // 12 months
        offers.findViewById(R.id.recharge_btnEnter).performClick();
        PaymentActivity payment = TestScreens.follow(PaymentActivity.class);
        assertEquals(4, payment.getIntent().getIntExtra("pid", 0));
        assertEquals(100f, payment.getIntent().getFloatExtra("amount", 0), 0.001);

        payment.findViewById(R.id.payment_layoutZhifubao).performClick();
        TestApp.runUntil(() -> payment.getString(R.string.device_payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DeviceUser.now() + 5 * 86400, user.state.device("d1").get("expire").getAsInt(), 5);

        WXApiImpl.setWXAppInstalled(true);
        ShadowToast.reset();
        payment.findViewById(R.id.payment_layoutWeixin).performClick();
        DeviceUser.awaitStarted();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertFalse(payment.getString(R.string.care_wx_payment_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
