/*
 * Robolectric tests of QQ and WeChat sign-in for an account with no phone. The stubbed Tencent and
 * WXApiImpl answer the login, and the app then opens ThirdRegisterActivity with a type of "q" or
 * "w". There the user binds a phone by SMS code and reaches Home. A restart followed by
 * WelcomeActivity must then go straight to Home with the stored account. The stubs' static answers
 * are reset after every test so none leak into the next.
 */
package com.fentarex.niu.ui.user;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.AccountRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.WelcomeActivity;
import com.fentarex.niu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat and QQ sign-in; an account with no phone bound completes in ThirdRegisterActivity, and the next start logs in
 * with the stored QQ/WeChat account.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdRegisterActivityTest {
    private StubServer server;
    private StubState state;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
    }

    @After
    public void tearDown() {
        // These stubs hold static state, so it must be cleared here or a later test would see a
        // configured login or an installed WeChat.
        Tencent.setLoginAnswer(null, null, null);
        WXApiImpl.setWXAppInstalled(false);
        WXApiImpl.setAuthCode(null);
        server.stop();
    }

    @Test
    public void qqSignInWithoutAPhoneBindsOneAndLogsIn() {
        // The QQ stub answers the login with this openid, token and the third value as given.
        Tencent.setLoginAnswer("qq-openid-0071", "qq-token-0071", "7776000");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_ib_use_qq);

        Intent complete = nextStarted(ThirdRegisterActivity.class);
        assertEquals("q", complete.getStringExtra("type"));
        // The nickname checked on the screen comes from the third-party account.
        bindPhoneAndLogIn(open(ThirdRegisterActivity.class, complete), "QQ user 0071", "13800000071");

        assertEquals("q", UserMemoryCache.getInstance().getUser().getType());
        assertEquals(state.findByPhone("13800000071").uid, UserMemoryCache.getInstance().getUid());

        // After a restart the welcome screen must start Home without the login screen, using the
        // account stored at sign-in.
        TestApp.restart();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        nextStarted(HomeActivity.class);
    }

    @Test
    public void weixinSignInWithoutAPhoneBindsOneAndLogsIn() {
        WXApiImpl.setWXAppInstalled(true);
        // The auth code the WeChat stub hands back after authorization.
        WXApiImpl.setAuthCode("wx-openid-0072");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_ib_use_weixin);

        // WXEntryActivity must be opened from its intent to take the WeChat response. Only then
        // does ThirdRegisterActivity start.
        open(WXEntryActivity.class, nextStarted(WXEntryActivity.class));
        Intent complete = nextStarted(ThirdRegisterActivity.class);
        assertEquals("w", complete.getStringExtra("type"));
        bindPhoneAndLogIn(open(ThirdRegisterActivity.class, complete), "WeChat user 0072", "13800000072");

        assertEquals("w", UserMemoryCache.getInstance().getUser().getType());
        assertEquals(state.findByPhone("13800000072").uid, UserMemoryCache.getInstance().getUid());

        TestApp.restart();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        nextStarted(HomeActivity.class);
    }

    /**
     * With WeChat reported as not installed, the button shows a tip and starts no activity.
     */
    @Test
    public void withoutWeixinInstalledTheButtonOnlyTells() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_ib_use_weixin);

        assertEquals(login.getString(R.string.wexin_app_install_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The nickname comes from the QQ/WeChat account; the user binds a phone by SMS code and is logged in. */
    private void bindPhoneAndLogIn(ThirdRegisterActivity complete, String nickname, String phone) {
        // Waits for the server to record a code for the phone before typing it in. Binding must
        // end on Home.
        assertEquals(nickname, text(complete, R.id.user_info_add_tvName));
        type(complete, R.id.user_info_add_tvPhone, phone);
        click(complete, R.id.user_info_add_btnSecCodeGet);
        TestApp.idleUntil(() -> AccountRoutes.smsCode(state, phone) != null);
        type(complete, R.id.user_info_add_edtSecCode, AccountRoutes.smsCode(state, phone));
        click(complete, R.id.user_info_add_btnBind);
        nextStarted(HomeActivity.class);
    }
}
