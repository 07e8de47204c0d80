package com.fentarex.niu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fentarex.niu.ui.device.DeviceUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** THROWAWAY: opens every manifest activity and records crashes. */
@RunWith(RobolectricTestRunner.class)
public class SmokeSweepTmp {
    @Test
    public void sweep() throws Exception {
        String only = System.getProperty("smoke.only", "");
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        Matcher m = Pattern.compile("<activity[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
        List<String> names = new ArrayList<String>();
        while (m.find()) {
            names.add(m.group(1));
        }
        DeviceUser user = DeviceUser.start();
        StringBuilder out = new StringBuilder();
        int ok = 0, bad = 0;
        try {
            com.google.gson.JsonObject dev = user.bind("d1", "Scooter", DeviceUser.now() - 60);
            com.google.gson.JsonObject rom = new com.google.gson.JsonObject();
            rom.addProperty("update_support", "1");
            rom.addProperty("update_status", 0);
            rom.addProperty("rom_version", "1.0");
            dev.add("rom", rom);
            // the Welcome screen syncs the device categories first, as at a real start
            Robolectric.buildActivity(com.fentarex.niu.ui.WelcomeActivity.class).setup();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            user.login();
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, com.fentarex.niu.util.BleService.class),
                    new ComponentName(app, com.fentarex.niu.util.BleService.class),
                    Robolectric.setupService(com.fentarex.niu.util.BleService.class).onBind(null));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, com.fentarex.niu.ui.lostmode.newlostmode.BleService19.class),
                    new ComponentName(app, com.fentarex.niu.ui.lostmode.newlostmode.BleService19.class),
                    Robolectric.setupService(com.fentarex.niu.ui.lostmode.newlostmode.BleService19.class).onBind(null));
            for (String name : names) {
                if (!only.isEmpty() && !name.matches(only)) {
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                    Intent intent = new Intent(app, cls);
                    intent.putExtra("udid", "d1");
                    extras(name, intent);
                    Robolectric.buildActivity(cls, intent).setup();
                    for (int i = 0; i < 10; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    while (shadowOf(app).getNextStartedActivity() != null) {
                    }
                    out.append("OK   ").append(name).append('\n');
                    ok++;
                } catch (Throwable t) {
                    StringWriter sw = new StringWriter();
                    t.printStackTrace(new PrintWriter(sw));
                    out.append("FAIL ").append(name).append('\n').append(sw).append('\n');
                    bad++;
                }
            }
        } finally {
            user.stop();
            out.append("ok=").append(ok).append(" fail=").append(bad).append('\n');
            Files.write(Paths.get("/tmp/smoke-results.txt"), out.toString().getBytes());
        }
    }

    private static void extras(String name, Intent intent) {
        java.util.Date now = new java.util.Date();
        if (name.contains("Foot")) {
            intent.putExtra("foot.date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(now));
            intent.putExtra("type", 0);
            intent.putExtra("minDate", "00010101");
            intent.putExtra("maxDate", new java.text.SimpleDateFormat("yyyyMMdd").format(now));
        }
        if (name.endsWith(".SafeCheckActivity")) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            for (java.lang.reflect.Field f : com.fentarex.niu.entity.SafeCheckObject.class.getDeclaredFields()) {
                if (f.getType() == Integer.class) {
                    o.addProperty(f.getName(), 0);
                }
            }
            intent.putExtra("checkResult", new com.google.gson.Gson().fromJson(o, com.fentarex.niu.entity.SafeCheckObject.class));
        }
        if (name.endsWith("MessageConfirmActivity")) {
            com.fentarex.niu.entity.InsuranceDateInfo.getInstance().setInsuranceSpecies("1");
            com.fentarex.niu.entity.InsuranceDateInfo.getInstance().setCheckedDevice(
                    com.fentarex.niu.support.UserMemoryCache.getInstance().getDeviceOrMyPhone("d1"));
        }
        if (name.endsWith("XCJLPlayActivity")) {
            intent.putExtra("video_url", "http://127.0.0.1/v.mp4");
            intent.putExtra("playFileName", "v.mp4");
        }
    }
}
