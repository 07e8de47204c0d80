// Stand-in for Google Play services places (com.google.android.gms.location.places): entry points of the places services.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api<Api.NoOptions> PLACE_DETECTION_API = new Api<Api.NoOptions>("Places.PLACE_DETECTION_API");

    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private Places() {
    }
}
