/*
 * Response wrapper that carries a single EbicycleCheckData payload in its data field, alongside
 * whatever BaseResponse holds.
 */
package com.fentarex.niu.entity.ebicycle;

import com.fentarex.niu.entity.BaseResponse;

/**
 * 电动车检测数据
 */
public class EbicycleCheckDataResponse extends BaseResponse {
	private EbicycleCheckData data;

	public EbicycleCheckData getData() {
		return data;
	}
	public void setData(EbicycleCheckData data) {
		this.data = data;
	}
}
