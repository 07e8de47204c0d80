/*
 * Covers the settings hub and its screens. The tests check the profile shown, the personal info
 * screen saving a name and a picked photo, and the push switch being saved. They also check a
 * token refusal that sets the switch back, and logging out. setUp builds a session by hand and
 * logs it in through UserManager, so name, phone and push start from known values. Each check
 * reads both the stub server's settings and the in-memory user cache, since a change must reach
 * both.
 */
package com.fentarex.niu.ui.setting;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.dao.sqlite.UserSQLite;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.user.GuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Settings hub, personal info and photo, push switch, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StubServer server;
    private StubState state;
    /**
     * uid is the key for reading the user's saved settings and token from the stub.
     */
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        uid = state.registerUser("13800001101", UserBizHelper.encryptPassword("secret111"));
        // The session is built from the stub's state for this user, then given phone, name and
        // push 1, so the switch starts checked.
        UserSession session = TestLogin.session(state, uid);
        session.setPhone("13800001101");
        session.setName("Rider");
        session.setPush(1);
        new UserManager().doLoginSuccess(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHubShowsTheProfileAndPersonalInfoSavesNameAndPhoto() throws IOException {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Rider", text(settings, R.id.setting_tvName));
        assertEquals("13800001101", text(settings, R.id.setting_tvPhone));

        click(settings, R.id.setting_photoWrapper);
        Intent intent = nextStarted(SettingPersonalInfoActivity.class);
        SettingPersonalInfoActivity info = open(SettingPersonalInfoActivity.class, intent);
        assertEquals("Rider", text(info, R.id.setting_personal_etName));
        type(info, R.id.setting_personal_etName, "Night rider");
        click(info, R.id.setting_personal_btnSave);
        // Saving is asynchronous. After the saved toast, the new name must be both on the server
        // and in the cache.
        TestApp.idleUntil(() -> info.getString(R.string.setting_personal_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Night rider", state.setting(uid, "name"));
        assertEquals("Night rider", UserMemoryCache.getInstance().getUser().getName());

        click(info, R.id.setting_personal_photo);
        ShadowActivity shadow = shadowOf(info);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // An 8 by 8 JPEG is written to the cache dir and returned as the album's result, as if the
        // user had picked it.
        File picked = new File(info.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload is asynchronous. The wait ends once the server has a photo that equals the
        // cached user's photo.
        TestApp.idleUntil(() -> state.setting(uid, "photo") != null
                && state.setting(uid, "photo").equals(UserMemoryCache.getInstance().getUser().getPhoto()));
    }

    @Test
    public void thePushSwitchIsSavedAndARefusalFlipsItBack() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox push = settings.findViewById(R.id.setting_cbMessagePush);
        assertTrue(push.isChecked());

        push.performClick();
        // Two waits, because the server setting and the cached user's push value may update at
        // different times.
        TestApp.idleUntil(() -> "0".equals(state.setting(uid, "push")));
        TestApp.idleUntil(() -> Integer.valueOf(0).equals(UserMemoryCache.getInstance().getUser().getPush()));
        assertFalse(push.isChecked());

        // logged in elsewhere: the server refuses the old token
        state.login("13800001101", UserBizHelper.encryptPassword("secret111"));
        // The switch shows checked at once, then goes back to unchecked when the refusal arrives.
        // The server value stays 0.
        push.performClick();
        assertTrue(push.isChecked());
        TestApp.idleUntil(() -> !push.isChecked());
        assertEquals("0", state.setting(uid, "push"));
    }

    @Test
    public void logOutAfterConfirmingClearsTheSessionAndShowsTheGuide() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.setting_exit);
        // The exit click must show a dialog whose first button carries the positive exit label.
        // Clicking it confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.setting_exit_confirm_positive),
                ((android.widget.TextView) dialog.findViewById(R.id.common_dialog_btn1)).getText().toString());
        dialog.findViewById(R.id.common_dialog_btn1).performClick();

        nextStarted(GuideActivity.class);
        assertTrue(settings.isFinishing());
        // Logging out clears the user's token on the server and leaves no active user in the local
        // database.
        assertNull(state.user(uid).token);
        assertNull(new UserSQLite().findActive());
    }
}
