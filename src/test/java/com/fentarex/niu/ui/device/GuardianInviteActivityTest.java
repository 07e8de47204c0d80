/*
 * Drives a bound device from its QR screen to a shared guardian invitation. The share button opens
 * GuardianInviteActivity, and the WeChat option on that screen hands off to WXEntryActivity, whose
 * answer must produce the invite success toast. WeChat is marked installed for the test and
 * uninstalled afterwards.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device's QR screen shares a guardian invitation through WeChat. */
@RunWith(RobolectricTestRunner.class)
public class GuardianInviteActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
        // setWXAppInstalled is called on the class, so the setting outlives this test unless
        // tearDown turns it off again.
        WXApiImpl.setWXAppInstalled(true);
    }

    @After
    public void tearDown() {
        WXApiImpl.setWXAppInstalled(false);
        user.stop();
    }

    @Test
    public void anInvitationIsSharedThroughWeixin() {
        // The device is bound with a time 60 before DeviceUser.now(), so it exists on the server
        // before login.
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceQRCodeActivity.class).putExtra("udid", "d1");
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers exist before the click.
        DeviceQRCodeActivity qr = Robolectric.buildActivity(DeviceQRCodeActivity.class, open).setup().get();
        qr.findViewById(R.id.device_qrcode_btnShare).performClick();
        GuardianInviteActivity invite = TestScreens.follow(GuardianInviteActivity.class);

        invite.findViewById(R.id.guardian_invite_weixin).performClick();
        // The WeChat hand-off is asynchronous, so the test waits for the start before it follows
        // WXEntryActivity.
        DeviceUser.awaitStarted();
        TestScreens.follow(WXEntryActivity.class);
        // The toast is read only after WXEntryActivity has been followed, because it comes from
        // the answer that screen handles.
        assertEquals(invite.getString(R.string.device_guardian_invite_success), ShadowToast.getTextOfLatestToast());
    }
}
