/*
 * Tests WeChat sign-in end to end against a stub server. A tap on the login screen, with the
 * WeChat SDK set up as installed and holding an auth code, leads to a started WXEntryActivity,
 * which is built and run until it finishes. A code for an openid bound to an account logs that
 * account in and opens home, with the cache holding the server's uid and token. An unbound openid
 * is sent to the phone-binding screen with the openid and no user cached. The server starts before
 * the app restarts, and tearDown resets the SDK's static settings.
 */
package com.fentarex.niu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.AccountRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.user.LoginActivity;
import com.fentarex.niu.ui.user.ThirdRegisterActivity;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        TestApp.restart();
    }

    @After
    public void tearDown() {
        WXApiImpl.setWXAppInstalled(false);
        WXApiImpl.setAuthCode(null);
        server.stop();
    }

    @Test
    public void weixinCodeLogsInTheBoundAccount() throws Exception {
        StubState state = server.state();
        // Registers a phone account and binds the openid to it, so the code below signs into that
        // uid.
        String uid = state.registerUser("13800000004", "pw");
        bindWeixin("13800000004", "wx-openid-4");

        // The code is the openid followed by .granted, as the unbound test's openid check shows.
        WXEntryActivity entry = signInWithWeixin("wx-openid-4.granted");

        assertEquals(HomeActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, UserMemoryCache.getInstance().getUid());
        assertEquals(state.user(uid).token, UserMemoryCache.getInstance().getToken());
    }

    @Test
    public void unboundWeixinAccountIsSentToBindAPhone() {
        WXEntryActivity entry = signInWithWeixin("wx-openid-5.granted");

        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ThirdRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wx-openid-5", next.getStringExtra("openid"));
        assertNull(UserMemoryCache.getInstance().getUser());
    }

    /* The user taps WeChat on the login screen; WeChat hands its code back through WXEntryActivity. */
    private static WXEntryActivity signInWithWeixin(String code) {
        WXApiImpl.setWXAppInstalled(true);
        WXApiImpl.setAuthCode(code);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_ib_use_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = nextStarted(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Waits until the entry activity finishes; by then it has started its next screen.
        TestApp.idleUntil(entry::isFinishing);
        return entry;
    }

    /* The first started activity of the given class (WeChat answers by starting it). */
    private static Intent nextStarted(Application app, Class<?> type) {
        Intent intent;
        // Drains the started queue in order, dropping intents of other classes and implicit ones
        // with no component; intents consumed before the match are lost to later lookups.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Reached when the queue runs out with no match.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /* Binds the WeChat account to the phone's account through the stand-in's own paths. */
    private void bindWeixin(String phone, String openid) throws Exception {
        get("http://api.service.example/user/register_verify?mobile=" + phone);
        // The verification request must come first, so that a code exists to be read from the
        // server state.
        String code = AccountRoutes.smsCode(server.state(), phone);
        get("http://api.service.example/user/wx_register?mobile=" + phone + "&code=" + code
                + "&openid=" + openid + "&access=a1&expire=7200");
    }

    private static void get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reading the body to the end completes the request; getInputStream throws on an error
        // status, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }
}
