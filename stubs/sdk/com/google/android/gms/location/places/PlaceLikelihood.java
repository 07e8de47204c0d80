// Stand-in for Google Play services places (com.google.android.gms.location.places): a place with how likely the device is there.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {

    /**
     * Lacks the library's getLikelihood().
     */
    Place getPlace();
}
