// Stand-in for Google Play services places (com.google.android.gms.location.places): a place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    String getId();

    LatLng getLatLng();
}
