package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.common.CommonEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the administrator opens the vehicle profile from its settings and renames the vehicle. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingInfoActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void theAdministratorRenamesTheVehicle() {
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        DeviceSettingActivity settings = DeviceUser.settings("d1");
        settings.findViewById(R.id.device_setting_ivPhoto).performClick();
        DeviceUser.awaitStarted();
        DeviceSettingInfoActivity info = TestScreens.follow(DeviceSettingInfoActivity.class);

        info.findViewById(R.id.device_setting_name).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonEditorActivity editor = Robolectric.buildActivity(CommonEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.common_editor_etText)).setText("Red scooter");
        editor.findViewById(R.id.common_editor_btnSave).performClick();
        TestApp.runUntil(editor::isFinishing);
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals("Red scooter", user.state.device("d1").get("name").getAsString());
        assertEquals("Red scooter", ((TextView) info.findViewById(R.id.device_setting_tvName)).getText().toString());
        assertEquals("Red scooter", UserMemoryCache.getInstance().getDevice("d1").getName());
    }
}
