/*
 * Checks that a pass-through push, delivered as UTF-8 JSON bytes on a device reporting a Huawei
 * manufacturer, opens MessagePushActivity with the alarm's fields carried in the intent.
 */
package com.fentarex.niu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.ui.pushwindow.MessagePushActivity;
import com.huawei.android.pushagent.api.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushMessageReceiverTest {

    @Test
    public void alarmPassThroughOpensTheAlarmScreen() {
        // Set before TestApp.restart, so the app's initialisation already runs on a device
        // reporting this manufacturer.
        ShadowBuild.setManufacturer("HUAWEI");
        TestApp.restart();
        Application app = RuntimeEnvironment.getApplication();
        String alarm = "{\"type\":\"1001\",\"udid\":\"d7\",\"uid\":\"u7\",\"alert\":\"your scooter was moved\","
                + "\"msg_desc\":\"vibration\",\"time\":1700000000}";

        PushManager.deliverPushMsg(app, alarm.getBytes(StandardCharsets.UTF_8), null);
        // Runs the work the delivery posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePushActivity.class.getName(), opened.getComponent().getClassName());
        PushMessage message = PushMessage.fromIntent(opened);
        // The JSON type string "1001" reads back as the integer 1001, and getDesc carries the
        // alert text rather than msg_desc.
        assertEquals(1001, message.getType().intValue());
        assertEquals("d7", message.getUdid());
        assertEquals("your scooter was moved", message.getDesc());
    }
}
