package com.fentarex.niu.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Share my position with friends, from Home's entry (issue 11, job 7). */
@RunWith(RobolectricTestRunner.class)
public class PhoneShareActivityTest {
    private StubServer server;
    private String friendUid;

    @Before
    public void setUp() {
        server = StubServer.start();
        StubState state = server.state();
        TestApp.restart();
        String password = UserBizHelper.encryptPassword("secret161");
        String uid = state.registerUser("13800001601", password);
        friendUid = state.registerUser("13800001602", password);
        Friend friend = new Friend();
        friend.setUid(friendUid);
        friend.setFid(friendUid);
        friend.setName("Mum");
        friend.setSs(1);
        UserSession session = TestLogin.session(state, uid);
        session.setFriend(Collections.singletonList(friend));
        new UserManager().doLoginSuccess(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uncheckingAFriendStopsSharingMyPosition() {
        HomeActivity home = TestScreens.home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        TestScreens.tapEntry(home, R.string.home_entry_phone_share);
        PhoneShareActivity share = TestScreens.open(PhoneShareActivity.class, TestScreens.nextStarted(PhoneShareActivity.class));
        ListView list = share.findViewById(R.id.setting_phone_share_list);
        CheckBox box = list.getChildAt(1).findViewById(R.id.setting_phone_share_check);
        assertTrue(box.isChecked());

        box.performClick();
        TestApp.idleUntil(() -> Integer.valueOf(0).equals(UserMemoryCache.getInstance().getFriends().get(0).getSs()));
        assertFalse(box.isChecked());
        assertEquals("Mum", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.setting_phone_share_tvName))
                .getText().toString());
    }
}
