/*
 * Each test gets a new StubServer and a restarted app. The test seeds a user with a bound device
 * and one message, then logs in and starts the SyncService the login requested. It waits for the
 * message to reach the local store, then adds a second one and expects an unlock broadcast to sync
 * it.
 */
package com.fentarex.niu;

import static com.fentarex.niu.TestScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.MessageManager;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The background sync: started after login, run again when the phone is unlocked. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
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
    public void theServiceStartsAfterLoginAndAnUnlockRunsASync() throws InterruptedException {
        // The user is stored with the encrypted password, while logIn below types the plain one on
        // the login screen.
        String uid = state.registerUser("13800002301", UserBizHelper.encryptPassword("secret231"));
        state.bindDevice(uid, "d231", "scooter");
        state.addMessage(uid, 4, "battery low", "charge soon", "d231");
        // This is the statically imported TestScreens.logIn: it fills and taps the login screen,
        // then waits until Home is started.
        logIn("13800002301", "secret231");

        Application app = RuntimeEnvironment.getApplication();
        // Started services are queued apart from started activities, so taking Home's intent
        // during login leaves this one available.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Android creates the service and keeps it running
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SyncService.class);
        // Listing SyncService as running makes the shadow ActivityManager report it as a device
        // would while it runs.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        MessageManager messages = new MessageManager();
        TestApp.idleUntil(() -> messages.findLimitSystemMessagesAfter(uid, null, "20", null).size() == 1);

        state.addMessage(uid, 4, "battery very low", "charge now", "d231");
        Thread.sleep(3100); // the app syncs at most once in three seconds
        // ACTION_USER_PRESENT is what Android broadcasts when the user unlocks the phone;
        // idleUntil then allows ten seconds for the second message.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestApp.idleUntil(() -> messages.findLimitSystemMessagesAfter(uid, null, "20", null).size() == 2);
    }
}
