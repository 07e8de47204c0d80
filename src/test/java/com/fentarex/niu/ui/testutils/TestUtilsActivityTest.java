/*
 * Exercises the test tool reached from Home's entry list. The first test stages a signal level and
 * new firmware 2.0.0 on the stub, then completes the upgrade. It then looks up the device code
 * typed into the tool and checks the basic data tab, the GPS popup list and the third tab. The
 * second test sets the device state, scans a QR frame fed straight to the camera manager and
 * returns the scanner's result to the tool. It expects the code, the unchanged 1.0.0 version and
 * the offline toast. openTool and page find views the way a user reaches them, and qrFrame builds
 * the camera image.
 */
package com.fentarex.niu.ui.testutils;

import static com.fentarex.niu.TestScreens.click;
import static com.fentarex.niu.TestScreens.nextStarted;
import static com.fentarex.niu.TestScreens.open;
import static com.fentarex.niu.TestScreens.text;
import static com.fentarex.niu.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.server.SettingsRoutes;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.firmware.FirmwareUpgradeActivity;
import com.fentarex.niu.ui.vehicle.VehicleTab;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.TestUtilsScanActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The test tool: a vehicle's checks against the server (its ROM after an upgrade, its signal), its GPS list, and the scan. */
@RunWith(RobolectricTestRunner.class)
public class TestUtilsActivityTest {
    private VehicleTab tab;
    private HomeActivity home;

    @Before
    public void setUp() {
        tab = VehicleTab.start();
        // bindVehicle returns a JsonObject for d2710000; the rom object with update_support "1" is
        // added to it before the tab opens.
        JsonObject rom = new JsonObject();
        rom.addProperty("update_support", "1");
        tab.bindVehicle("d2710000", "scooter").add("rom", rom);
        home = tab.open();
    }

    @After
    public void tearDown() {
        tab.stop();
    }

    @Test
    public void aTypedDeviceCodeShowsItsDataAndGpsList() {
        tab.state.setDeviceField("d2710000", "gsm", 20);
        SettingsRoutes.setNewFirmware(tab.state, "d2710000", "2.0.0", "faster charging");
        FirmwareUpgradeActivity upgrade = open(FirmwareUpgradeActivity.class,
                new Intent(home, FirmwareUpgradeActivity.class).putExtra("udid", "d2710000"));
        // The upgrade screen must first offer the new firmware, shown by its button text, before
        // the click starts the upgrade.
        TestApp.idleUntil(() -> upgrade.getString(R.string.firmware_upgrade_new_text2).equals(text(upgrade, R.id.tv_upgrade)));
        click(upgrade, R.id.tv_upgrade);
        // The upgrade is done when the current version reads 2.0.0. This wait uses runUntil with a
        // bound of 20000, where the other waits use idleUntil.
        TestApp.runUntil(() -> "2.0.0".equals(text(upgrade, R.id.tv_current_version)), 20000);

        TestUtilsActivity tool = openTool();
        type(tool, R.id.edt_input, "d2710000");
        click(tool, R.id.tv_inquire);
        // The lookup is asynchronous. The code is shown with a space after the fourth character:
        // d2710000 becomes "d271 0000".
        TestApp.idleUntil(() -> "d271 0000".equals(text(tool, R.id.tv_udid_code)));
        // Page 0 is the basic data fragment. It must show the upgraded 2.0.0, the count 6 and
        // -73db after gsm 20 was set.
        View basic = page(tool, 0);
        assertEquals("2.0.0", ((TextView) basic.findViewById(R.id.tv_text01)).getText().toString());
        assertEquals("6", ((TextView) basic.findViewById(R.id.tv_text02)).getText().toString());
        assertEquals("-73db", ((TextView) basic.findViewById(R.id.tv_text06)).getText().toString());

        basic.findViewById(R.id.tv_text03).performClick();
        PopupWindow gps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The GPS popup lists 6 entries, the same number shown in tv_text02.
        assertEquals(6, ((ListView) gps.getContentView().findViewById(R.id.gps_list)).getAdapter().getCount());

        // The third tab's fragment may not exist yet, so page can return null. The wait covers
        // both its creation and the 100% text.
        click(tool, R.id.rb_3);
        TestApp.idleUntil(() -> page(tool, 2) != null
                && "100%".equals(((TextView) page(tool, 2).findViewById(R.id.tv_text06)).getText().toString()));
    }

    @Test
    public void aScannedOfflineDeviceCodeIsLookedUp() throws WriterException {
        // State 4 is set before the scan, and the test expects the offline toast at its end.
        tab.state.setDeviceField("d2710000", "state", 4);
        TestUtilsActivity tool = openTool();
        click(tool, R.id.tv_scan);
        ShadowActivity shadow = shadowOf(tool);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        TestUtilsScanActivity scanner = Robolectric.buildActivity(TestUtilsScanActivity.class, scan.intent).setup().get();
        // The frame holds the code as encoded by encodeDownloadUdid. The scanner must accept it
        // and then finish.
        assertTrue(CameraManager.get().deliverFrame(qrFrame(DeviceHelper.encodeDownloadUdid("d2710000"))));
        TestApp.idleUntil(scanner::isFinishing);

        // The scanner's own result code and intent are handed back to the tool, as the framework
        // would on return.
        shadow.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("d2710000", text(tool, R.id.edt_input));
        assertEquals("d271 0000", text(tool, R.id.tv_udid_code));
        // No upgrade happens in this test, so the basic tab shows 1.0.0.
        assertEquals("1.0.0", ((TextView) page(tool, 0).findViewById(R.id.tv_text01)).getText().toString());
        // The expected toast is a literal string, not a resource.
        assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the test tool from Home's entry, as the user does. */
    private TestUtilsActivity openTool() {
        // Every entry whose text equals the test tool label is clicked. The tool must then be the
        // next started activity.
        ViewGroup entries = home.findViewById(R.id.home_more_list);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (home.getString(R.string.home_entry_test_tool).equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        return open(TestUtilsActivity.class, nextStarted(TestUtilsActivity.class));
    }

    /** The view of the tab at a position, or null while it is not made. */
    private static View page(TestUtilsActivity tool, int position) {
        // types is indexed by tab position: 0 basic data, 1 test instructions, 2 electric car. The
        // first fragment of that class supplies the view.
        Class<?>[] types = {TestUtilsBasicDataFragment.class, TestUtilsTestInstructionsFragment.class,
                TestUtilsElectricCarFragment.class};
        for (Fragment fragment : tool.getSupportFragmentManager().getFragments()) {
            if (types[position].isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** What the camera sees: the QR code of the text, black on white. */
    private static Bitmap qrFrame(String text) throws WriterException {
        // The matrix is 240 by 240. Pixels are stored row by row at index y * width + x, black
        // where the matrix bit is set.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
