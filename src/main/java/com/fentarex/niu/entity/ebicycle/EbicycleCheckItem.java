/*
 * Middle level of the check tree: a numbered group with a name and an icon, whose subItems list
 * the individual points checked. key is boxed, so it may be null, and the list is stored by
 * reference, not copied.
 */
package com.fentarex.niu.entity.ebicycle;

import java.util.List;

/**
 * One e-bike check item (power, battery, display, controller…) with its icon and sub-items.
 */
public class EbicycleCheckItem {
    private Integer key;
    private String name;
    private String icon;
    private List<EbicycleCheckSubItem> subItems;

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<EbicycleCheckSubItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<EbicycleCheckSubItem> subItems) {
        this.subItems = subItems;
    }
}
