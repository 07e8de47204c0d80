/*
 * Converts a WGS84 coordinate to GCJ02 through a remote conversion service and reports the outcome
 * asynchronously through ConvertListener. shouldConvertWGSToGD decides whether a point needs
 * converting. convertWGSToGDNecessary either hands the point straight back or calls
 * convertWGSToGD, which sends the request and decodes the Base64-encoded X and Y in the reply.
 * Each failure path shown hands back the original coordinate with converted set to false.
 */
package com.fentarex.niu.support.map;

import com.android.volley.VolleyError;
import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.CoordConvertResponse;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.support.MapUtils;
import com.fentarex.niu.util.Base64;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.Validator;

import java.util.HashMap;
import java.util.Map;

/**
 * 此工具提供一个方法，实现从WGS84到GCJ02的转换
 */
public class CoordConvertor {
	private static final String TAG = CoordConvertor.class.getSimpleName();

	/**
	 * 判断是否需要进行WGS到GD的坐标转换
	 * 
	 * @param latlng 需要转换的位置坐标
	 * @return
	 */
	public static boolean shouldConvertWGSToGD(CLatLng latlng) {//需要转换：google地图上使用且是在中国大陆的坐标
		// All four conditions must hold: a non-null point, a valid position, a current map service
		// named "google", and a point inside China. Evaluation short-circuits left to right, so a
		// null point never reaches the getters.
		return latlng != null && Validator.isPositionValid(latlng.getLatitude(), latlng.getLongitude()) &&
				"google".equals(MapApi.getCurrentMapService()) && MapUtils.isInChina(latlng);
	}
	
	/**
	 * 判断是否需要进行WGS到GD的坐标转换，并进行转换
	 * 
	 * @param requestLatLng 需要转换的位置坐标
	 * @param listener 处理回调
	 */
	public static void convertWGSToGDNecessary(CLatLng requestLatLng, ConvertListener listener) {
		if (!shouldConvertWGSToGD(requestLatLng)) {
			// hasNetwork is reported false here although no network check took place; it only
			// signals that no request was made.
			listener.onFinish(requestLatLng, false, false);
		}else {
			convertWGSToGD(requestLatLng, listener);
		}
	}

	/**
	 * 坐标转换接口，要求经度和纬度值均不能为null
	 * 
	 * @param requestLatLng 需要转换的位置坐标
	 * @param listener 处理回调
	 */
	public static void convertWGSToGD(final CLatLng requestLatLng, final ConvertListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		
		// The URL sends longitude as x and latitude as y, matching the decode order in onResponse.
		params.put("lat", String.valueOf(requestLatLng.getLatitude()));
		params.put("lng", String.valueOf(requestLatLng.getLongitude()));

		// A fresh RequestTemplate is built on each call, so this static method needs no Context.
		RequestTemplate template = new RequestTemplate();
		template.getForObject("http://api.map.baidu.com/ag/coord/convert?from=0&to=2&x={lng}&y={lat}&qq-pf-to=pcqq.discussion", CoordConvertResponse.class, new DefaultHttpListener<CoordConvertResponse>() {
			@Override
			public boolean onPreRequest() {
				// When the base check reports false, the listener gets the original point at once,
				// and that same false is returned unchanged.
				boolean hasNetwork = super.onPreRequest();
				if (!hasNetwork) {
					// 没有网络，直接将原始坐标返回给调用方
					listener.onFinish(requestLatLng, false, false);
				}

				return hasNetwork;
			}

			@Override
			public void onResponse(CoordConvertResponse response) {
				// Only an error value of 0 is treated as success; any other value returns the
				// original point with hasNetwork true.
				if (response.getError() == 0) {
					// 转换成功，取得XY
					byte[] xbyte = Base64.decode(response.getX());
					byte[] ybyte = Base64.decode(response.getY());

					// 转换为LatLng
					try {
						// X decodes to the longitude and Y to the latitude, each as decimal text.
						// Bad text throws NumberFormatException, which the catch below turns into
						// a fallback to the original point.
						double lng = Double.valueOf(new String(xbyte));
						double lat = Double.valueOf(new String(ybyte));
						CLatLng latlng = new CLatLng(lat, lng);
						
						// 返回转换后的坐标
						listener.onFinish(latlng, true, true);
					} catch (Exception e) {
						Logger.error(TAG, e.getMessage());

						// 出现异常，采用原始坐标
						listener.onFinish(requestLatLng, false, true);
					}
				} else {
					// 转换失败，按原样返回
					listener.onFinish(requestLatLng, false, true);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// 请求转换失败，按原样返回
				listener.onFinish(requestLatLng, false, true);
			}
		}, params);

	}
		
	/**
	 * converted is true only after a successful decode and parse; hasNetwork is false only when no
	 * request was sent.
	 */
	public interface ConvertListener {
		void onFinish(CLatLng latLng, boolean converted, boolean hasNetwork);
	}
}
