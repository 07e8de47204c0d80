/*
 * Follows the recharge path from Home's settings through the device list to the offers grid, and
 * pays for the fourth offer. The fake server holds a device that expires in five days and a named
 * service package, and the chosen offer decides the pid and amount handed to PaymentActivity. Both
 * payment answers are unpaid. The test therefore checks the failure toast after the
 * payment_layoutZhifubao option, checks that expire did not move, and checks that the WeChat Pay
 * success toast never appears.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.setting.RechargeListActivity;
import com.fentarex.niu.ui.setting.SettingActivity;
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

/** From Home's settings: the service package and the offers, each with its unit; paying through Alipay or WeChat Pay, which answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        // WeChat is switched on partway through the test, so the static setting is turned off here
        // for the tests that follow.
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void theChosenOfferIsPaidAndTheUnpaidAnswerShows() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        // 5 * 86400 puts expire five days of seconds past now; this value must still hold after
        // the unpaid answers.
        user.state.setDeviceField("d1", "expire", DeviceUser.now() + 5 * 86400);
        // The package name seeded here is the one the offers header must show.
        user.state.setServicePackage(2, "Tracker care");
        user.login();
        HomeActivity home = TestScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        TestScreens.tapEntry(home, R.string.home_entry_settings);
        TestScreens.click(TestScreens.follow(SettingActivity.class), R.id.setting_recharge);
        ListView devices = (ListView) TestScreens.follow(RechargeListActivity.class).findViewById(R.id.setting_recharge_list);
        // Row 0 is d1, the only bound device, so clicking it opens that device's offers.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        RechargeActivity offers = TestScreens.follow(RechargeActivity.class);
        GridView grid = (GridView) offers.findViewById(R.id.recharge_gvDate);
        // Offers load asynchronously; waiting for four children ensures that getChildAt(3) below
        // exists.
        TestApp.runUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        assertEquals("Package: Tracker care", TestScreens.text(offers, R.id.recharge_tvType));
        TextView unit = (TextView) grid.getChildAt(3).findViewById(R.id.tv_month);
        assertTrue(unit.isShown());
        // The number and the tv_month unit are separate views, so joined with a space they must
        // read exactly 12 month(s), and the unit must be visible.
        assertEquals("12 month(s)", ((TextView) grid.getChildAt(3).findViewById(R.id.device_gridview_tvType)).getText() + " " + unit.getText());

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        TestScreens.click(offers, R.id.recharge_btnEnter);
        PaymentActivity payment = TestScreens.follow(PaymentActivity.class);
        // The fourth offer must pass pid 4 and amount 100 to the payment screen as intent extras;
        // the float is compared with a 0.001 tolerance.
        assertEquals(4, payment.getIntent().getIntExtra("pid", 0));
        assertEquals(100f, payment.getIntent().getFloatExtra("amount", 0), 0.001);

        TestScreens.click(payment, R.id.payment_layoutZhifubao);
        // The unpaid answer arrives asynchronously, so the loop waits until device_payment_failure
        // is the latest toast.
        TestApp.runUntil(() -> payment.getString(R.string.device_payment_failure).equals(ShadowToast.getTextOfLatestToast()));
        // The tolerance of 5 covers the clock moving between the two now() calls; an unchanged
        // expire means the failed payment extended nothing.
        assertEquals(DeviceUser.now() + 5 * 86400, user.state.device("d1").get("expire").getAsInt(), 5);

        // WeChat is enabled only now, so the earlier payment could not take the WeChat path.
        WXApiImpl.setWXAppInstalled(true);
        // Clearing the toasts means the final check sees only toasts from the WeChat path, not the
        // earlier failure toast.
        ShadowToast.reset();
        TestScreens.click(payment, R.id.payment_layoutWeixin);
        DeviceUser.awaitStarted();
        // getNextStartedActivity consumes the started intent, which must target
        // WXPayEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXPayEntryActivity with that intent delivers the WeChat Pay answer to the app.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        // The answer is unpaid, so care_wx_payment_success must not be the latest toast.
        assertFalse(payment.getString(R.string.care_wx_payment_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
