/*
 * Plain holder for two Integer values, power and powerSupply, each null until set, with no logic
 * of its own.
 */
package com.fentarex.niu.entity;

public class EbicycleResultItems {

	private Integer power;
	private Integer powerSupply;
	
	public Integer getPower() {
		return power;
	}
	public void setPower(Integer power) {
		this.power = power;
	}
	public Integer getPowerSupply() {
		return powerSupply;
	}
	public void setPowerSupply(Integer powerSupply) {
		this.powerSupply = powerSupply;
	}
	
	
}
