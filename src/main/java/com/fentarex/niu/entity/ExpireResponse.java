package com.fentarex.niu.entity;

public class ExpireResponse extends BaseResponse {

	/**
	 * Boxed, so it is null until set and unboxing it unchecked throws.
	 */
	private Integer expire;

	/**
	 * @return the expire
	 */
	public Integer getExpire() {
		return expire;
	}

	/**
	 * @param expire the expire to set
	 */
	public void setExpire(Integer expire) {
		this.expire = expire;
	}

}
