/*
 * Describes one device category: its number, its name, many string settings, an ignore list and a
 * list of LocationRate modes. getLocationRate picks one entry from the modes. Gson turns the modes
 * list into a JSON string and back, so it can be kept as text, and getModesAsJson writes the text
 * that fromModesJson reads.
 */
package com.fentarex.niu.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentarex.niu.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceCategory {

	private Integer rowid;
	private Integer category;
	private String name;
	private String x2;
	private String x3;
	private String x2_bind;
	private String x3_bind;
	private String x4;
	private String x4_bind;
	private String x2_list;
	private String x3_list;
	private String x4_list;
	private String lang;
	private String[] ignore;
	/**
	 * This field may be null; every method below treats null and an empty list alike.
	 */
	private List<LocationRate> modes;
	
	private String x2_bind_logo1;
	private String x3_bind_logo1;
	private String x4_bind_logo1;
	private String x2_bind_logo2;
	private String x3_bind_logo2;
	private String x4_bind_logo2;
	
	public Integer getRowid() {
		return rowid;
	}
	public void setRowid(Integer rowid) {
		this.rowid = rowid;
	}
	public Integer getCategory() {
		return category;
	}
	public void setCategory(Integer category) {
		this.category = category;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getX2() {
		return x2;
	}
	public void setX2(String x2) {
		this.x2 = x2;
	}
	public String getX3() {
		return x3;
	}
	public void setX3(String x3) {
		this.x3 = x3;
	}
	public String getX2_bind() {
		return x2_bind;
	}
	public void setX2_bind(String x2_bind) {
		this.x2_bind = x2_bind;
	}
	public String getX3_bind() {
		return x3_bind;
	}
	public void setX3_bind(String x3_bind) {
		this.x3_bind = x3_bind;
	}
	public String getX4() {
		return x4;
	}
	public void setX4(String x4) {
		this.x4 = x4;
	}
	public String getX4_bind() {
		return x4_bind;
	}
	public void setX4_bind(String x4_bind) {
		this.x4_bind = x4_bind;
	}
	public String getX2_list() {
		return x2_list;
	}
	public void setX2_list(String x2_list) {
		this.x2_list = x2_list;
	}
	public String getX3_list() {
		return x3_list;
	}
	public void setX3_list(String x3_list) {
		this.x3_list = x3_list;
	}
	public String getX4_list() {
		return x4_list;
	}
	public void setX4_list(String x4_list) {
		this.x4_list = x4_list;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String[] getIgnore() {
		return ignore;
	}
	public void setIgnore(String[] ignore) {
		this.ignore = ignore;
	}
	public List<LocationRate> getModes() {
		return modes;
	}
	public void setModes(List<LocationRate> modes) {
		this.modes = modes;
	}
	
	public String getX2_bind_logo1() {
		return x2_bind_logo1;
	}
	public void setX2_bind_logo1(String x2_bind_logo1) {
		this.x2_bind_logo1 = x2_bind_logo1;
	}
	public String getX3_bind_logo1() {
		return x3_bind_logo1;
	}
	public void setX3_bind_logo1(String x3_bind_logo1) {
		this.x3_bind_logo1 = x3_bind_logo1;
	}
	public String getX4_bind_logo1() {
		return x4_bind_logo1;
	}
	public void setX4_bind_logo1(String x4_bind_logo1) {
		this.x4_bind_logo1 = x4_bind_logo1;
	}
	public String getX2_bind_logo2() {
		return x2_bind_logo2;
	}
	public void setX2_bind_logo2(String x2_bind_logo2) {
		this.x2_bind_logo2 = x2_bind_logo2;
	}
	public String getX3_bind_logo2() {
		return x3_bind_logo2;
	}
	public void setX3_bind_logo2(String x3_bind_logo2) {
		this.x3_bind_logo2 = x3_bind_logo2;
	}
	public String getX4_bind_logo2() {
		return x4_bind_logo2;
	}
	public void setX4_bind_logo2(String x4_bind_logo2) {
		this.x4_bind_logo2 = x4_bind_logo2;
	}
	
	/**
	 * Returns the first mode entry whose mode equals the argument, skipping entries whose mode is
	 * null. A null argument always yields null, even when an entry has a null mode. With modes 1,
	 * 2, 2 and argument 2, the first entry holding 2 is returned.
	 */
	public LocationRate getLocationRate(Integer mode) {
		if (mode == null || getModes() == null || getModes().size() == 0) {
			return null;
		}
		
		for (LocationRate lr : getModes()) {
			if (lr.getMode() != null && lr.getMode().equals(mode)) {
				return lr;
			}
		}
		
		return null;
	}
	
	public String getModesAsJson() {
		// Null or empty lists give an empty string rather than JSON. fromModesJson turns that
		// string back into an empty list, so a null list round-trips as an empty one.
		if (getModes() == null || getModes().size() == 0) {
			return "";
		}
		
		// A new Gson is built on every call, and no instance is kept on the object.
		Gson gson = new Gson();
		return gson.toJson(getModes());
	}
	
	public static List<LocationRate> fromModesJson(String json) {
		if (StringUtils.isBlank(json)) {
			// A new mutable list is returned each time, so blank input never yields null.
			return new ArrayList<LocationRate>();
		}
		
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
		// so Gson builds LocationRate objects rather than untyped maps.
		return gson.fromJson(json, new TypeToken<List<LocationRate>>() {}.getType());
	}
}
