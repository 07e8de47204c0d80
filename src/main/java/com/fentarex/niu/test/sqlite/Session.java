/*
 * Holds a test row's id, description and epoch-millisecond time, and formats that time as a local
 * timestamp with milliseconds.
 */
package com.fentarex.niu.test.sqlite;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 用于测试sqlite多线程的实体类
 */
public class Session {

	private Integer id;

	private String desc;

	private Long time;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	/**
	 * Needs time set, since unboxing null throws; a fresh SimpleDateFormat per call avoids sharing
	 * one formatter across timer threads.
	 */
	public String getTimeString() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		return df.format(c.getTime());
	}

}
