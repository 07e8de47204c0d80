/*
 * Robolectric tests of the forgot-password flow against a StubServer. The happy path goes from the
 * login link through SMS verification to PasswordSettingActivity and on to Home, and it checks the
 * stored password and the cached token. The second test checks that an unregistered number and a
 * wrong code are both refused by the server and that no screen opens. The SMS code is read back
 * from the stub's state through AccountRoutes.smsCode, which returns null until the server has
 * issued one.
 */
package com.fentarex.niu.ui.user;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.type;
import static com.fentarex.niu.TestScreens.typeKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.AccountRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: verify the phone by SMS code, set a new password, logged in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {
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
        server.stop();
    }

    @Test
    public void forgotPasswordSetsANewOneAndLogsInWithIt() {
        String uid = state.registerUser("13800000051", UserBizHelper.encryptPassword("secret51"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_forget_pwd);
        // The screen is built from the intent the login screen actually started, so any extras it
        // passes are used.
        PasswordResetActivity reset = open(PasswordResetActivity.class, nextStarted(PasswordResetActivity.class));

        typeKeys(reset, R.id.reset_pwd_tvPhone, "13800000051");
        click(reset, R.id.reset_pwd_btnSecCodeGet);
        // Waits until the server has recorded a code for this number, which shows the request was
        // handled.
        TestApp.idleUntil(() -> AccountRoutes.smsCode(state, "13800000051") != null);
        type(reset, R.id.reset_pwd_edtSecCode, AccountRoutes.smsCode(state, "13800000051"));
        click(reset, R.id.reset_pwd_btnNext);

        PasswordSettingActivity setting = open(PasswordSettingActivity.class, nextStarted(PasswordSettingActivity.class));
        type(setting, R.id.setting_password_edtNew, "newpass51");
        click(setting, R.id.setting_password_btnSave);

        // Saving the new password must lead straight to Home, logged in, without going back
        // through the login screen.
        nextStarted(HomeActivity.class);
        assertTrue(ShadowToast.showedToast(setting.getString(R.string.user_reset_success_tip)));
        // The server's stored password is compared in its encrypted form.
        assertEquals(UserBizHelper.encryptPassword("newpass51"), state.user(uid).password);
        // The cached token must equal the user's current token on the server.
        assertEquals(state.user(uid).token, UserMemoryCache.getInstance().getToken());
    }

    @Test
    public void anUnknownNumberAndAWrongCodeAreRefusedByTheServer() {
        state.registerUser("13800000052", UserBizHelper.encryptPassword("secret52"));
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();

        // 13800000053 is not registered, while 13800000052 is.
        type(reset, R.id.reset_pwd_tvPhone, "13800000053");
        click(reset, R.id.reset_pwd_btnSecCodeGet);
        TestApp.idleUntil(() -> "this phone number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused request the get-code button must stay enabled so the user can try again.
        assertTrue(reset.findViewById(R.id.reset_pwd_btnSecCodeGet).isEnabled());

        type(reset, R.id.reset_pwd_tvPhone, "13800000052");
        click(reset, R.id.reset_pwd_btnSecCodeGet);
        TestApp.idleUntil(() -> AccountRoutes.smsCode(state, "13800000052") != null);
        // Picks whichever of the two six-digit values differs from the real code, so the code is
        // always wrong.
        String wrong = AccountRoutes.smsCode(state, "13800000052").equals("000000") ? "111111" : "000000";
        type(reset, R.id.reset_pwd_edtSecCode, wrong);
        click(reset, R.id.reset_pwd_btnNext);
        TestApp.idleUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must not start the next screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(next);
    }
}
