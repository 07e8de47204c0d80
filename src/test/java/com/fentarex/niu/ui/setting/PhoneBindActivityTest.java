/*
 * Binds a new phone number through the SMS code flow. setUp registers a user with a bound device
 * and logs in through the screens. The test types the new number and requests a code. It reads the
 * code the stub recorded, types it and binds. Then it checks the success toast, the number stored
 * on the server and the move to Home.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.logIn;
import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.SettingsRoutes;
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

/** Bind or change the phone number by SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindActivityTest {
    private StubServer server;
    private StubState state;
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        // uid is kept to read the user's phone setting back from the stub after binding.
        uid = state.registerUser("13800001301", UserBizHelper.encryptPassword("secret131"));
        state.bindDevice(uid, "d131", "scooter");
        logIn("13800001301", "secret131");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSmsCodeBindsTheNewNumber() {
        PhoneBindActivity screen = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        type(screen, R.id.phone_bind_tvPhone, "13900001302");
        click(screen, R.id.phone_bind_btnSecCodeGet);
        // The code request is asynchronous, so the test waits until the stub has a code for the
        // new number. It then types that exact code rather than a fixed one.
        TestApp.idleUntil(() -> SettingsRoutes.smsCode(state, "13900001302") != null);
        String code = SettingsRoutes.smsCode(state, "13900001302");

        type(screen, R.id.phone_bind_edtSecCode, code);
        click(screen, R.id.phone_bind_btnBind);
        TestApp.idleUntil(() -> screen.getString(R.string.setting_phone_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's phone setting for the user must now be the new number. Home must be the
        // next activity started.
        assertEquals("13900001302", state.setting(uid, "phone"));
        nextStarted(HomeActivity.class);
    }
}
