/*
 * Walks from the vehicle settings photo to the profile screen and exercises two edits there.
 * Renaming goes through CommonEditorActivity, whose result is delivered back to the profile by
 * hand with receiveResult. The new name is then checked on the server, on the profile's label and
 * in the cache. Picking a brand opens the brand selector, waits for its adapter and taps the first
 * row. The cache, the server and, after a pause and resume, the profile's brand label must then
 * all hold that brand.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.entity.ElectricCarAllBrandResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.common.CommonEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The administrator opens the vehicle profile from its settings, renames the vehicle and picks its brand. */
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
        // This intent is reused twice: to build the editor, so the editor gets the row's extras,
        // and as the request handed to receiveResult.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommonEditorActivity editor = Robolectric.buildActivity(CommonEditorActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.common_editor_etText)).setText("Red scooter");
        editor.findViewById(R.id.common_editor_btnSave).performClick();
        // The result code and result intent are read only once the editor is finishing, after its
        // save has run.
        TestApp.runUntil(editor::isFinishing);
        // Robolectric does not route activity results between built activities, so the editor's
        // result is passed to the profile here.
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals("Red scooter", user.state.device("d1").get("name").getAsString());
        assertEquals("Red scooter", ((TextView) info.findViewById(R.id.device_setting_tvName)).getText().toString());
        assertEquals("Red scooter", UserMemoryCache.getInstance().getDevice("d1").getName());
    }

    @Test
    public void theAdministratorPicksTheBrandFromTheCatalogue() {
        // The device record carries brand_modified "1". The catalogue holds a single brand, 2001
        // "Swift", which must appear as the first row below.
        user.bind("d1", "Scooter", DeviceUser.now() - 60).addProperty("brand_modified", "1");
        user.state.setBrand("2001", "Swift", "");
        user.login();
        DeviceUser.settings("d1").findViewById(R.id.device_setting_ivPhoto).performClick();
        // The profile is built from the intent the photo tap started. awaitStarted only peeks at
        // it, so it is still queued.
        ActivityController<DeviceSettingInfoActivity> info = Robolectric.buildActivity(DeviceSettingInfoActivity.class,
                DeviceUser.awaitStarted()).setup();
        // Removes that already-used intent from the started queue, leaving the brand tap's intent
        // as the next one.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        info.get().findViewById(R.id.device_setting_brand).performClick();
        DeviceSettingSelectorBrandActivity picker = TestScreens.follow(DeviceSettingSelectorBrandActivity.class);
        ListView brands = (ListView) picker.findViewById(R.id.lv_car_brand);
        // The catalogue arrives asynchronously, and the adapter stays null until then.
        TestApp.runUntil(() -> brands.getAdapter() != null);
        assertEquals("Swift", ((ElectricCarAllBrandResponse.ListBean) brands.getAdapter().getItem(0)).getName());
        brands.performItemClick(null, 0, 0);
        // The cache showing the brand's name is the signal that the pick was saved; the server
        // record must hold the brand id 2001.
        TestApp.runUntil(() -> "Swift".equals(UserMemoryCache.getInstance().getDevice("d1").getUser_brand_name()));
        assertEquals("2001", user.state.device("d1").get("user_brand").getAsString());

        // The brand label is checked only after this pause and resume.
        info.pause().resume(); // back from the picker
        assertEquals("Swift", TestScreens.text(info.get(), R.id.device_setting_brand_text));
    }
}
