/*
 * Carries the two-wheeler status reply and moves it between components through an Android Intent.
 * putToIntent flattens the code, the message and each set field of the inner
 * EbicycleIntelligentInner into extras under fixed keys. getFromIntent rebuilds an object from
 * those same keys, so the two methods must keep matching key names and value types. Absent values
 * travel as missing extras rather than zeros, which lets the rebuilt object keep null for fields
 * that were never reported.
 */
package com.fentarex.niu.entity;

import android.content.Intent;

import com.fentarex.niu.util.StringUtils;

/**
 * 
 * 智能两轮车信息实体类
 *
 */
public class EbicycleIntelligentObject extends BaseResponse {
	/**
	 * Null when the reply carried no payload; getFromIntent leaves it null for any code other than
	 * 200.
	 */
	private EbicycleIntelligentInner data;

	public EbicycleIntelligentInner getData() {
		return data;
	}

	public void setData(EbicycleIntelligentInner data) {
		this.data = data;
	}
	
	/**
	 * Writes the reply into the given intent as flat extras, and returns without touching anything
	 * when either argument is null. Each numeric field is written only when non-null and each
	 * string only when non-blank, so a later getFromIntent can detect the gap with hasExtra. For
	 * example, an object with code 200, battery 80 and lock null yields only the extras code and
	 * battery.
	 */
	public static void putToIntent(EbicycleIntelligentObject object, Intent intent) {
		if (object == null || intent == null)
			return;

		// getFromIntent checks this extra first, so an object whose code is null produces an
		// intent that reads back as null.
		if (null != object.getCode())
			intent.putExtra("code", object.getCode());
		// Blank messages are dropped, so a blank msg comes back as null rather than as the
		// original blank text.
		if (!StringUtils.isBlank(object.getMsg()))
			intent.putExtra("msg", object.getMsg());

		// With no payload only code and msg are written, yet the reader still builds an empty
		// inner object when code is 200.
		EbicycleIntelligentInner data = object.getData();
		if (data != null) {
			if (!StringUtils.isBlank(data.getUdid()))
				intent.putExtra("udid", data.getUdid());
			if (null != data.getTime())
				intent.putExtra("time", data.getTime());
			if (null != data.getBattery())
				intent.putExtra("battery", data.getBattery());
			if (null != data.getState())
				intent.putExtra("state", data.getState());
			if (null != data.getMile())
				intent.putExtra("mile", data.getMile());
			// energy, voltage, mileage and lastmile are Float, and getFromIntent reads exactly
			// these four with getFloatExtra and the rest with getIntExtra, so changing a field's
			// type means changing both sides together.
			if (null != data.getEnergy())
				intent.putExtra("energy", data.getEnergy());
			if (null != data.getLock())
				intent.putExtra("lock", data.getLock());
			if (null != data.getRemain())
				intent.putExtra("remain", data.getRemain());
			if (null != data.getSituationCode())
				intent.putExtra("situationCode", data.getSituationCode());
			if (!StringUtils.isBlank(data.getSituation()))
				intent.putExtra("situation", data.getSituation());
			if (null != data.getCurrent())
				intent.putExtra("current", data.getCurrent());
			if (null != data.getSpeed())
				intent.putExtra("speed", data.getSpeed());
			if (null != data.getVoltage())
				intent.putExtra("voltage", data.getVoltage());
			if (null != data.getGear())
				intent.putExtra("gear", data.getGear());
			if (null != data.getPower())
				intent.putExtra("power", data.getPower());
			if (null != data.getLight())
				intent.putExtra("light", data.getLight());
			if (null != data.getLeft())
				intent.putExtra("left", data.getLeft());
			if (null != data.getRight())
				intent.putExtra("right", data.getRight());
			if (null != data.getBrake())
				intent.putExtra("brake", data.getBrake());
			if (null != data.getSlide())
				intent.putExtra("slide", data.getSlide());
			if (null != data.getBack())
				intent.putExtra("back", data.getBack());
			if (null != data.getTurnon())
				intent.putExtra("turnon", data.getTurnon());
			if (null != data.getRun())
				intent.putExtra("run", data.getRun());
			if (null != data.getMileage())
				intent.putExtra("mileage", data.getMileage());
			if (null != data.getGuard())
				intent.putExtra("guard", data.getGuard());
			if (null != data.getRemind())
				intent.putExtra("remind", data.getRemind());
			if (null != data.getNotice())
				intent.putExtra("notice", data.getNotice());
			if (null != data.getAbmove())
				intent.putExtra("abmove", data.getAbmove());
			
			if (null != data.getRt())
				intent.putExtra("rt", data.getRt());
			if (null != data.getStatus())
				intent.putExtra("status", data.getStatus());
			if (!StringUtils.isBlank(data.getDesc()))
				intent.putExtra("desc", data.getDesc());
			
			if (null != data.getLastmile())
				intent.putExtra("lastmile", data.getLastmile());
		}
	}
	
