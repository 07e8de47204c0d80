/*
 * Checks sharing my position with a friend from the Home entry. setUp registers two users with one
 * password, names the second "Mum" and makes them friends on the stub. The test logs in, opens
 * Home and taps the share entry, then opens the share screen. Checking Mum's box must reach both
 * the in-memory friend cache and the server's record. The add button must start AddFriendActivity.
 */
package com.fentarex.niu.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.friend.AddFriendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share my position with friends, from Home's entry: the friends the server keeps, each shared or not, and adding more. */
@RunWith(RobolectricTestRunner.class)
public class PhoneShareActivityTest {
    private StubServer server;
    private StubState state;
    private String uid;
    /**
     * The friend's uid is the key of the server's friends map checked after the click.
     */
    private String friendUid;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        String password = UserBizHelper.encryptPassword("secret161");
        uid = state.registerUser("13800001601", password);
        friendUid = state.registerUser("13800001602", password);
        // The name is what identifies the friend's row in the list.
        state.user(friendUid).name = "Mum";
        // Mum invited me and I accepted: she shares her phone with me, I share nothing yet
        state.befriend(uid, friendUid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkingAFriendSharesMyPosition() {
        TestLogin.logIn("13800001601", "secret161");
        HomeActivity home = TestScreens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        TestScreens.tapEntry(home, R.string.home_entry_phone_share);
        PhoneShareActivity share = TestScreens.open(PhoneShareActivity.class, TestScreens.nextStarted(PhoneShareActivity.class));
        ListView list = share.findViewById(R.id.setting_phone_share_list);
        // Mum's row is child 1 of the list; the name assertion below proves it is her row. Its box
        // starts unchecked, since no sharing is set up.
        CheckBox box = list.getChildAt(1).findViewById(R.id.setting_phone_share_check);
        assertEquals("Mum", ((TextView) list.getChildAt(1).findViewById(R.id.setting_phone_share_tvName)).getText().toString());
        assertFalse(box.isChecked());

        box.performClick();
        // The click sends a request; the test waits until the first cached friend's ss field
        // becomes 1.
        TestApp.idleUntil(() -> Integer.valueOf(1).equals(UserMemoryCache.getInstance().getFriends().get(0).getSs()));
        assertTrue(box.isChecked());
        // On the server, the user's friends map must now hold 1 for Mum.
        assertEquals(Integer.valueOf(1), state.user(uid).friends.get(friendUid));

        TestScreens.click(share, R.id.setting_phone_share_btnAdd);
        TestScreens.nextStarted(AddFriendActivity.class);
    }
}
