/*
 * Response carrying signal readings. All four values are Integer wrappers that stay null until
 * set, and the quality thresholds noted beside gsm and gps are not applied anywhere in this class.
 */
package com.fentarex.niu.entity;

/***
 * 电动车信号强度
 *
 */
public class EbikeSignalResponse extends BaseResponse {

    private Integer nowtime;//当前时间
    private Integer gsm;//gsm 20 以上为优
    private Integer gps;//gps 9颗或者以上 优
    private Integer time;//结果返回时间
	public Integer getNowtime() {
		return nowtime;
	}
	public void setNowtime(Integer nowtime) {
		this.nowtime = nowtime;
	}
	public Integer getGsm() {
		return gsm;
	}
	public void setGsm(Integer gsm) {
		this.gsm = gsm;
	}
	public Integer getGps() {
		return gps;
	}
	public void setGps(Integer gps) {
		this.gps = gps;
	}
	public Integer getTime() {
		return time;
	}
	public void setTime(Integer time) {
		this.time = time;
	}
}
