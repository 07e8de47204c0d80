// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an icon; keeps the bitmap when it could be loaded, and where it came from.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final String source;
    private Bitmap bitmap;

    BitmapDescriptor(String source, Bitmap bitmap) {
        this.source = source;
        this.bitmap = bitmap;
    }

    /** How the icon was made, e.g. "fromResource:2131230720". */
    public String getSource() {
        return source;
    }
}
