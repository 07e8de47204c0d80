/*
 * Binds vehicle d191 through VehicleTab, opens Home and waits until the vehicle's lock state is
 * cached. It then injects an alarm push through the push manager's delivery call and follows the
 * screen the app starts. The first test checks that the alert rings on loop and vibrates, names
 * the vehicle, and that tapping lock starts the lock tip for d191 and stops both sound and
 * vibration. The second pushes for a udid the user does not own: the alert finishes during
 * onCreate and starts a fallback screen instead.
 */
package com.fentarex.niu.ui.pushwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.ebicycle.EbicycleLockOrUnlockTipActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.huawei.android.pushagent.api.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The alarm alert from an alarm push, and its fallback for an unknown vehicle. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushActivityTest {
    private VehicleTab tab;
    /**
     * Filled by the create listener in setUp. players.get(0) relies on the alert creating the
     * first MediaPlayer of the test.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // the host plays the app's alarm sound: three seconds long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records every MediaPlayer the app creates, so the alert's player can be checked for
        // playing and looping.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowBuild.setManufacturer("HUAWEI");
        tab = VehicleTab.start();
        tab.bindVehicle("d191", "blue scooter");
        tab.open();
        // Home has asked the server whether the car is locked
        TestApp.runUntil(() -> UserMemoryCache.getInstance().getDevice("d191").getEbike().getLock() != null);
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void anAlarmRingsAndVibratesAndTheOwnerLocksTheCar() {
        // push returns the intent the app started, and TestScreens.open builds the alert screen
        // from it.
        Intent alert = push("d191");
        MessagePushActivity screen = TestScreens.open(MessagePushActivity.class, alert);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertEquals("blue scooter", TestScreens.text(screen, R.id.tv_car__name));
        // A known vehicle gets the two-button row, one of which is the lock action checked next.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_two_btn).getVisibility());
        assertEquals(screen.getString(R.string.message_push_lock_the_car), TestScreens.text(screen, R.id.tv_lock_the_car));

        TestScreens.click(screen, R.id.tv_lock_the_car);
        Intent tip = TestScreens.nextStarted(EbicycleLockOrUnlockTipActivity.class);
        assertEquals("d191", tip.getStringExtra("udid"));
        // Locking hands off to the tip screen, finishes the alert, and stops both the vibration
        // and the looping sound.
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void anAlarmForAnUnknownVehicleShowsTheFallback() {
        // finishing in onCreate, the alert never resumes
        MessagePushActivity screen = Robolectric.buildActivity(MessagePushActivity.class, push("someone-elses")).create().get();
        assertTrue(screen.isFinishing());
        TestMessagePushActivity fallback = TestScreens.open(TestMessagePushActivity.class,
                TestScreens.nextStarted(TestMessagePushActivity.class));
        TestScreens.click(fallback, R.id.btn_i_know);
        assertTrue(fallback.isFinishing());
    }

    /** An abnormal-vibration alarm push for the vehicle arrives; returns the screen it opens. */
    private static Intent push(String udid) {
        // The payload is JSON with type 1002 and the given udid, timestamped in seconds. It is
        // delivered as UTF-8 bytes with no extra bundle, and the looper is idled so the app's
        // handling can start the alert.
        Application app = RuntimeEnvironment.getApplication();
        String alarm = "{\"type\":\"1002\",\"udid\":\"" + udid + "\",\"alert\":\"your scooter was moved\","
                + "\"msg_desc\":\"vibration\",\"time\":" + System.currentTimeMillis() / 1000 + "}";
        PushManager.deliverPushMsg(app, alarm.getBytes(StandardCharsets.UTF_8), null);
        shadowOf(Looper.getMainLooper()).idle();
        return TestScreens.nextStarted(MessagePushActivity.class);
    }
}
