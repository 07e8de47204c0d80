// Stand-in for Google Play services places (com.google.android.gms.location.places): place detection. No place data is held here, so the
// current place answers plainly with no places (an empty buffer), on the main thread.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;

public class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
        return new PendingResult<PlaceLikelihoodBuffer>(new PlaceLikelihoodBuffer(new ArrayList<PlaceLikelihood>()));
    }
}
