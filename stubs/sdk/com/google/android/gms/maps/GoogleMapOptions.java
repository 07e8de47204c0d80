// Stand-in for Google Play services maps (com.google.android.gms.maps): settings for a new MapView.
package com.google.android.gms.maps;

/**
 * Unlike Google's GoogleMapOptions, only these seven settings exist here, with no camera, lite
 * mode or zoom-preference options.
 */
public final class GoogleMapOptions {

    boolean compassEnabled = true;
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean rotateGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean zoomControlsEnabled = true;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        this.scrollGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }
}
