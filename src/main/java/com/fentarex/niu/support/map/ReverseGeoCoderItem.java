/*
 * Holds one location for ReverseGeoCoder to look up. It also holds the address and landmark
 * written back, and an executed flag that is set only on a successful lookup. The geocoding code
 * never reads id, begin or time; they are carried for the caller. begin and time default to 0
 * rather than null.
 */
package com.fentarex.niu.support.map;

import com.jalrotor.map.model.CLatLng;

/**
 * 反解析元素
 */
public class ReverseGeoCoderItem {
	
	// 经纬度
	private CLatLng location;

	// 解析获取的地址以及地标
	private String address;
	private String landmark;
	
	private String id;

	// 是否已经执行
	private boolean executed = false;

	private Integer begin = 0;
	private Integer time = 0;

	/* 获取地址 */
	public String getAddress() {
		return address;
	}

	/* 设置地址 */
	public void setAddress(String address) {
		this.address = address;
	}

	/* 获取地标 */
	public String getLandmark() {
		return landmark;
	}

	/* 设置地标 */
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	/* 获取经纬度 */
	public CLatLng getLocation() {
		return location;
	}

	/* 设置经纬度 */
	public void setLocation(CLatLng location) {
		this.location = location;
	}
	
	public String getId() {
		return id;
	}	
	
	public void setId(String id) {
		this.id = id;
	}

	/* 获取是否已经执行 */
	public boolean isExecuted() {
		return executed;
	}

	/* 设置是否已经执行 */
	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public Integer getBegin() {
		return begin;
	}

	public void setBegin(Integer begin) {
		this.begin = begin;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}
}
