/*
 * The result of a device sync: the full response it extends, plus the udids that were removed and
 * the devices and udids that were added.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class DeviceSyncResult extends DeviceGetAllResponse {
	
	private String[] removedUdids;

	private List<DeviceConfig> addedDevices;
	
	private String[] addedUdids;

	public String[] getRemovedUdids() {
		return removedUdids;
	}

	public void setRemovedUdids(String[] removedUdids) {
		this.removedUdids = removedUdids;
	}

	public List<DeviceConfig> getAddedDevices() {
		return addedDevices;
	}

	public void setAddedDevices(List<DeviceConfig> addedDevices) {
		this.addedDevices = addedDevices;
	}

	public String[] getAddedUdids() {
		return addedUdids;
	}

	public void setAddedUdids(String[] addedUdids) {
		this.addedUdids = addedUdids;
	}

	/**
	 * Returns true when at least one udid was removed or one device was added. addedUdids is not
	 * consulted, and null arrays or lists count as no change.
	 */
	public boolean hasChanged() {
		return (removedUdids != null && removedUdids.length > 0)
				|| (addedDevices != null && addedDevices.size() > 0);
	}
}
