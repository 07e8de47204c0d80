/*
 * Looks up addresses for the devices' last positions through ReverseGeoCoder and writes each found
 * address back into its device. One item per device is built with the udid as id, the last
 * position and address, and the begin and time values. When the coder finishes, executed items are
 * copied back, and the listener learns whether any device changed. Nothing is saved here.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.support.map.ReverseGeoCoder;
import com.fentarex.niu.support.map.ReverseGeoCoderItem;
import com.fentarex.niu.ui.common.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备当前位置的地址反解析：解析得到的地址写回设备（按当前地图服务的字段），保存由调用方负责
 */
public class DeviceLocationReverseRequest extends BaseDataRequest {

	public DeviceLocationReverseRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 反解析设备当前位置的地址，完成后回调。回调的布尔值表示是否有设备得到了新的地址
	 */
	public void reverseLocation(final List<DeviceConfig> devices, final OnReverseFinishListener listener) {
		List<ReverseGeoCoderItem> items = new ArrayList<ReverseGeoCoderItem>(devices.size());
		for (DeviceConfig device : devices) {
			ReverseGeoCoderItem item = new ReverseGeoCoderItem();
			item.setId(device.getUdid());
			item.setLocation(LocationHelper.getLastPosition(device));
			item.setAddress(LocationHelper.getLastAddress(device));
			item.setBegin(device.getBegin());
			item.setTime(device.getTime());
			items.add(item);
		}

		new ReverseGeoCoder(items).execute(getContext(), new ReverseGeoCoder.OnFinishListener() {
			@Override
			public void onFinish(List<ReverseGeoCoderItem> results) {
				// The items were built in the order of the devices, so index i matches.
				boolean hasNewAddress = false;
				for (int i = 0; i < results.size(); i++) {
					ReverseGeoCoderItem item = results.get(i);
					// Only executed items carry a new result; the other devices are left
					// untouched.
					if (item.isExecuted()) {
						LocationHelper.setReverseResultToDevice(devices.get(i), item);
						hasNewAddress = true;
					}
				}

				// The listener gets the same device list it passed in, now updated in place.
				listener.onFinish(devices, results, hasNewAddress);
			}
		});
	}

	/**
	 * 反解析结束监听器
	 */
	public interface OnReverseFinishListener {
		/**
		 * @param devices 请求反解析的设备，地址已写入
		 * @param items 反解析结果
		 * @param hasNewAddress 是否有设备得到了新的地址
		 */
		void onFinish(List<DeviceConfig> devices, List<ReverseGeoCoderItem> items, boolean hasNewAddress);
	}
}
