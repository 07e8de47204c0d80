/*
 * Top of the check tree: a list of items, each holding its own sub-items. The list is null until
 * set.
 */
package com.fentarex.niu.entity.ebicycle;

import java.util.List;

/**
 * The e-bike check items (/ev/items).
 */
public class EbicycleCheckData {
    private List<EbicycleCheckItem> items;

    public List<EbicycleCheckItem> getItems() {
        return items;
    }

    public void setItems(List<EbicycleCheckItem> items) {
        this.items = items;
    }
}
