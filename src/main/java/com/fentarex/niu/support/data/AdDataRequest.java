/*
 * Fetches a screen-sized ad in the background and reports every outcome to the caller's listener
 * with requestSeq 1. It uses the application context from AppContext. Its own DefaultHttpListener
 * subclass passes normal, abnormal and failed responses straight to the listener and never calls
 * the parent handlers, so no default prompt appears.
 */
package com.fentarex.niu.support.data;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.AdObject;

import java.util.HashMap;

/**
 * 广告请求（启动页广告、首页广告）。请求在后台进行，不显示加载框和提示
 */
public class AdDataRequest extends BaseDataRequest {

	public AdDataRequest(Class<?> ownerClass) {
		super(AppContext.getInstance(), ownerClass);
	}

	/**
	 * 获取适合屏幕尺寸的广告
	 * 
	 * @param urlTemplate 广告地址，含{width}和{height}
	 */
	public void getAd(int width, int height, String urlTemplate, final DataRequestListener<AdObject> listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("width", String.valueOf(width));
		params.put("height", String.valueOf(height));

		// The params keys match the {width} and {height} placeholders that the template is
		// expected to contain.
		getRequestTemplate().getForObject(urlTemplate, AdObject.class, new DefaultHttpListener<AdObject>() {
			// The splash waits for one of the callbacks, so a request that is not sent is reported too.
			@Override
			public boolean onPreRequest() {
				// Returning false stops the send; the listener still gets an error carrying the
				// network-error text.
				if (!isNetworkAvailable()) {
					listener.onErrorResponse(new DataRequestException(getContext().getString(R.string.care_network_error)), 1);
					return false;
				}
				return true;
			}

			@Override
			protected void onResponseNormal(AdObject response) {
				listener.onSuccessResponse(response, 1);
			}

			@Override
			protected void onResponseUnnormal(AdObject response) {
				listener.onErrorResponse(DataRequestException.fromResponse(response), 1);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(DataRequestException.fromVolleyError(error), 1);
			}
		}, params);
	}
}
