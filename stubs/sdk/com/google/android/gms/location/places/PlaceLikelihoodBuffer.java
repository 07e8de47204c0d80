// Stand-in for Google Play services places (com.google.android.gms.location.places): the places found around the device.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;

import java.util.ArrayList;
import java.util.List;

public class PlaceLikelihoodBuffer implements Result {

    private List<PlaceLikelihood> items;

    PlaceLikelihoodBuffer(List<PlaceLikelihood> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public PlaceLikelihood get(int index) {
        return items.get(index);
    }

    public void release() {
        items = new ArrayList<>();
    }
}
