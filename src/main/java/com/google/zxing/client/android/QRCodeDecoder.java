/*
 * Static helpers that turn a bitmap into ARGB pixels, binarize them with HybridBinarizer and run
 * QRCodeReader with UTF-8 and TRY_HARDER hints. decodeFile first loads the picture downsampled so
 * large photos fit in memory. Every failure to find a code comes back as null rather than as an
 * exception.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * Decodes a QR code in a camera frame or in a picture file with zxing core.
 */
public final class QRCodeDecoder {
    private static final String TAG = QRCodeDecoder.class.getSimpleName();

    private QRCodeDecoder() {
    }

    /**
     * The text of the QR code in the bitmap, or null when none can be read.
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, e.g. a 400 x 300 bitmap needs 120000 entries, which is why files are
        // downsampled first.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        // TRY_HARDER trades speed for a more thorough search of the image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            Log.d(TAG, "no QR code: " + e);
            return null;
        }
    }

    /**
     * Reads a picture file scaled down to about 400 px and decodes it; null when unreadable.
     */
    public static String decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Based on height alone: a 1600 px tall photo gives 4 and loads about 400 px tall,
        // anything under 800 px stays at 1, and an unreadable file's outHeight of -1 also gives 1.
        options.inSampleSize = Math.max(1, options.outHeight / 400);
        // When the file cannot be read, BitmapFactory returns null and decode passes that on as
        // null.
        return decode(BitmapFactory.decodeFile(path, options));
    }
}
