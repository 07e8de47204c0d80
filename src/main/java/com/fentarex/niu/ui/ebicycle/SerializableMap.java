/*
 * Wraps a map from month keys to sets of marked days so it can travel in a Bundle as one
 * Serializable extra.
 */
package com.fentarex.niu.ui.ebicycle;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Carries the marked days of a calendar (month key to the set of its marked days) in a Bundle.
 */
public class SerializableMap implements Serializable {

    /**
     * Whether this really serializes depends on the Map and Set implementations put in.
     */
    private Map<String, Set<String>> map;

    public Map<String, Set<String>> getMap() {
        return map;
    }

    public void setMap(Map<String, Set<String>> map) {
        this.map = map;
    }
}
