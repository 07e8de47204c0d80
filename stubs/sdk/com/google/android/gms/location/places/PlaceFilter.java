// Stand-in for Google Play services places (com.google.android.gms.location.places): restricts the places returned.
package com.google.android.gms.location.places;

public final class PlaceFilter {

    public PlaceFilter() {
    }
}
