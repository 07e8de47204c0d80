/*
 * A mutable record of one device location point: identifiers, a time, coordinates, and matching
 * address and landmark text held in several suffixed variants. It also holds accuracy, course,
 * speed, order and trip number. Fields are filled through setters and read back through getters,
 * and the class has no logic of its own. Most fields are boxed and stay null until set, while
 * begin, ignore and store start with values and the int fields start at 0.
 */
package com.fentarex.niu.entity;

import java.util.Date;

public class DeviceLocation {
	
	/**
	 * Two named int values; nothing in this class compares type against them.
	 */
	public static final int TYPE_GPS = 0;
	public static final int TYPE_AGPS = 1;
	
	private Integer rowid;
	private Integer id;
	private String udid;
	private Integer time;
	/**
	 * This starts at 0, and setBegin takes an int, so getBegin never returns null.
	 */
	private Integer begin = 0;
	private Integer record;
	private String address;
	private Double lat;
	private Double lng;
	private Integer state;
	private String landmark;
	private Integer type;
	private Integer coord;

	/**
	 * This starts false, and setIgnore takes a primitive, so getIgnore never returns null.
	 */
	private Boolean ignore = false;
	
	private Double lat_gcj;
	private Double lng_gcj;
	
	private Double lat_wgs;
	private Double lng_wgs;
	
	private String address_gcj;
	private String landmark_gcj;
	
	private String address_wgs;
	private String landmark_wgs;
	
	private Double lat_bd;
	private Double lng_bd;
	
	private String address_bd;
	private String landmark_bd;
	
	/**
	 * This defaults to 1 on every new instance, and setStore accepts any int without a range
	 * check.
	 */
	private int store = 1;
	
	/**
	 * The getter and setter hand over the same mutable Date instance without copying it.
	 */
	private Date date;
	private Float accuracy;
	private Integer course;
	private Integer speed;
	/**
	 * order, stayTimeLevel and tripNum are primitives and read 0 until set.
	 */
	private int order;
	// 停留时间级别
	private int stayTimeLevel;
	private int tripNum;
	
	public Integer getRowid() {
		return rowid;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getUdid() {
		return udid;
	}
	
	public Integer getTime() {
		return time;
	}
	
	public Integer getBegin() {
		return begin;
	}

	public Integer getRecord() {
		return record;
	}
	
	/**
	 * setRecord takes an Integer, unlike the int setters near it, so record can be set back to
	 * null.
	 */
	public void setRecord(Integer record) {
		this.record = record;
	}

	public String getAddress() {
		return address;
	}
	
	public Double getLat() {
		return lat;
	}
	
	public Double getLng() {
		return lng;
	}
	
	public Integer getState() {
		return state;
	}
	
	public String getLandmark() {
		return landmark;
	}
	
	public Integer getType() {
		return type;
	}

	public Boolean getIgnore() {
		return ignore;
	}

	/**
	 * The setters from here on take primitives, so these fields can be set but never reset to null
	 * through them. Their getters return boxed values that are null until set, and unboxing such a
	 * result before the setter has run throws NullPointerException.
	 */
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public Integer getCoord() {
		return coord;
	}

	/**
	 * The coord setter and the suffixed coordinate and text setters take boxed values or strings
	 * and accept null.
	 */
	public void setCoord(Integer coord) {
		this.coord = coord;
	}

	public Double getLat_gcj() {
		return lat_gcj;
	}

	public void setLat_gcj(Double lat_gcj) {
		this.lat_gcj = lat_gcj;
	}

	public Double getLng_gcj() {
		return lng_gcj;
	}

	public void setLng_gcj(Double lng_gcj) {
		this.lng_gcj = lng_gcj;
	}

	public Double getLat_wgs() {
		return lat_wgs;
	}

	public void setLat_wgs(Double lat_wgs) {
		this.lat_wgs = lat_wgs;
	}

	public Double getLng_wgs() {
		return lng_wgs;
	}

	public void setLng_wgs(Double lng_wgs) {
		this.lng_wgs = lng_wgs;
	}

	public String getAddress_gcj() {
		return address_gcj;
	}

	public void setAddress_gcj(String address_gcj) {
		this.address_gcj = address_gcj;
	}

	public String getLandmark_gcj() {
		return landmark_gcj;
	}

	public void setLandmark_gcj(String landmark_gcj) {
		this.landmark_gcj = landmark_gcj;
	}

	public String getAddress_wgs() {
		return address_wgs;
	}

	public void setAddress_wgs(String address_wgs) {
		this.address_wgs = address_wgs;
	}

	public String getLandmark_wgs() {
		return landmark_wgs;
	}

	public void setLandmark_wgs(String landmark_wgs) {
		this.landmark_wgs = landmark_wgs;
	}

	public Double getLat_bd() {
		return lat_bd;
	}

	public void setLat_bd(Double lat_bd) {
		this.lat_bd = lat_bd;
	}

	public Double getLng_bd() {
		return lng_bd;
	}

	public void setLng_bd(Double lng_bd) {
		this.lng_bd = lng_bd;
	}

	public String getAddress_bd() {
		return address_bd;
	}

	public void setAddress_bd(String address_bd) {
		this.address_bd = address_bd;
	}

	public String getLandmark_bd() {
		return landmark_bd;
	}

	public void setLandmark_bd(String landmark_bd) {
		this.landmark_bd = landmark_bd;
	}

	public int getStore() {
		return store;
	}

	public void setStore(int store) {
		this.store = store;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public int getOrder() {
		return order;
	}

	public int getStayTimeLevel() {
		return stayTimeLevel;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStayTimeLevel(int stayTimeLevel) {
		this.stayTimeLevel = stayTimeLevel;
	}

	public Integer getCourse() {
		return course;
	}

	public void setCourse(Integer course) {
		this.course = course;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}
	
	public int getTripNum() {
		return tripNum;
	}

	public void setTripNum(int tripNum) {
		this.tripNum = tripNum;
	}
}
