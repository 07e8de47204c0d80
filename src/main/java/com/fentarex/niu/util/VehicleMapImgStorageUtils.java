/*
 * Saves and loads map snapshot images as files directly under the external storage root.
 * storeToSDRoot writes the given bytes to the named file, and getImgFromSDRoot reads that file
 * back and decodes it into a Bitmap. Both resolve the same path from the file name, so a name
 * saved by one can be loaded by the other. Both catch IOException, print the stack trace and
 * report failure, false or null, instead of throwing.
 */
package com.fentarex.niu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 地图截图的SD卡存储类
 */
public class VehicleMapImgStorageUtils {

    /**
     * 存储的内容以byte形式存储在根目录里
     * 
     * @param fileName
     * @param imgBuff
     * @return
     */
    public static boolean storeToSDRoot(String fileName, byte[] imgBuff) {
        boolean result = false;
        // The file is placed directly in the external storage root with no subfolder.
        String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdRoot, fileName);
        try {
            // Opening without append mode replaces any existing file of the same name. Any
            // IOException, including a missing or unwritable location, leads to false.
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(imgBuff);
            outputStream.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从sd载体中获得图片存储的byte数组，再转换成Bitmap
     * 
     * @param fileName
     * @return
     */
    public static Bitmap getImgFromSDRoot(String fileName) {
        Bitmap bitmap = null;
        String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdRoot, fileName);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // The file is copied in 1024-byte chunks until read returns -1 at end of file.
            while ((n = inputStream.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            inputStream.close();
            byte[] contentBuff = bos.toByteArray();
            // An empty file skips decoding and returns null. decodeByteArray also returns null for
            // bytes it cannot decode, and a missing file ends in the catch block with null.
            if (contentBuff != null && contentBuff.length != 0) {
                bitmap = BitmapFactory.decodeByteArray(contentBuff, 0, contentBuff.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
