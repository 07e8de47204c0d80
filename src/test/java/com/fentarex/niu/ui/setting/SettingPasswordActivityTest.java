/*
 * Changes the password from the settings screen. setUp registers a user with a bound device and
 * logs in through the screens. The test first gives a confirmation that differs from the new
 * password, which must be refused. It then corrects the confirmation and checks the success toast,
 * the move to Home and the new password stored on the server.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.logIn;
import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password with its checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingPasswordActivityTest {
    private StubServer server;
    private StubState state;
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        uid = state.registerUser("13800001201", UserBizHelper.encryptPassword("secret121"));
        state.bindDevice(uid, "d121", "scooter");
        logIn("13800001201", "secret121");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aConfirmedNewPasswordIsSavedAndTheUserIsLoggedInAgain() {
        SettingPasswordActivity screen = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        type(screen, R.id.setting_password_edtOld, "secret121");
        type(screen, R.id.setting_password_edtNew, "newpass121");
        type(screen, R.id.setting_password_edtNew2, "newpass122");
        click(screen, R.id.setting_password_btnSave);
        // newpass121 and newpass122 differ, so the save is refused with the confirm toast, checked
        // with no wait.
        assertEquals(screen.getString(R.string.validator_password_confirm), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.setting_password_edtNew2, "newpass121");
        click(screen, R.id.setting_password_btnSave);
        // Home is taken as the next started activity with no wait in between. The toast is checked
        // after that start.
        nextStarted(HomeActivity.class);
        assertEquals(screen.getString(R.string.setting_modify_password_success), ShadowToast.getTextOfLatestToast());
        // The stub keeps the encrypted form, so the expected value goes through the same
        // encryptPassword.
        assertEquals(UserBizHelper.encryptPassword("newpass121"), state.user(uid).password);
        assertTrue(screen.isFinishing());
    }
}
