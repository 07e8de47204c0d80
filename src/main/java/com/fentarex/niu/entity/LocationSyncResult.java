/*
 * Result of a location sync for one udid: the number of rows, a breakpoint, the synced locations,
 * and four flags for which device properties changed. getChangedFields turns the flags into field
 * names for callers.
 */
package com.fentarex.niu.entity;

import java.util.ArrayList;
import java.util.List;

public class LocationSyncResult {
    private String udid;
    /**
     * rows starts at 0, while breakpoint and locations stay null until set.
     */
    private Integer rows = 0;
    private Integer breakpoint;
    // 标识是否状态有变
    private boolean addressChanged = false;
    private boolean batteryChanged = false;
    private boolean stateChanged = false;
    private boolean modeChanged = false;

    private List<DeviceLocation> locations;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public Integer getBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(Integer breakpoint) {
        this.breakpoint = breakpoint;
    }

    public boolean isAddressChanged() {
        return addressChanged;
    }

    public void setAddressChanged(boolean addressChanged) {
        this.addressChanged = addressChanged;
    }

    public boolean isBatteryChanged() {
        return batteryChanged;
    }

    public void setBatteryChanged(boolean batteryChanged) {
        this.batteryChanged = batteryChanged;
    }

    public boolean isStateChanged() {
        return stateChanged;
    }

    public void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    public void setModeChanged(boolean modeChanged) {
        this.modeChanged = modeChanged;
    }

    public List<DeviceLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<DeviceLocation> locations) {
        this.locations = locations;
    }

    /**
     * Builds the names in fixed order address, battery, state, mode. With only battery and mode
     * changed the result is {"battery", "mode"}. With no flags set it is an empty array, never
     * null.
     */
    public String[] getChangedFields() {
        List<String> changes = new ArrayList<String>();
        if (isAddressChanged()) {
            changes.add("address");
        }
        if (isBatteryChanged()) {
            changes.add("battery");
        }
        if (isStateChanged()) {
            changes.add("state");
        }
        if (isModeChanged()) {
            changes.add("mode");
        }
        return changes.toArray(new String[changes.size()]);
    }
}
