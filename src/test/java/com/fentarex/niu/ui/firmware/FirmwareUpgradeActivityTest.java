/*
 * Robolectric test of the firmware upgrade flow. VehicleTab binds a scooter whose rom data says
 * updates are supported, and SettingsRoutes offers a newer version. The test goes from device
 * settings to the upgrade screen, starts the upgrade, waits for the installed version to change
 * and then opens the change log.
 */
package com.fentarex.niu.ui.firmware;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.SettingsRoutes;
import com.fentarex.niu.ui.device.DeviceSettingActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firmware: check for an update, start it, poll until done, read the change log. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeActivityTest {
    private VehicleTab tab;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        tab.bindVehicle("d261", "scooter");
        JsonObject rom = new JsonObject();
        // The support flag is the string "1" and the status is 0, the state before any upgrade has
        // begun.
        rom.addProperty("update_support", "1");
        rom.addProperty("update_status", 0);
        tab.state.setDeviceField("d261", "rom", rom);
        // The server offers 2.0.0 with its note, while the installed version the screen reports is
        // 1.0.0.
        SettingsRoutes.setNewFirmware(tab.state, "d261", "2.0.0", "faster charging");
        tab.open();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void theOfferedFirmwareIsInstalledAndItsChangeLogRead() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("udid", "d261");
        DeviceSettingActivity device = open(DeviceSettingActivity.class, settings);
        click(device, R.id.device_setting_firmware);
        // nextStarted takes the intent the settings tap started, and open() builds the upgrade
        // screen from it.
        FirmwareUpgradeActivity upgrade = open(FirmwareUpgradeActivity.class, nextStarted(FirmwareUpgradeActivity.class));
        String start = upgrade.getString(R.string.firmware_upgrade_new_text2);
        // The upgrade button shows the start text only once the offer has been read, so the
        // version fields are checked after this wait.
        TestApp.idleUntil(() -> start.equals(text(upgrade, R.id.tv_upgrade)));
        assertEquals("2.0.0", text(upgrade, R.id.tv_firmare_version));
        assertEquals("faster charging", text(upgrade, R.id.tv_udapter_content));
        assertEquals("1.0.0", text(upgrade, R.id.tv_current_version));

        // Starting the upgrade makes the screen poll the server. runUntil allows 20 s of real time
        // for the version to become 2.0.0.
        click(upgrade, R.id.tv_upgrade);
        // the app asks every five seconds; the vehicle is done at the second question
        TestApp.runUntil(() -> "2.0.0".equals(text(upgrade, R.id.tv_current_version)), 20000);
        // Once the upgrade is done, the button goes back to offering a check.
        assertEquals(upgrade.getString(R.string.setting_about_version_update_check), text(upgrade, R.id.tv_upgrade));

        click(upgrade, R.id.ll_current_version_title);
        FirmwareUpdateJournalActivity log = open(FirmwareUpdateJournalActivity.class, nextStarted(FirmwareUpdateJournalActivity.class));
        // The change log shows the version prefixed with V and its own entry text, not the note
        // the offer carried.
        assertEquals("V2.0.0", text(log, R.id.tv_firmare_version_top));
        assertEquals("Version 2.0.0", text(log, R.id.tv_udapter_content));
    }
}
