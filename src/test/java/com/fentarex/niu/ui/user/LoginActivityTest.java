/*
 * Robolectric tests of phone login against a StubServer. They cover a successful login that leaves
 * the uid and bound device in UserMemoryCache, a wrong password that only shows the server's
 * message, and the dropdown of accounts that logged in before. Each test gets a fresh server and
 * app state, and the server is stopped afterwards. The logIn helper drives the screen the way a
 * user does and returns only once Home has been started.
 */
package com.fentarex.niu.ui.user;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static com.fentarex.niu.TestScreens.typeKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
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

/** Phone login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;
    private StubState state;

    @Before
    public void setUp() {
        // The server is started and its state taken before TestApp.restart, and the tests register
        // users in that state before any screen runs.
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneLoginReachesHomeWithTheFirstDevice() {
        // The stored password is the value UserBizHelper.encryptPassword produces, which is the
        // form the login request is compared against.
        String uid = state.registerUser("13800000041", UserBizHelper.encryptPassword("secret41"));
        state.bindDevice(uid, "d41", "blue scooter");

        logIn("13800000041", "secret41");

        // The cached device name must come from the server's binding, which shows the first device
        // was fetched during login.
        assertEquals(uid, UserMemoryCache.getInstance().getUid());
        assertEquals("blue scooter", UserMemoryCache.getInstance().getDevice("d41").getName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        state.registerUser("13800000042", UserBizHelper.encryptPassword("secret42"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_tv_phone, "13800000042");
        type(login, R.id.login_tv_pwd, "wrong-42");
        click(login, R.id.login_btn_login);

        // The message is the server's own text, read from the latest toast once the request
        // completes.
        TestApp.idleUntil(() -> "wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        // No activity may start and the login screen must stay open after a refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theDropdownOffersTheAccountsLoggedInBefore() {
        String first = state.registerUser("13800000043", UserBizHelper.encryptPassword("secret43"));
        state.registerUser("13800000044", UserBizHelper.encryptPassword("secret44"));
        // Logging in twice, with two different accounts, is what fills the remembered-account list
        // that the dropdown shows.
        logIn("13800000043", "secret43");
        logIn("13800000044", "secret44");

        // Restart clears in-memory state. The dropdown must still list both accounts, so the list
        // survives the restart.
        TestApp.restart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_iv_phoneList).getVisibility());
        click(login, R.id.login_iv_phoneList);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is a ViewGroup whose first child is the account list.
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        ListAdapter accounts = list.getAdapter();
        assertEquals(2, accounts.getCount());

        View row = null;
        // The order of rows is not assumed. The loop finds the row whose name shows the phone in
        // the grouped 3-4-4 form.
        for (int i = 0; i < accounts.getCount(); i++) {
            View item = accounts.getView(i, null, list);
            if ("138 0000 0043".equals(((TextView) item.findViewById(R.id.user_tvName)).getText().toString())) {
                row = item;
            }
        }
        assertNotNull(row);
        // Clicking the row's name area fills in both fields. Only the password's length is
        // compared, so the test does not depend on how the field shows it.
        row.findViewById(R.id.user_llName).performClick();
        assertEquals("138 0000 0043", text(login, R.id.login_tv_phone));
        assertEquals("secret43".length(), text(login, R.id.login_tv_pwd).length());

        click(login, R.id.login_btn_login);
        nextStarted(HomeActivity.class);
        // The login must go through as the picked account, not the last one used.
        assertEquals(first, UserMemoryCache.getInstance().getUid());
    }

    /**
     * The phone is entered with typeKeys, key by key, so the field's formatting runs as it does
     * for a user. The password is set directly with type.
     */
    private static void logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeKeys(login, R.id.login_tv_phone, phone);
        type(login, R.id.login_tv_pwd, password);
        click(login, R.id.login_btn_login);
        nextStarted(HomeActivity.class);
    }
}
