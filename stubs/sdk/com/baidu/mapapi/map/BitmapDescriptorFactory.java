// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): builds icons from the sources the SDK accepts, loading them with the platform's BitmapFactory.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        Bitmap bitmap = null;
        Context context = SDKInitializer.getContext();
        if (context != null) {
            try (InputStream in = context.getAssets().open(assetName)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return new BitmapDescriptor("fromAsset:" + assetName, bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor("fromBitmap", image);
    }

    public static BitmapDescriptor fromFile(String fileName) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = null;
        if (context != null) {
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName);
        }
        return new BitmapDescriptor("fromFile:" + fileName, bitmap);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor("fromPath:" + absolutePath, BitmapFactory.decodeFile(absolutePath));
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = SDKInitializer.getContext();
        Bitmap bitmap = null;
        if (context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        return new BitmapDescriptor("fromResource:" + resourceId, bitmap);
    }
}
