/*
 * A safe zone in the shape shared by the local table row and the server list entry. It is a circle
 * of radius metres around lat/lng, tied to a user and a device, with a name, address, landmark,
 * map snapshot path and state. rowid identifies the local row and zid the zone itself, so the two
 * keys are separate and either may be null.
 */
package com.fentarex.niu.entity;

/**
 * A safe zone (table safe_region, list key zone of /service/safezone): a circle of radius metres
 * around lat/lng.
 */
public class SafeRegion {
    /**
     * Boxed, so it can stay null for a zone that has no local id yet.
     */
    private Integer rowid; //本地标识
    private String zid; //安全区ID
    private String uid; //所属用户
    private String udid;
    private String user;
    private String name;
    private String address;
    private String landmark;
    private String map; //地图截图路径
    private Double lat;
    private Double lng;
    /**
     * Whole metres. By the circle definition, a point lies inside when its distance to lat/lng is
     * at most radius, e.g. radius 200 covers a point 150 m away.
     */
    private Integer radius; //半径(米)
    private Integer state;

    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }

    public String getZid() {
        return zid;
    }

    public void setZid(String zid) {
        this.zid = zid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
