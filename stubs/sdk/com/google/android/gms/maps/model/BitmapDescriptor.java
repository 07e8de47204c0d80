// Stand-in for Google Play services maps (com.google.android.gms.maps.model): an icon; keeps the bitmap when it could be loaded, and where it came from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final String source;
    private final Bitmap bitmap;

    BitmapDescriptor(String source, Bitmap bitmap) {
        this.source = source;
        this.bitmap = bitmap;
    }

    /**
     * The library's BitmapDescriptor has no such getter.
     */
    public String getSource() {
        return source;
    }
}
