// Stand-in for Google Play services maps (com.google.android.gms.maps): a change of camera, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(GoogleMap map, CameraPosition current) {
        return change.apply(map, current);
    }
}