	/**
	 * Rebuilds an object from extras written by putToIntent. It returns null when the intent is
	 * null or lacks the code extra, which is also what an object with a null code leaves behind.
	 * The inner data is created only when the code reads as 200; for any other code the result
	 * holds just code and msg.
	 */
	public static EbicycleIntelligentObject getFromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra("code"))
			return null;

		// hasExtra has already confirmed the key, so the 200 default applies only if the stored
		// value cannot be read as an int.
		int code = intent.getIntExtra("code", 200);
		EbicycleIntelligentObject object = new EbicycleIntelligentObject();
		object.setCode(intent.getIntExtra("code", 200));
		object.setMsg(intent.getStringExtra("msg"));
		if (code == 200) {
			EbicycleIntelligentInner data = new EbicycleIntelligentInner();
			object.setData(data);

			// Read without a hasExtra guard, and getStringExtra yields null for a missing key. So
			// the inner object's empty-string default for udid becomes null whenever udid was
			// blank or absent on the writing side.
			data.setUdid(intent.getStringExtra("udid"));
			// Each numeric field is guarded by hasExtra so that a field absent from the intent
			// stays null instead of taking the 0 default passed to the getter.
			if (intent.hasExtra("time")) {
				data.setTime(intent.getIntExtra("time", 0));
			}
			if (intent.hasExtra("battery")) {
				data.setBattery(intent.getIntExtra("battery", 0));
			}
			if (intent.hasExtra("state")) {
				data.setState(intent.getIntExtra("state", 0));
			}
			if (intent.hasExtra("mile")) {
				data.setMile(intent.getIntExtra("mile", 0));
			}
			if (intent.hasExtra("energy")) {
				data.setEnergy(intent.getFloatExtra("energy", 0f));
			}
			if (intent.hasExtra("lock")) {
				data.setLock(intent.getIntExtra("lock", 0));
			}
			if (intent.hasExtra("remain")) {
				data.setRemain(intent.getIntExtra("remain", 0));
			}
			if (intent.hasExtra("situationCode")) {
				data.setSituationCode(intent.getIntExtra("situationCode", 0));
			}
			// situation, like udid, is read unguarded and ends up null when absent. desc below is
			// guarded, which gives the same null result because desc has no initial value.
			data.setSituation(intent.getStringExtra("situation"));
			if (intent.hasExtra("current")) {
				data.setCurrent(intent.getIntExtra("current", 0));
			}
			if (intent.hasExtra("speed")) {
				data.setSpeed(intent.getIntExtra("speed", 0));
			}
			if (intent.hasExtra("voltage")) {
				data.setVoltage(intent.getFloatExtra("voltage", 0f));
			}
			if (intent.hasExtra("gear")) {
				data.setGear(intent.getIntExtra("gear", 0));
			}
			if (intent.hasExtra("power")) {
				data.setPower(intent.getIntExtra("power", 0));
			}
			if (intent.hasExtra("light")) {
				data.setLight(intent.getIntExtra("light", 0));
			}
			if (intent.hasExtra("left")) {
				data.setLeft(intent.getIntExtra("left", 0));
			}
			if (intent.hasExtra("right")) {
				data.setRight(intent.getIntExtra("right", 0));
			}
			if (intent.hasExtra("brake")) {
				data.setBrake(intent.getIntExtra("brake", 0));
			}
			if (intent.hasExtra("slide")) {
				data.setSlide(intent.getIntExtra("slide", 0));
			}
			if (intent.hasExtra("back")) {
				data.setBack(intent.getIntExtra("back", 0));
			}
			if (intent.hasExtra("turnon")) {
				data.setTurnon(intent.getIntExtra("turnon", 0));
			}
			if (intent.hasExtra("run")) {
				data.setRun(intent.getIntExtra("run", 0));
			}
			if (intent.hasExtra("mileage")) {
				data.setMileage(intent.getFloatExtra("mileage", 0f));
			}
			if (intent.hasExtra("guard")) {
				data.setGuard(intent.getIntExtra("guard", 0));
			}
			if (intent.hasExtra("remind")) {
				data.setRemind(intent.getIntExtra("remind", 0));
			}
			if (intent.hasExtra("notice")) {
				data.setNotice(intent.getIntExtra("notice", 0));
			}
			if (intent.hasExtra("abmove")) {
				data.setAbmove(intent.getIntExtra("abmove", 0));
			}
			
			if (intent.hasExtra("rt")) {
				data.setRt(intent.getIntExtra("rt", 0));
			}
			if (intent.hasExtra("status")) {
				data.setStatus(intent.getIntExtra("status", 0));
			}
			if (intent.hasExtra("desc")) {
				data.setDesc(intent.getStringExtra("desc"));
			}
			if (intent.hasExtra("lastmile")) {
				data.setLastmile(intent.getFloatExtra("lastmile", 0f));
			}
		}

		return object;
	}
	
	/**
	 * Prints only the inner data, and code and msg are left out. EbicycleIntelligentInner does not
	 * override toString, so this shows its class name and hash rather than field values.
	 */
	@Override
	public String toString() {
		return "EbicycleIntelligentObject{" +
				"data=" + data +
				'}';
	}

	// 开启状态
	public static final int TURN_ON_NO = 0;
	public static final int TURN_ON_YES = 1;
	
	// 锁状态
	public static final int LOCK_YES = 10;
	public static final int LOCK_NO = 20;
	
	// 车辆状态
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_NOT_STARTED = 1;
	public static final int STATUS_POWEROFF = 2;
	
	// 数据新旧
	public static final int RT_OLD = 0;
	public static final int RT_NEW = 1;
	
	/**
	 * Payload of the reply. Every value uses a wrapper type so that null can mean the field was
	 * not reported; only udid (empty string) and turnon (0) start with a value.
	 */
	public static class EbicycleIntelligentInner {
		private String udid = "";
		private Integer time;
		private Integer battery;
		private Integer state;
		private Integer lock;
		private Integer remain;
		private Integer mile;
		private Float energy;
		private Integer situationCode;
		private String situation;
		private Integer current;
		private Integer speed;
		private Float voltage;
		private Integer gear;
		private Integer power;
		private Integer light;
		private Integer left;
		private Integer right;
		private Integer brake;
		private Integer slide;
		private Integer back;
		/**
		 * getFromIntent sets turnon only when the extra exists. So when the source object had
		 * turnon null, the rebuilt object keeps 0 here rather than null.
		 */
		private Integer turnon = 0;
		private Integer run;
		private Float mileage;
		
		private Integer guard;
		private Integer remind;
		
		private Integer rt;
		
		private Integer status;
		private String desc;
		
		private Float lastmile;// 今日行驶里程
		private Integer notice;// 智能锁车提醒
		
		private Integer abmove;// 是否电动车遗失提醒
		
		public String getUdid() {
			return udid;
		}
		public void setUdid(String udid) {
			this.udid = udid;
		}
		public Integer getTime() {
			return time;
		}
		public void setTime(Integer time) {
			this.time = time;
		}
		public Integer getBattery() {
			return battery;
		}
		public void setBattery(Integer battery) {
			this.battery = battery;
		}
		public Integer getState() {
			return state;
		}
		public void setState(Integer state) {
			this.state = state;
		}
		public Integer getLock() {
			return lock;
		}
		public void setLock(Integer lock) {
			this.lock = lock;
		}
		public Integer getRemain() {
			return remain;
		}
		public void setRemain(Integer remain) {
			this.remain = remain;
		}
		public Integer getMile() {
			return mile;
		}
		public void setMile(Integer mile) {
			this.mile = mile;
		}
		public Float getEnergy() {
			return energy;
		}
		public void setEnergy(Float energy) {
			this.energy = energy;
		}
		public Integer getSituationCode() {
			return situationCode;
		}
		public void setSituationCode(Integer situationCode) {
			this.situationCode = situationCode;
		}
		public String getSituation() {
			return situation;
		}
		public void setSituation(String situation) {
			this.situation = situation;
		}
		public Integer getCurrent() {
			return current;
		}
		public void setCurrent(Integer current) {
			this.current = current;
		}
		public Integer getSpeed() {
			return speed;
		}
		public void setSpeed(Integer speed) {
			this.speed = speed;
		}
		public Float getVoltage() {
			return voltage;
		}
		public void setVoltage(Float voltage) {
			this.voltage = voltage;
		}
		public Integer getGear() {
			return gear;
		}
		public void setGear(Integer gear) {
			this.gear = gear;
		}
		public Integer getPower() {
			return power;
		}
		public void setPower(Integer power) {
			this.power = power;
		}
		public Integer getLight() {
			return light;
		}
		public void setLight(Integer light) {
			this.light = light;
		}
		public Integer getLeft() {
			return left;
		}
		public void setLeft(Integer left) {
			this.left = left;
		}
		public Integer getRight() {
			return right;
		}
		public void setRight(Integer right) {
			this.right = right;
		}
		public Integer getBrake() {
			return brake;
		}
		public void setBrake(Integer brake) {
			this.brake = brake;
		}
		public Integer getSlide() {
			return slide;
		}
		public void setSlide(Integer slide) {
			this.slide = slide;
		}
		public Integer getBack() {
			return back;
		}
		public void setBack(Integer back) {
			this.back = back;
		}
		public Integer getRun() {
			return run;
		}
		public void setRun(Integer run) {
			this.run = run;
		}
		public Float getMileage() {
			return mileage;
		}
		public void setMileage(Float mileage) {
			this.mileage = mileage;
		}
		public Integer getTurnon() {
			return turnon;
		}
		public void setTurnon(Integer turnon) {
			this.turnon = turnon;
		}
		public Integer getGuard() {
			return guard;
		}
		public void setGuard(Integer guard) {
			this.guard = guard;
		}
		public Integer getRemind() {
			return remind;
		}
		public void setRemind(Integer remind) {
			this.remind = remind;
		}
		public Integer getRt() {
			return rt;
		}
		public void setRt(Integer rt) {
			this.rt = rt;
		}
		public Integer getStatus() {
			return status;
		}
		public void setStatus(Integer status) {
			this.status = status;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public Float getLastmile() {
			return lastmile;
		}
		public void setLastmile(Float lastmile) {
			this.lastmile = lastmile;
		}
		public Integer getNotice() {
			return notice;
		}
		public void setNotice(Integer notice) {
			this.notice = notice;
		}
		public Integer getAbmove() {
			return abmove;
		}
		public void setAbmove(Integer abmove) {
			this.abmove = abmove;
		}
	}
}
