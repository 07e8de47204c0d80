/*
 * Tests the message centre against a StubServer. setUp restarts the app, registers a user and a
 * friend with the same hashed password, binds device "d181" and signs the user in. Each test seeds
 * messages in StubState and opens MessageActivity, then finds rows by title with position, which
 * scans the list of the tab on show. Actions on the screen are checked twice: in the list right
 * away and on the server by polling its messages or message fields. Every test must assign screen,
 * because tearDown closes it.
 */
package com.fentarex.niu.ui.message;

import static com.fentarex.niu.TestScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestLogin;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.Message;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.ui.HomeActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message centre: synced system and activity messages, answers, opening and deleting. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * The server and its state live for one test; state is shared with the assertions that read
     * back server-side changes.
     */
    private StubServer server;
    private StubState state;
    private String uid;
    /**
     * The friend's uid is the sender and the extra of the friend request seeded in the first test.
     */
    private String friendUid;
    /**
     * Set by each test, so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MessageActivity> screen;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        // The app is restarted after the server starts and before any user exists, so no earlier
        // test's login or cache survives into this one.
        TestApp.restart();
        // The password is hashed with the app's own helper, so the stored credential matches what
        // a real login of "secret181" would send.
        String password = UserBizHelper.encryptPassword("secret181");
        uid = state.registerUser("13800001801", password);
        friendUid = state.registerUser("13800001802", password);
        state.bindDevice(uid, "d181", "scooter");
        // Signs the user in by uid alone, without opening a login screen.
        TestLogin.signIn(state, uid);
    }

    @After
    public void tearDown() {
        // closed, its lists stop listening for message changes
        screen.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void messagesSyncAndAreAnsweredOpenedAndDeleted() {
        state.addMessage(uid, 4, "battery low", "charge soon", "d181");
        JsonObject invite = state.addMessage(uid, 99, "Friend request", "Mum wants to share positions with you", friendUid);
        // The message's extra is set to the friend's uid.
        invite.addProperty("extra", friendUid);
        state.addMessage(uid, 90, "Spring sale", "http://h5.appvendor.example/sale.html", null);

        screen = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity messages = screen.get();
        ListView list = list(messages);
        // Messages sync from the server asynchronously, so the rows are polled for.
        TestApp.idleUntil(() -> position(list, "Friend request") >= 0 && position(list, "battery low") >= 0);

        // answer the friend request: accept
        int row = position(list, "Friend request");
        // A list's children are only its visible rows, so the adapter position minus the first
        // visible one gives the child; for example row 3 with row 1 first visible is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        // The tap on the friend request opens a popup menu whose first choice must be the accept
        // button.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = menu.getContentView().findViewById(R.id.message_pop_list);
        assertEquals(messages.getString(R.string.message_invite_accept_btn), choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        // The server-side message reaches state 3 once the accept is handled.
        TestApp.idleUntil(() -> invite.get("state").getAsInt() == 3);
        // The list row's own Message also has to move to state 3, so the change reaches the screen
        // and not only the server.
        TestApp.idleUntil(() -> Integer.valueOf(3).equals(message(list, "Friend request").getState()));

        // delete the battery message with a long press
        row = position(list, "battery low");
        // The listener is called directly with a null view, as long click is not simulated here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, list.getItemIdAtPosition(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_text).performClick();
        // The row is gone from the list at once, before the server confirms.
        assertEquals(-1, position(list, "battery low"));
        // Three messages were seeded, so two left on the server shows the delete was sent.
        TestApp.idleUntil(() -> state.messagesAfter(state.user(uid), 0).size() == 2);

        // the activity tab opens the promotion's page
        click(messages, R.id.message_rbActivity);
        // Switching tabs changes which fragment is visible, so list is looked up again instead of
        // reusing the system tab's list.
        TestApp.idleUntil(() -> position(list(messages), "Spring sale") >= 0);
        ListView activities = list(messages);
        row = position(activities, "Spring sale");
        activities.performItemClick(activities.getChildAt(row - activities.getFirstVisiblePosition()), row,
                activities.getItemIdAtPosition(row));
        // Opening the promotion starts a VIEW intent on the message body's URL, and the message
        // centre stays open.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://h5.appvendor.example/sale.html", web.getDataString());
        assertFalse(messages.isFinishing());
    }

    @Test
    public void messagesDeletedInEditModeStayGoneWhenTheListIsReloaded() {
        state.addMessage(uid, 4, "battery low", "charge soon", "d181");
        state.addMessage(uid, 4, "tyre pressure", "pump the rear tyre", "d181");

        screen = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity messages = screen.get();
        ListView list = list(messages);
        TestApp.idleUntil(() -> position(list, "battery low") >= 0 && position(list, "tyre pressure") >= 0);

        // edit, tick the battery message, delete
        click(messages, R.id.message_tvEdit);
        int row = position(list, "battery low");
        // In edit mode a tap ticks the row instead of opening it.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        click(messages, R.id.message_tvDelete);
        assertEquals(-1, position(list, "battery low"));
        // Two were seeded, so one left on the server shows the delete was sent.
        TestApp.idleUntil(() -> state.messagesAfter(state.user(uid), 0).size() == 1);

        // leave the screen and come back: the list is rebuilt without it
        screen.pause().resume();
        TestApp.idleUntil(() -> position(list, "tyre pressure") >= 0);
        assertEquals(-1, position(list, "battery low"));
    }

    @Test
    public void homeMessagesEntryShowsTheFriendRequestBesideTheVehiclesMessages() {
        state.addMessage(uid, 4, "battery low", "charge soon", "d181");
        state.addMessage(uid, 99, "Friend request", "Mum wants to share positions with you", friendUid).addProperty("extra", friendUid);
        HomeActivity home = TestScreens.open(HomeActivity.class, TestScreens.logIn("13800001801", "secret181"));
        // The entry is tapped only after a device is selected, since the home screen needs it.
        TestApp.runUntil(() -> UserMemoryCache.getInstance().getSelectedDevice() != null);

        TestScreens.tapEntry(home, R.string.home_entry_messages);
        // The message centre is built from the intent the home entry started, not a fresh one.
        screen = Robolectric.buildActivity(MessageActivity.class, TestScreens.nextStarted(MessageActivity.class)).setup();
        ListView list = list(screen.get());
        TestApp.idleUntil(() -> position(list, "Friend request") >= 0 && position(list, "battery low") >= 0);
    }

    @Test
    public void withNotificationsOffAndNoRemindersAMonthOnThePinnedReminderOpensTheSettings() {
        // Notifications are turned off for the app, which this test expects to produce the pinned
        // reminder.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The L keeps the arithmetic in long: 31*24*3600*1000 is 2,678,400,000 ms, 31 days, which
        // is more than an int holds.
        RuntimeEnvironment.getApplication().getSharedPreferences("niu", Context.MODE_PRIVATE).edit()
                .putBoolean("NotificationNeverRemind", true)
                .putLong("NotificationClosedTime", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();

        screen = Robolectric.buildActivity(MessageActivity.class).setup();
        ListView list = list(screen.get());
        String tip = screen.get().getString(R.string.push_tip_message);
        int row = -1;
        // The reminder is found by its description, not its title, and the loop stops at the first
        // match.
        for (int i = 0; i < list.getCount() && row < 0; i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Message && tip.equals(((Message) item).getDesc())) {
                row = i;
            }
        }
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the reminder opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    /** The list of the tab on show. */
    private static ListView list(MessageActivity screen) {
        // The visible fragment is the tab on show; its pull-to-refresh wrapper holds the real
        // ListView.
        for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.message_list)).getRefreshableView();
            }
        }
        // No visible fragment means no tab is showing, which fails the test.
        throw new AssertionError("no tab on show");
    }

    /**
     * Returns the first adapter position whose Message has this title, or -1; rows that are not
     * Message objects are skipped.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Message && title.equals(((Message) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static Message message(ListView list, String title) {
        int position = position(list, title);
        // Returns null when no row has the title, so a caller polling on the result gets a null
        // instead of an exception.
        return position < 0 ? null : (Message) list.getItemAtPosition(position);
    }
}
