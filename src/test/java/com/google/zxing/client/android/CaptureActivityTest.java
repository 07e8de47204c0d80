/*
 * Follows adding a device by QR code. From the device list, the right header button opens
 * CaptureActivity, and a frame holding the device's code goes to CameraManager. The scan then
 * leads through DeviceBindInputActivity to DeviceBindSuccessActivity. The user starts with one
 * bound device, so after the bind the reloaded list must show two rows.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestApp;
import com.fentarex.niu.TestScreens;
import com.fentarex.niu.ui.device.DeviceBindInputActivity;
import com.fentarex.niu.ui.device.DeviceBindSuccessActivity;
import com.fentarex.niu.ui.device.DeviceHelper;
import com.fentarex.niu.ui.device.DeviceListActivity;
import com.fentarex.niu.ui.device.DeviceUser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The scanner of the device list reads a device's QR code and binds it; the device joins the list. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private DeviceUser user;

    @Before
    public void setUp() {
        user = DeviceUser.start();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** What the camera sees: the QR code of the text, black on white. */
    private static Bitmap qrFrame(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // The array is sized from the matrix, not from 240, because QRCodeWriter never returns
        // less than the size asked for but returns more when the code needs more pixels.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Pixels are stored row by row: with a width of 240, the module at x 3, y 2 lands
                // at index 2 * 240 + 3 = 483.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aScannedCodeBindsTheDeviceAndTheListShowsIt() throws WriterException {
        // A device bound beforehand gives the list one row to start with.
        user.bind("d1", "Scooter", DeviceUser.now() - 60);
        user.login();
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        list.get().findViewById(R.id.common_header_iv_right).performClick();
        TestScreens.follow(CaptureActivity.class);

        // The frame carries the udid in the form that DeviceHelper.encodeDownloadUdid makes, so
        // the scan must turn it back into "tracker0042", as checked below.
        assertTrue(CameraManager.get().deliverFrame(qrFrame(DeviceHelper.encodeDownloadUdid("tracker0042"))));
        DeviceUser.awaitStarted();
        TestScreens.follow(DeviceBindInputActivity.class);
        DeviceUser.awaitStarted();
        DeviceBindSuccessActivity done = TestScreens.follow(DeviceBindSuccessActivity.class);
        assertEquals("Device 0042", ((TextView) done.findViewById(R.id.bind_success_tvName)).getText().toString());
        assertTrue(user.state.user(user.uid).udids.contains("tracker0042"));

        list.pause().resume();
        ListView rows = (ListView) list.get().findViewById(R.id.device_list);
        // The rows come in asynchronously after the pause and resume, so the test waits for two
        // child views before it checks the adapter.
        TestApp.runUntil(() -> rows.getChildCount() == 2);
        assertEquals(2, rows.getAdapter().getCount());
    }
}
