// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): options from which BaiduMap.addOverlay builds an overlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {

    Bundle extraInfo;
    boolean visible = true;
    int zIndex;

    abstract Overlay createOverlay();

    void applyTo(Overlay overlay) {
        overlay.extraInfo = extraInfo;
        overlay.visible = visible;
        overlay.zIndex = zIndex;
    }
}
