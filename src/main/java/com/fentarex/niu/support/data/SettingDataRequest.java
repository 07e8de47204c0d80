/*
 * Changes one user setting on the server, with uid and token from UserMemoryCache; the result
 * reaches the listener through DataRequestHttpListener with the caller's context.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.HashMap;

/**
 * 用户设置的业务请求
 */
public class SettingDataRequest extends BaseDataRequest {

	public SettingDataRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 修改用户的一项设置，例如report（位置上报）或push（消息推送）
	 * 
	 * @param key 设置项，作为请求参数名
	 * @param value 设置值
	 */
	public void updateProperty(String key, String value, final DataRequestListener<BaseResponse> listener) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		params.put("value", value);

		// The setting key becomes the query parameter name, while its value comes from the params
		// map, e.g. key push gives &push={value}, with {value} filled from value.
		String url = HttpConstants.URL_USER_SETTING + "?uid={uid}&token={token}&" + key + "={value}";
		getRequestTemplate().getForObject(url, BaseResponse.class,
				new DataRequestHttpListener<BaseResponse>(getContext(), listener), params);
	}
}
