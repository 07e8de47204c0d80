/*
 * A response holding a list of device categories plus count and last values, with a lookup of one
 * category by its number.
 */
package com.fentarex.niu.entity;

import java.util.List;

public class DeviceCategories extends BaseResponse {

	private Integer count;

	private List<DeviceCategory> config;

	private Integer last;
	
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<DeviceCategory> getConfig() {
		return config;
	}

	public void setConfig(List<DeviceCategory> config) {
		this.config = config;
	}

	public Integer getLast() {
		return last;
	}

	public void setLast(Integer last) {
		this.last = last;
	}
	
	/**
	 * A linear search that returns the first entry whose category equals the argument, so
	 * duplicates resolve to the earliest one. A null argument matches an entry with a null
	 * category, and a null or empty list gives null.
	 */
	public DeviceCategory find(Integer category) {
		if (this.config == null || this.config.size() == 0) {
			return null;
		}
		
		for (DeviceCategory dc : this.config) {
			if (category == null ? dc.getCategory() == null : category.equals(dc.getCategory())) {
				return dc;
			}
		}
		
		return null;
	}
}
