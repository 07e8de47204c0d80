/*
 * Robolectric tests of phone registration against a StubServer, with a fresh RegisterActivity
 * built in setUp for each test. They cover the SMS code request and its 60-second resend
 * countdown, and the local validators that refuse bad input before any request is sent. They also
 * cover the dialog for a number that is already registered, which leads to password reset, and
 * picking a country code through CountryCodeListActivity. Codes are read back from the stub's
 * state, and the server is stopped after each test.
 */
package com.fentarex.niu.ui.user;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static com.fentarex.niu.TestScreens.typeKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.AccountRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.common.CountryCodeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Register with phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private StubServer server;
    private StubState state;
    /**
     * Built after TestApp.restart so the screen starts from fresh app state.
     */
    private RegisterActivity register;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithTheSmsCodeLogsInAndReachesHome() {
        typeKeys(register, R.id.reg_tv_phone, "13800000031");
        click(register, R.id.reg_btn_sec_code_get);
        // The toast text is the resource string with the phone number appended directly.
        TestApp.idleUntil(() -> ShadowToast.showedToast(
                register.getString(R.string.user_verification_code_sent_to_mobile) + "13800000031"));
        // While the countdown runs the button is disabled and shows the resend text formatted with
        // 60.
        assertFalse(register.findViewById(R.id.reg_btn_sec_code_get).isEnabled());
        assertEquals(register.getString(R.string.user_reg_sec_code_reget, 60L), text(register, R.id.reg_btn_sec_code_get));
        // Advancing the main looper by 60 s runs the whole countdown, after which the button is
        // enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(register.findViewById(R.id.reg_btn_sec_code_get).isEnabled());
        assertEquals(register.getString(R.string.user_reg_sec_code_get), text(register, R.id.reg_btn_sec_code_get));

        // The code issued before the countdown is still accepted after it.
        type(register, R.id.reg_ev_sec_code, AccountRoutes.smsCode(state, "13800000031"));
        type(register, R.id.reg_tv_pwd, "secret31");
        click(register, R.id.reg_btn_reg);

        nextStarted(HomeActivity.class);
        // The account must exist on the server with the encrypted password, and the app must be
        // logged in as that account.
        assertEquals(UserBizHelper.encryptPassword("secret31"), state.findByPhone("13800000031").password);
        assertEquals(state.findByPhone("13800000031").uid, UserMemoryCache.getInstance().getUid());
    }

    @Test
    public void invalidInputIsRefusedWithTheValidatorsMessageAndNothingIsSent() {
        // An empty phone number gives the not-empty message.
        click(register, R.id.reg_btn_sec_code_get);
        assertEquals(register.getString(R.string.validator_mobile_notempty), ShadowToast.getTextOfLatestToast());

        // A number starting with 2 is refused while the default country code is in effect. The
        // country code test shows the same kind of number is accepted once +1 is picked.
        type(register, R.id.reg_tv_phone, "2380000003");
        click(register, R.id.reg_btn_sec_code_get);
        assertEquals(register.getString(R.string.validator_mobile), ShadowToast.getTextOfLatestToast());

        // Typing key by key formats the number into groups of 3, 4 and 4.
        typeKeys(register, R.id.reg_tv_phone, "13800000032");
        assertEquals("138 0000 0032", text(register, R.id.reg_tv_phone));
        // A two-digit code fails the code validator before the password is checked.
        type(register, R.id.reg_ev_sec_code, "12");
        type(register, R.id.reg_tv_pwd, "secret32");
        click(register, R.id.reg_btn_reg);
        assertEquals(register.getString(R.string.validator_sec_code), ShadowToast.getTextOfLatestToast());

        type(register, R.id.reg_ev_sec_code, "123456");
        // Both "123" and a password equal to the phone number fail with the same password message.
        type(register, R.id.reg_tv_pwd, "123");
        click(register, R.id.reg_btn_reg);
        assertEquals(register.getString(R.string.validator_password), ShadowToast.getTextOfLatestToast());

        type(register, R.id.reg_tv_pwd, "13800000032");
        click(register, R.id.reg_btn_reg);
        assertEquals(register.getString(R.string.validator_password), ShadowToast.getTextOfLatestToast());

        // No dialog was ever shown, which the message reads as no request having been sent, and
        // the server has no code for the number.
        assertNull("a request was sent", ShadowDialog.getLatestDialog());
        assertNull(AccountRoutes.smsCode(state, "13800000032"));
    }

    @Test
    public void aRegisteredNumberGetsTheDialogWithLoginAndResetPassword() {
        state.registerUser("13800000033", UserBizHelper.encryptPassword("secret33"));
        type(register, R.id.reg_tv_phone, "13800000033");
        click(register, R.id.reg_btn_sec_code_get);

        // Waits until the latest dialog has its message view, so the common dialog has been built
        // and not only created.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_tvMessage) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(register.getString(R.string.user_reg_exist_message), dialogText(dialog, R.id.common_dialog_tvMessage));
        assertEquals(register.getString(R.string.user_reg_exist_login), dialogText(dialog, R.id.common_dialog_btn0));
        assertEquals(register.getString(R.string.user_reg_exist_reset_pwd), dialogText(dialog, R.id.common_dialog_btn1));
        // The phone field is cleared once the dialog is shown.
        assertEquals("", text(register, R.id.reg_tv_phone));

        dialog.findViewById(R.id.common_dialog_btn1).performClick();
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), reset.getComponent().getClassName());
        // The reset screen receives the number as plain digits in the "mobile" extra, and
        // registration finishes.
        assertEquals("13800000033", reset.getStringExtra("mobile"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void aPickedCountryCodeAcceptsThatCountrysNumbers() {
        click(register, R.id.reg_tv_countryCode);
        // The country field starts the picker for a result and passes the current code, "86".
        ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CountryCodeListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("86", pick.intent.getStringExtra("code"));

        CountryCodeListActivity picker = open(CountryCodeListActivity.class, pick.intent);
        // The row position is looked up in the same resource array the picker uses, so the test
        // follows the array's order.
        int us = Arrays.asList(picker.getResources().getStringArray(R.array.country_code_codes)).indexOf("1");
        ListView list = picker.findViewById(R.id.country_code_lv);
        list.performItemClick(list.getAdapter().getView(us, null, list), us, us);
        // Robolectric does not deliver the picker's result on its own. The test passes the
        // picker's result code and intent back to the register screen by hand.
        shadowOf(register).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("+1", text(register, R.id.reg_tv_countryCode));

        type(register, R.id.reg_tv_phone, "2025550134");
        click(register, R.id.reg_btn_sec_code_get);
        // A code recorded on the server shows the US-format number passed the validator and the
        // request was sent.
        TestApp.idleUntil(() -> AccountRoutes.smsCode(state, "2025550134") != null);
    }

    /**
     * Reads the text of a TextView inside the dialog; the id must belong to a TextView or the cast
     * fails.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
