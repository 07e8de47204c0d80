/*
 * Reverse-geocodes a list of location points and stores the addresses it finds. Each point becomes
 * a ReverseGeoCoderItem keyed by its numeric id. When ReverseGeoCoder finishes, executed items are
 * written back into their points, and the changed points are saved in one LocationManager call.
 * The listener is then told whether any point got an address. Unlike the device variant, this
 * class does the saving itself.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.entity.DeviceLocation;
import com.fentarex.niu.support.biz.LocationManager;
import com.fentarex.niu.support.map.ReverseGeoCoder;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置点的地址反解析：解析得到的地址写回位置点（按当前地图服务的字段），并更新本地数据库
 */
public class LocationReverseRequest extends BaseDataRequest {
	private static final String TAG = LocationReverseRequest.class.getSimpleName();

	private LocationManager locationManager = new LocationManager();

	public LocationReverseRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 反解析位置点的地址，完成后回调。回调的布尔值表示是否有位置点得到了新的地址
	 */
	public void reverseLocation(final List<DeviceLocation> locations, final OnReverseFinishListener listener) {
		List<ReverseGeoCoderItem> items = new ArrayList<ReverseGeoCoderItem>(locations.size());
		for (DeviceLocation location : locations) {
			ReverseGeoCoderItem item = new ReverseGeoCoderItem();
			// The numeric id is turned into a string because items carry string ids, the same
			// field the device variant fills with a udid.
			item.setId(String.valueOf(location.getId()));
			item.setLocation(LocationHelper.getPosition(location));
			item.setAddress(LocationHelper.getAddress(location));
			item.setBegin(location.getBegin());
			item.setTime(location.getTime());
			items.add(item);
		}

		new ReverseGeoCoder(items).execute(getContext(), new ReverseGeoCoder.OnFinishListener() {
			@Override
			public void onFinish(List<ReverseGeoCoderItem> results) {
				// The items were built in the order of the locations, so index i matches.
				List<DeviceLocation> changed = new ArrayList<DeviceLocation>();
				for (int i = 0; i < results.size(); i++) {
					ReverseGeoCoderItem item = results.get(i);
					// Only executed items are copied back and saved; the rest keep their old
					// address.
					if (item.isExecuted()) {
						DeviceLocation location = locations.get(i);
						LocationHelper.setReverseResultToLocation(location, item);
						changed.add(location);
					}
				}

				// The database is touched only when at least one point changed; the log compares
				// points changed with rows updated.
				if (changed.size() != 0) {
					int count = locationManager.updateLocations(changed);
					Logger.debug(TAG, "反解析得到地址的位置个数：" + changed.size() + "，更新数据库条数：" + count);
				}

				// The flag is whether the changed list is non-empty, e.g. two executed items out
				// of five give true.
				listener.onFinish(locations, results, changed.size() != 0);
			}
		});
	}

	/**
	 * 反解析结束监听器
	 */
	public interface OnReverseFinishListener {
		/**
		 * @param locations 请求反解析的位置点，地址已写入
		 * @param items 反解析结果
		 * @param hasNewAddress 是否有位置点得到了新的地址
		 */
		void onFinish(List<DeviceLocation> locations, List<ReverseGeoCoderItem> items, boolean hasNewAddress);
	}
}
