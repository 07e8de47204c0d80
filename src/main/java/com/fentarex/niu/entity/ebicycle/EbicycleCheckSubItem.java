/*
 * Leaf of the check tree. key is a boxed Integer, so unboxing it to index a result throws when it
 * is null.
 */
package com.fentarex.niu.entity.ebicycle;

/**
 * One point checked within an e-bike check item; its key indexes the check result.
 */
public class EbicycleCheckSubItem {
    private Integer key;
    private String name;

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
}
