/*
 * Requests the OwnerInfoObject for one device udid: it builds a parameter map from the udid plus
 * the uid and token held in UserMemoryCache, and sends it through the base class's request
 * template to URL_SPORT_STEP_GET_PROP, whose HTTP listener passes the parsed result or error on to
 * the caller's listener.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.entity.OwnerInfoObject;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.HashMap;

/**
 * 运动设备佩戴者资料（性别、生日、身高、体重、目标步数）的业务请求
 */
public class SportOwnerInfoRequest extends BaseDataRequest {

	public SportOwnerInfoRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	public void getOwnerInfo(String udid, final DataRequestListener<OwnerInfoObject> listener) {
		UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());

		getRequestTemplate().getForObject(HttpConstants.URL_SPORT_STEP_GET_PROP, OwnerInfoObject.class,
				new DataRequestHttpListener<OwnerInfoObject>(getContext(), listener), params);
	}
}
