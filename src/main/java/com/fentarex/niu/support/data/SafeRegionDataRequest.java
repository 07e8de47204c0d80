/*
 * Loads the user's safe regions, preferring the server and falling back to the local
 * SafeRegionSQLite copy. With no network, the local list goes out at once with requestSeq 0. A
 * normal response is saved and sent with requestSeq 1. An abnormal code or a failed request first
 * lets the listener handle it, then still delivers the local list with requestSeq 0, so the
 * listener may be called twice for one request.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.dao.sqlite.SafeRegionSQLite;
import com.fentarex.niu.entity.SafeRegionObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.util.Logger;

import java.util.HashMap;

/**
 * 安全区域的业务请求：从服务器获取并保存到本地，没有网络或请求失败时取本地数据
 */
public class SafeRegionDataRequest extends BaseDataRequest {
	private static final String logTag = SafeRegionDataRequest.class.getSimpleName();

	private SafeRegionSQLite safeRegionSQLite = new SafeRegionSQLite();

	public SafeRegionDataRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 获取当前用户的安全区域列表
	 */
	public void getList(final CareDataRequestListener<SafeRegionObject> listener) {
		final UserMemoryCache cache = UserMemoryCache.getInstance();

		if (!isNetworkAvailable()) {
			Logger.debug(logTag, "没有网络，取本地数据");
			listener.onNormalResponse(getLocalList(cache.getUid()), 0);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());

		getRequestTemplate().getForObject(HttpConstants.URL_SAFE_REGION_QUERY, SafeRegionObject.class,
				new DefaultHttpListener<SafeRegionObject>(getContext()) {
					@Override
					protected void onResponseNormal(SafeRegionObject response) {
						// The server list is saved before the listener runs, so a later offline
						// call can return it.
						safeRegionSQLite.batchSave(cache.getUid(), response.getUdid(), response.getZone());
						listener.onNormalResponse(response, 1);
					}

					@Override
					protected void onResponseUnnormal(SafeRegionObject response) {
						if (!listener.onAbnormalResponse(response, 1)) {
							super.onResponseUnnormal(response);
						}
						// Runs whether or not the listener handled the abnormal code, so the
						// caller always receives some list.
						listener.onNormalResponse(getLocalList(cache.getUid()), 0);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!listener.onErrorResponse(DataRequestException.fromVolleyError(error), 1)) {
							super.onErrorResponse(error);
						}
						// Like the abnormal case, a failed request still ends with the local list.
						listener.onNormalResponse(getLocalList(cache.getUid()), 0);
					}
				}, params);
	}

	private SafeRegionObject getLocalList(String uid) {
		SafeRegionObject object = new SafeRegionObject();
		// The local result is filled like a server one: code 200 and a count equal to the number
		// of zones found.
		object.setCode(200);
		object.setZone(safeRegionSQLite.findList(uid));
		object.setCount(object.getZone().size());
		return object;
	}
}
