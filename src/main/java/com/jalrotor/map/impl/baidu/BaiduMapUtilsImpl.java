/*
 * Computes the distance between two CLatLng points with Baidu's DistanceUtil after converting both
 * to Baidu LatLng.
 */
package com.jalrotor.map.impl.baidu;

import com.baidu.mapapi.utils.DistanceUtil;
import com.jalrotor.map.CMapUtils;
import com.jalrotor.map.model.CLatLng;

public class BaiduMapUtilsImpl implements CMapUtils {
	/**
	 * 构造函数
	 */
	public BaiduMapUtilsImpl() {
		super();
	}

	@Override
	public float calculateDistance(CLatLng ll1, CLatLng ll2) {
		double distance = DistanceUtil.getDistance(DataConvertor.fromLatLng(ll1), DataConvertor.fromLatLng(ll2));

		// Narrows the double distance to a float, which keeps about seven significant digits.
		return new Float(distance);
	}
}
