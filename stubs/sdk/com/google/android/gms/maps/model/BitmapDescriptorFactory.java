// Stand-in for Google Play services maps (com.google.android.gms.maps.model): builds icons with the platform's BitmapFactory. Resources and
// assets are read through the context the first MapView was created with.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {

    /**
     * While this is null, fromAsset, fromFile and fromResource give descriptors with no bitmap;
     * the library's factory throws until maps are initialized.
     */
    private static Context context;

    private BitmapDescriptorFactory() {
    }

    /** Called by the stand-in MapView so that resources and assets can be read. */
    public static void setContext(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        Bitmap bitmap = null;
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
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName);
        return new BitmapDescriptor("fromFile:" + fileName, bitmap);
    }

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor("fromPath:" + absolutePath, BitmapFactory.decodeFile(absolutePath));
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
        return new BitmapDescriptor("fromResource:" + resourceId, bitmap);
    }
}
