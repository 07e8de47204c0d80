/*
 * Filter for a message lookup, selecting by uid and udid. It narrows results by type and state
 * arrays to include or exclude, plus a timestamp with a direction flag and a limit string. Every
 * field starts as null except beforeTimestamp, and the arrays are stored and returned as the same
 * references, with no copy made.
 */
package com.fentarex.niu.entity;

public class MessageQuery {

    private String uid;
    private String udid;
    private Integer[] includeTypes;
    private Integer[] includeStates;
    private Integer[] excludeTypes;
    private Integer[] excludeStates;
    private Integer timestamp;
    /**
     * A String rather than a number, passed along as set.
     */
    private String limit;
    
    // true:<
    // false:>
    private boolean beforeTimestamp = false;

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

    public Integer[] getIncludeTypes() {
        return includeTypes;
    }

    /**
     * Stores the caller's array itself, so later changes to that array also change this query.
     */
    public void setIncludeTypes(Integer[] includeTypes) {
        this.includeTypes = includeTypes;
    }

    public Integer[] getIncludeStates() {
        return includeStates;
    }

    public void setIncludeStates(Integer[] includeStates) {
        this.includeStates = includeStates;
    }

    public Integer[] getExcludeTypes() {
        return excludeTypes;
    }

    public void setExcludeTypes(Integer[] excludeTypes) {
        this.excludeTypes = excludeTypes;
    }

    public Integer[] getExcludeStates() {
        return excludeStates;
    }

    public void setExcludeStates(Integer[] excludeStates) {
        this.excludeStates = excludeStates;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public boolean isBeforeTimestamp() {
        return beforeTimestamp;
    }

    public void setBeforeTimestamp(boolean beforeTimestamp) {
        this.beforeTimestamp = beforeTimestamp;
    }

}
