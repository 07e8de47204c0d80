/*
 * Response that holds a list of EbicycleDistanceObject records as its data payload.
 */
package com.fentarex.niu.entity.ebicycle;

import com.fentarex.niu.entity.BaseResponse;

import java.util.List;

/**
 * Ebicycle距离对象列表
 */
public class EbicycleDistanceList extends BaseResponse {

	private List<EbicycleDistanceObject> data;

	public List<EbicycleDistanceObject> getData() {
		return data;
	}

	public void setData(List<EbicycleDistanceObject> data) {
		this.data = data;
	}

	/**
	 * A null list counts as empty, so callers get 0 here instead of a NullPointerException.
	 */
	public int getSize() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String toString() {
		return "EbicycleDistanceList{" +
				"data=" + data +
				'}';
	}
}
