/*
 * Holds the result of a vehicle check: a summary text, the per-item results keyed by item code, an
 * overall situation code, the check time and a freshness flag. It is Serializable so it can be
 * passed whole, which relies on the items map also being serializable, as LinkedHashMap is.
 */
package com.fentarex.niu.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 智能电动车体检实体类
 */

public class EbicycleResultData implements Serializable {

	private String summary;// 概要
	/**
	 * LinkedHashMap keeps the item codes in insertion order, so iterating over items follows the
	 * order the results were put in.
	 */
	private LinkedHashMap<Integer, Integer> items;// 检测项目(键：项目编码，值：项目状态)
	private Integer situationCode;// 电动车状态码
	private String checkTime;// 检测时间

	private Integer rt;// 0 历史 1 最新
	
	/**
	 * Empty constructor; every field starts null until its setter runs.
	 */
	public EbicycleResultData() {

	}

	/**
	 * 电动车检测项目状态码：
	 * 
	 * 0 异常
	 * 
	 * 1 正常
	 */
	public static final int SITUATION_ABNORMAL = 0;
	public static final int SITUATION_NORMAL = 1;

	/**
	 * 电动车概要状态：
	 * 
	 * 10 未知 11 健康 12 良好 13 一般 14 不佳
	 */
	public static final int SITUATION_UNKNOWN = 10;
	public static final int SITUATION_HEALTH = 11;
	public static final int SITUATION_WELL = 12;
	public static final int SITUATION_GENERAL = 13;
	public static final int SITUATION_BAD = 14;

	/**
	 * 0 历史 1 最新
	 */
	public static final int RT_HISTORY = 0;
	public static final int RT_LATEST = 1;
	
	public LinkedHashMap<Integer, Integer> getItems() {
		return items;
	}

	public void setItems(LinkedHashMap<Integer, Integer> items) {
		this.items = items;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Integer getSituationCode() {
		return situationCode;
	}

	public void setSituationCode(Integer situationCode) {
		this.situationCode = situationCode;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public Integer getRt() {
		return rt;
	}

	public void setRt(Integer rt) {
		this.rt = rt;
	}
}
