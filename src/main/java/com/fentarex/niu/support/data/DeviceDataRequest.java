/*
 * Syncs the user's devices and friends with the server and unbinds devices, using the uid and
 * token from UserMemoryCache. On a normal sync response it first applies the server lists to the
 * local cache and tables through DeviceManager. It then writes the added and removed udids into
 * the same result object, and only after that passes the result to the listener. A normal unbind
 * response removes the device locally before the listener is called.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceSyncResult;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 设备相关的业务请求：同步设备列表、解除绑定
 */
public class DeviceDataRequest extends BaseDataRequest {
	private static final String TAG = DeviceDataRequest.class.getSimpleName();

	private DeviceManager deviceManager = new DeviceManager();

	public DeviceDataRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 从服务器获取设备及亲友列表，与缓存比较后添加新的、删除已不存在的设备和亲友。
	 * 结果中带有新增的设备以及被删除设备的udid；返回码异常（如2002登录超时）时通过onErrorResponse回调
	 */
	public void syncDevices(final DataRequestListener<DeviceSyncResult> listener) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());

		// A background sync: no loading dialog and no context for toasts.
		getRequestTemplate().getForObject(HttpConstants.URL_DEVICE_GET_ALL, DeviceSyncResult.class,
				new DataRequestHttpListener<DeviceSyncResult>(listener) {
					@Override
					protected void onResponseNormal(DeviceSyncResult response) {
						// Runs before super, so the listener receives a result that already holds
						// the added and removed lists.
						applyDeviceList(response);
						super.onResponseNormal(response);
					}
				}, params);
	}

	/**
	 * Brings the cache and the tables in line with the server lists and records the difference in
	 * the result. A list the server leaves out (null) is not compared.
	 */
	private void applyDeviceList(DeviceSyncResult result) {
		List<DeviceConfig> addedDevices = new ArrayList<DeviceConfig>();
		List<String> removedUdids = new ArrayList<String>();

		List<DeviceConfig> devices = result.getDevice();
		if (devices != null) {
			// Collects the server's udids in list order, for comparison with the locally known
			// devices.
			String[] udids = new String[devices.size()];
			for (int i = 0; i < devices.size(); i++) {
				udids[i] = devices.get(i).getUdid();
			}
			// Below, index 0 is treated as the udids to add and index 1 as the udids to remove.
			String[][] diff = deviceManager.extractAddedAndRemoved(udids);
			for (String udid : diff[0]) {
				// Finds the full DeviceConfig for an added udid; the break stops at the first
				// device with that udid.
				for (DeviceConfig device : devices) {
					if (udid.equals(device.getUdid())) {
						Logger.debug(TAG, "添加设备：" + udid);
						deviceManager.addDevice(device);
						addedDevices.add(device);
						break;
					}
				}
			}
			for (String udid : diff[1]) {
				Logger.debug(TAG, "删除设备：" + udid);
				deviceManager.removeDevice(udid);
			}
			// Removed device udids are recorded in the result after they have been deleted
			// locally.
			removedUdids.addAll(Arrays.asList(diff[1]));
		}

		List<Friend> friends = result.getFriend();
		if (friends != null) {
			String[] udids = new String[friends.size()];
			for (int i = 0; i < friends.size(); i++) {
				// Friends are compared by a udid derived from their uid, so they can be diffed
				// like devices.
				udids[i] = Friend.convertFidToUdid(friends.get(i).getUid());
			}
			// The difference is taken before syncFriends changes the cache.
			String[][] diff = deviceManager.extractAddedAndRemovedFriends(udids);
			deviceManager.syncFriends(friends);
			// Unlike devices, friends get no addDevice call here; their cache change comes from
			// syncFriends above.
			for (String udid : diff[0]) {
				for (Friend friend : friends) {
					if (udid.equals(friend.getUdid())) {
						addedDevices.add(friend);
						break;
					}
				}
			}
			removedUdids.addAll(Arrays.asList(diff[1]));
		}

		// Built in the same order as addedDevices, e.g. one new device and one new friend give a
		// two-element array.
		String[] addedUdids = new String[addedDevices.size()];
		for (int i = 0; i < addedDevices.size(); i++) {
			addedUdids[i] = addedDevices.get(i).getUdid();
		}
		result.setAddedDevices(addedDevices);
		result.setAddedUdids(addedUdids);
		// When the server sends neither list, all three result fields are still set, to empty
		// values.
		result.setRemovedUdids(removedUdids.toArray(new String[removedUdids.size()]));
	}

	/**
	 * 解除绑定设备，成功后从缓存和数据库中删除该设备
	 */
	public void unbind(final String udid, final DataRequestListener<BindObject> listener) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("udid", udid);
		params.put("token", cache.getToken());

		getRequestTemplate().getForObject(HttpConstants.URL_DEVICE_UNBIND, BindObject.class,
				new DataRequestHttpListener<BindObject>(getContext(), listener) {
					@Override
					protected void onResponseNormal(BindObject response) {
						// The local removal happens only on a normal server response, and before
						// the listener sees it.
						deviceManager.removeDevice(udid);
						super.onResponseNormal(response);
					}
				}, params);
	}
}
