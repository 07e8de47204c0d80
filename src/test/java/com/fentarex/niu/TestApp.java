/*
 * Resets process-wide app state between Robolectric tests and waits on the main looper. restart
 * re-binds the BLE services, destroys leftover screens and stops MyVolley. It then clears the
 * static fields of the listed singletons and the support library's broadcast manager, and calls
 * initApp. idleUntil and runUntil run the looper in rounds until a condition holds or a real-time
 * limit passes.
 */
package com.fentarex.niu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.dao.DatabaseOpenManager;
import com.fentarex.niu.entity.BuyInsuranceData;
import com.fentarex.niu.entity.InsuranceDateInfo;
import com.fentarex.niu.support.AppStateManager;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.MyServiceManager;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.StepDetect;
import com.fentarex.niu.support.StepUpload;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.data.SyncDataRequest;
import com.fentarex.niu.ui.lostmode.newlostmode.BleService19;
import com.fentarex.niu.util.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: gives each test a freshly started app process state and waits for the main looper. */
public final class TestApp {
    /** The app's process-wide singletons; Robolectric keeps statics between tests, a real restart does not. */
    private static final Class<?>[] SINGLETONS = {AppStateManager.class, UserMemoryCache.class, BroadcastManager.class,
            DatabaseOpenManager.class, MyVolley.class, Networks.class, MyUIL.class, MapApi.class, MyServiceManager.class,
            PersonalizationManager.class, MyScreenManager.class, SyncDataRequest.class, AppConfig.class,
            InsuranceDateInfo.class, BuyInsuranceData.class, StepDetect.class, StepUpload.class};

    private TestApp() {
    }

    /** Forgets the previous process state and runs the app's initialisation as the first screen would. */
    public static void restart() {
        Application app = RuntimeEnvironment.getApplication();
        // the host hands each bound service's binder to whoever binds its intent, as Android would; first, as setting
        // them up runs the main looper, where earlier screens' timers may have left work for the state they know
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), Robolectric.setupService(BleService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService19.class),
                new ComponentName(app, BleService19.class), Robolectric.setupService(BleService19.class).onBind(null));
        // the previous process's screens end with it, so their timers stop
        for (int i = 0; i < 50 && MyScreenManager.getInstance().getTopActivity() != null; i++) {
            // At most 50 rounds, so the loop ends even if the manager keeps reporting a top
            // activity; each round asks the manager to drop the screen, then destroys it unless it
            // is already destroyed.
            Activity screen = MyScreenManager.getInstance().getTopActivity();
            MyScreenManager.getInstance().finishActivityOnDestroy(screen);
            try {
                if (!screen.isDestroyed()) {
                    ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
                }
            } catch (RuntimeException e) {
                // its receivers went with the previous test's application
            }
        }
        // Runs before the reflective reset below, which nulls MyVolley's non-final static object
        // fields.
        if (MyVolley.isInitialized()) {
            MyVolley.stop();
        }
        try {
            // Each static non-final field of an object type becomes null and each static non-final
            // boolean becomes false. Final statics and other primitives keep their values, so a
            // static int keeps its count from the previous test.
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == boolean.class) {
                        field.setAccessible(true);
                        field.setBoolean(null, false);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A field that cannot be written fails the test instead of leaving a half-reset state
            // unnoticed.
            throw new AssertionError(e);
        }
        try {
            // the support library's broadcast manager lives as long as the process: drop the receivers of earlier screens
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            // getDeclaredField throws if the support library has no field of that name, which also
            // fails the test through the catch below.
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs last so the app initialises against the cleared statics, as on a first launch.
        AppStateManager.getInstance().initApp(app);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // idle runs only tasks already due and does not move the looper clock, so delayed tasks
        // keep waiting; the limit is ten seconds of real time.
        loop(condition, () -> shadowOf(Looper.getMainLooper()).idle(), 10000);
    }

    /** Runs the main looper, the app's clock moving on 20 ms a round (its timers, in real time), until the condition holds; fails after 15 s or millis. */
    public static void runUntil(BooleanSupplier condition) {
        runUntil(condition, 15000);
    }

    public static void runUntil(BooleanSupplier condition, long millis) {
        // The default step of 20 ms matches the 20 ms sleep in loop, so the app's clock advances
        // at about the pace of real time.
        runUntil(condition, 20, millis);
    }

    /** Runs the main looper, the app's clock moving on stepMillis a round, until the condition holds; fails after millis of real time. */
    public static void runUntil(BooleanSupplier condition, long stepMillis, long millis) {
        loop(condition, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis)), millis);
    }

    /**
     * The condition is checked before each round, so one that already holds returns at once
     * without running the looper. The deadline is wall-clock and is tested only after a false
     * check, so the last round may run past it.
     */
    private static void loop(BooleanSupplier condition, Runnable round, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            round.run();
            try {
                // The pause lets work on other threads progress between rounds; an interrupt fails
                // the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
