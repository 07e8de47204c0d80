/*
 * Reverse-geocodes a list of items one at a time and reports the whole list once. The next request
 * is sent only after the previous result arrives. execute creates the geocoder, registers this
 * object as its result listener and starts the first item that needsGeocode accepts.
 * onGetReverseGeoCodeResult then writes each result into the current item and moves on to the
 * next. The index field, shared between the two methods, starts at -1 and is never reset, so each
 * instance handles one execute run. The finish listener receives the same list, with results
 * written into its items in place.
 */
package com.fentarex.niu.support.map;

import android.content.Context;
import android.text.TextUtils;

import com.jalrotor.map.model.CLatLng;
import com.jalrotor.map.search.geocode.CGeoCodeResult;
import com.jalrotor.map.search.geocode.CGeoCoder;
import com.jalrotor.map.search.geocode.CReverseGeoCodeOption;
import com.jalrotor.map.search.geocode.CReverseGeoCodeResult;
import com.jalrotor.map.search.geocode.OnCGetGeoCoderResultListener;
import com.fentarex.niu.support.MapApi;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.Validator;

import java.util.List;

/**
 * 反解析聚合，将循环解析改为迭代完成后进行返回处理
 */
public class ReverseGeoCoder implements OnCGetGeoCoderResultListener {
	private static final String TAG = ReverseGeoCoder.class.getSimpleName();

	// 解析器
	private CGeoCoder geoCoder = null;
	// 被解析的元素
	private final List<ReverseGeoCoderItem> items;

	// 完成监听器
	private OnFinishListener listener = null;

	// 是否忽略已经存在地址的数据
	private boolean ignoreExisting = true;

	// 当前执行的下标
	private int index = -1;

	/* 构造器 */
	public ReverseGeoCoder(List<ReverseGeoCoderItem> items) {
		this.items = items;
	}

	/**
	 * 指定如果某个位置已经存在地址时，是否忽略
	 * 
	 * @param ignore true表示如果某个位置信息已经有了地址描述，那么将不执行服务请求
	 */
	public void setIgnoreIfExistAddress(boolean ignore) {
		this.ignoreExisting = ignore;
	}

	/**
	 * 执行解析请求
	 * 
	 * @param context 调用的上下文
	 * @param listener 回调监听器
	 * @return true表示有数据执行，否则表示无操作
	 */
	public boolean execute(final Context context, final OnFinishListener listener) {
		this.listener = listener;

		// A null or empty list still notifies the listener through finish before returning false.
		if (items == null || items.size() == 0) {
			Logger.debug(TAG, "必须指定需要反解析的数据");
			finish();
			return false;
		}

		// 获取解析器，并执行
		geoCoder = MapApi.getInstance().createGeoCoder(context);
		// Registering this object routes every reverse result to onGetReverseGeoCodeResult, which
		// continues the iteration.
		geoCoder.setOnGetGeoCodeResultListener(this);

		// 迭代找到第一个需要反解析的数据,并进行反解析
		boolean started = false;
		for (ReverseGeoCoderItem item : items) {
			// index advances before the skip check, so it always equals the position of the
			// current item, skipped ones included. For items A (invalid) and B (valid, no
			// address), index is 1 when B's request goes out.
			index++;

			if (!needsGeocode(item)) {// 无需反解析时
				continue;
			}

			// 逆向反解析地址
			Logger.debug(TAG, "reverse index = " + index);
			CReverseGeoCodeOption option = new CReverseGeoCodeOption(item.getLocation());
			option.setPoiNeeded(true);
			geoCoder.reverseGeoCode(option);
			started = true;
			break;
		}

		// 如果不需要反解析，那么直接返回
		if (!started) {
			// When no item qualifies, the listener is still called synchronously and the geocoder
			// is destroyed.
			finish();
			return false;
		}

		return true;
	}

	/* 指定是否需要反解析地址 */
	private boolean needsGeocode(ReverseGeoCoderItem item) {
		// A null or invalid location is never sent. With ignoreExisting true (the default), only
		// items with an empty address are sent; with false, every valid item is.
		CLatLng latlng = item.getLocation();

		// 如果经纬度是无效值，则不进行反解析
		if (latlng == null || !Validator.isPositionValid(latlng.getLatitude(), latlng.getLongitude())) {
			return false;
		}

		String address = item.getAddress();
		// 如果本来就没有地址那就解析，如果有，则由参数确定是否解析
		return TextUtils.isEmpty(address) || !this.ignoreExisting;
	}

	@Override
	public void onGetGeoCodeResult(CGeoCodeResult result) {
		// 无需处理正向地理编码结果
	}

	@Override
	public void onGetReverseGeoCodeResult(CReverseGeoCodeResult result) {
		if (result != null) {
			Logger.debug(TAG, "onGetReverseGeoCodeResult address = " + result.getAddress());
		}

		// 如果解析到地址，那么将地址记录在item中
		if (result != null && result.isSuccess() && index < items.size()) {
			ReverseGeoCoderItem item = items.get(index);
			item.setLandmark(result.getLandmark());
			item.setAddress(result.getAddress());
			item.setExecuted(true);
		}

		// 如果还有数据未执行反解析，那么迭代执行
		if (index != items.size() - 1) {
			index++;

			boolean started = false;
			for (; index < items.size(); index++) {
				ReverseGeoCoderItem item = items.get(index);
				if (!needsGeocode(item)) {// 无需反解析的数据
					continue;
				}

				// 执行反解析
				CReverseGeoCodeOption option = new CReverseGeoCodeOption(item.getLocation());
				option.setPoiNeeded(true);
				geoCoder.reverseGeoCode(option);
				started = true;
				break;
			}

			// 如果没有执行反解析，那么表示已经迭代完成
			if (!started) {
				// Running off the end without a request, for example when the last item is
				// skipped, also destroys the geocoder and notifies the listener.
				finish();
			}
			return;
		}

		// index == items.size() - 1，表示已经执行完所有数据的反解析
		geoCoder.destroy();

		// These are the same end steps as finish, done inline.
		listener.onFinish(items);
	}

	/**
	 * 执行完成
	 */
	private void finish() {
		if (geoCoder != null) {
			geoCoder.destroy();
		}

		listener.onFinish(items);
	}

	/**
	 * 反解析结束监听器
	 */
	public interface OnFinishListener {
		void onFinish(List<ReverseGeoCoderItem> items);
	}
}
