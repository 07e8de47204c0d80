/*
 * Checks that the push token registered at start-up is stored and later uploaded to the server
 * with the SDK and ROM codes. The manufacturer is set on ShadowBuild before the restart so
 * start-up sees it. The test waits for a non-empty registration id, signs in a new user, then
 * waits until the server's settings hold that id.
 */
package com.fentarex.niu.support.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushSdkHelperTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void huaweiTokenIsStoredAtStartAndUploadedAfterLogin() {
        ShadowBuild.setManufacturer("HUAWEI");
        TestApp.restart();
        Context app = RuntimeEnvironment.getApplication();
        TestApp.idleUntil(() -> !PushSdkHelper.getRegId(app).isEmpty());
        String token = PushSdkHelper.getRegId(app);

        StubState state = server.state();
        String uid = state.registerUser("13800000003", UserBizHelper.encryptPassword("secret3"));
        TestLogin.signIn(state, uid);

        // The upload follows sign-in in the background, so the server setting is polled rather
        // than read once.
        TestApp.idleUntil(() -> token.equals(state.setting(uid, "uuid")));
        assertEquals(String.valueOf(PushSdkHelper.SDK_HUAWEI), state.setting(uid, "sdk"));
        assertEquals(String.valueOf(PushSdkHelper.ROM_EMUI), state.setting(uid, "rom"));
    }
}
