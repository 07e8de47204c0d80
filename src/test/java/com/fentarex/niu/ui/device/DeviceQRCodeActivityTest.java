/*
 * Drives the share-code flow under Robolectric with native graphics. A bound, logged-in vehicle's
 * settings screen opens the QR screen. Its drawn bitmap is decoded back, and the udid is recovered
 * through DeviceHelper.decodeUdid. The same screen then serves the copy and save buttons, which
 * are checked through the clipboard, the latest toast and the JPEG written to the shadow content
 * resolver. Each test gets a fresh DeviceUser in setUp and stops its server in tearDown.
 */
package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.google.zxing.client.android.QRCodeDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The device's QR code: it reads back as the device, copies its code and saves it to the album on white. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceQRCodeActivityTest {
    /**
     * Fresh for each test; it holds the stub server and the registered user the flow logs in as.
     */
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
    public void theQrCodeReadsAsTheDeviceCopiesAndSaves() {
        // The last position is 60 seconds in the past. Binding comes before login because login is
        // when the app's cache is filled with the user's devices.
        user.bind("tracker0042", "Scooter", DeviceUser.now() - 60);
        user.login();
        DeviceSettingActivity settings = DeviceUser.settings("tracker0042");
        TestScreens.click(settings, R.id.device_setting_ivShareCode);
        DeviceQRCodeActivity qr = TestScreens.follow(DeviceQRCodeActivity.class);

        ImageView image = (ImageView) qr.findViewById(R.id.device_qrcode_ivImage);
        // Decodes the pixels actually set on the ImageView, so a change in the encoded payload
        // fails here. The decoded text goes through DeviceHelper.decodeUdid before it is compared.
        String text = QRCodeDecoder.decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("tracker0042", DeviceHelper.decodeUdid(text));

        TestScreens.click(qr, R.id.device_qrcode_tvCopy);
        ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tracker0042", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(qr.getString(R.string.device_qrcode_copy_aleardy), ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver gives the next insert id 1, so the saved image's URI ends in "1".
        // The stream registered on the next line then receives the bytes the save writes; without
        // both steps there would be nothing to decode below.
        shadowOf(qr.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(qr.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        View shown = (View) image.getParent();
        // Taken before saving, so the check after the click can tell whether saving shifted the
        // code's container.
        int shownTop = shown.getTop();
        TestScreens.click(qr, R.id.device_qrcode_btnSave);
        // the code on the screen stays below the header
        assertEquals(shownTop, shown.getTop());
        assertEquals("The QR code image was saved to the album", ShadowToast.getTextOfLatestToast());
        // If the save wrote nothing decodable, decodeByteArray returns null and the getPixel calls
        // below fail.
        Bitmap jpeg = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // white around the code and under its "Device code" line
        assertTrue(Color.red(jpeg.getPixel(2, 2)) > 240 && Color.red(jpeg.getPixel(2, jpeg.getHeight() - 3)) > 240);
    }
}
