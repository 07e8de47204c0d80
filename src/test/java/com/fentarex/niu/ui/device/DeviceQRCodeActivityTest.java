package com.fentarex.niu.ui.device;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fentarex.niu.R;
import com.fentarex.niu.TestScreens;
import com.google.zxing.client.android.QRCodeDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3, the device's QR code: it reads back as the device, copies its code and saves to the album. */
@RunWith(RobolectricTestRunner.class)
public class DeviceQRCodeActivityTest {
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
        user.bind("tracker0042", "Scooter", DeviceUser.now() - 60);
        user.login();
        DeviceSettingActivity settings = DeviceUser.settings("tracker0042");
        settings.findViewById(R.id.device_setting_ivShareCode).performClick();
        DeviceQRCodeActivity qr = TestScreens.follow(DeviceQRCodeActivity.class);

        ImageView image = (ImageView) qr.findViewById(R.id.device_qrcode_ivImage);
        String text = QRCodeDecoder.decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("tracker0042", DeviceHelper.decodeUdid(text));

        qr.findViewById(R.id.device_qrcode_tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("tracker0042", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(qr.getString(R.string.device_qrcode_copy_aleardy), ShadowToast.getTextOfLatestToast());

        qr.findViewById(R.id.device_qrcode_btnSave).performClick();
        assertEquals("The QR code image was saved to the album", ShadowToast.getTextOfLatestToast());
    }
}
