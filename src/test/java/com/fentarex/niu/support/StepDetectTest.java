/*
 * Runs the step counter end to end against a stub server. setUp gives the Robolectric phone an
 * accelerometer and registers and logs in a user. The test creates SyncService and feeds it
 * synthetic accelerometer samples. Once today's count is stored, it starts the service again so it
 * uploads. The stub's recorded uploads must show today's count and zero for six days back, so the
 * upload covers seven days, including days without steps.
 */
package com.fentarex.niu.support;

import static com.fentarex.niu.TestScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.fentarex.niu.SyncService;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.SettingsRoutes;
import com.fentarex.niu.server.StubServer;
import com.fentarex.niu.server.StubState;
import com.fentarex.niu.support.biz.StepManager;
import com.fentarex.niu.support.biz.UserBizHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Steps: counted from the accelerometer while the sync service runs, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class StepDetectTest {
    private StubServer server;
    private StubState state;
    private String uid;

    @Before
    public void setUp() {
        server = StubServer.start();
        state = server.state();
        TestApp.restart();
        // the host's phone has an accelerometer
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag and a sensor of that type are both in place, so a listener registered
        // for the accelerometer has a sensor to attach to.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // The stub stores the password as UserBizHelper.encryptPassword produces it, while logIn
        // is given the plain one.
        uid = state.registerUser("13800002401", UserBizHelper.encryptPassword("secret241"));
        logIn("13800002401", "secret241");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void walkingStepsAreSavedAndTheSyncUploadsTheLastSevenDays() throws InterruptedException {
        // The service must exist before any sample is sent, because sendSensorEventToListeners
        // reaches only registered listeners.
        Robolectric.buildService(SyncService.class).create();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // eleven strides, one every 300 ms: the first is the reference, the ten after it are steps
        walk(shadow, 9f);
        for (int stride = 0; stride < 11; stride++) {
            // Each stride is one rise to a peak of 12 followed by a trough of 8, returning to 9.
            for (float magnitude : new float[]{10.5f, 12f, 10f, 8f, 9f}) {
                walk(shadow, magnitude);
            }
            // The samples are sent back to back, so this real sleep is what puts 300 ms between
            // strides.
            Thread.sleep(300);
        }
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        StepManager steps = new StepManager();
        // getLastSteps(new Date(), 1) yields a one-element list for today. Waiting until it reads
        // 10 confirms that the first stride was not counted.
        TestApp.idleUntil(() -> Integer.valueOf(10).equals(steps.getLastSteps(new Date(), 1).get(0).getSteps()));

        // A second service is created and started, and this run performs the sync that uploads the
        // steps.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        TestApp.idleUntil(() -> SettingsRoutes.uploadedSteps(state, uid, today) != null);
        assertEquals(10, SettingsRoutes.uploadedSteps(state, uid, today).intValue());
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -6);
        // Six days before today is the oldest of the seven days. It has no steps and is uploaded
        // as 0 rather than left out.
        assertEquals(0, SettingsRoutes.uploadedSteps(state, uid, new SimpleDateFormat("yyyyMMdd").format(weekAgo.getTime())).intValue());
    }

    /** One accelerometer sample of the given magnitude, straight down. */
    private static void walk(ShadowSensorManager shadow, float magnitude) {
        // Each sample comes from a new accelerometer-type sensor with the whole magnitude on the z
        // axis.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, magnitude}).build();
        shadow.sendSensorEventToListeners(event);
    }
}
