/*
 * Builds Volley requests from URL templates and queues them through MyVolley. Every request first
 * passes the listener's onPreRequest gate; a false return drops it without queueing, and the
 * listener gets no response callback. JSON requests use GsonRequest or MultipartGsonRequest, with
 * the listener serving as both the success and the error listener. String requests wrap the
 * listener in Volley callbacks. Every request gets a single-attempt retry policy with a timeout
 * chosen by method, and carries the instance tag when one is set, so MyVolley.cancelAllRequest can
 * cancel it.
 */
package com.fentarex.niu.common.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentarex.niu.util.Logger;

import java.io.File;
import java.net.URI;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.springframework.web.util.UriTemplate;

public class RequestTemplate {
	/**
	 * Timeouts are in milliseconds: 50 s for POST and multipart requests, 20 s for GET and every
	 * other method.
	 */
	public static final int DEFAULT_POST_TIMEOUT_MS = 50000;

	public static final int DEFAULT_GET_TIMEOUT_MS = 20000;

	private static final String logTag = RequestTemplate.class.getSimpleName();

	/**
	 * When null or blank, requests go out untagged, and cancelling by tag will not reach them.
	 */
	private String tag = null;

	public RequestTemplate() {
	}

	public RequestTemplate(String tag) {
		this.tag = tag;
	}

	public <T> void getForObject(String url, Class<T> responseType,
			HttpListener<T> listener, Map<String, String> uriVariables) {
		// Common parameters are appended before expansion, so they become part of the template.
		// {name} placeholders are then filled from the map, e.g. "/device/{id}" with id=7 gives
		// "/device/7". A placeholder missing from the map makes Spring throw
		// IllegalArgumentException.
		url = HttpUtils.addCommonParameter(url);
		URI expanded = new UriTemplate(url).expand(uriVariables);
		executeRequest(expanded, Method.GET, responseType, listener);
	}

	public <T> void getForObjectTest(String url, Class<T> responseType,
			HttpListener<T> listener, Map<String, String> uriVariables) {
		url = HttpUtils.addCommonParameter(url);
		URI expanded = new UriTemplate(url).expand(uriVariables);
		// Identical to the map-based getForObject except that it sends POST, which also gives it
		// the 50 s timeout.
		executeRequest(expanded, Method.POST, responseType, listener);
	}

	public <T> void getForObject(String url, Class<T> responseType,
			HttpListener<T> listener, Object... uriVariables) {
		url = HttpUtils.addCommonParameter(url);
		// The varargs values fill the placeholders in the order the placeholders appear.
		URI expanded = new UriTemplate(url).expand(uriVariables);
		executeRequest(expanded, Method.GET, responseType, listener);
	}

	public <T> void postForMultipartObject(String url, Class<T> responseType,
			Map<String, File> fileParams, Map<String, String> stringParams,
			HttpListener<T> listener) {
		if (!listener.onPreRequest()) {
			// On pre request failed, stop
			Logger.debug(logTag, "onPreRequest返回false，不提交请求");
			return;
		}

		url = HttpUtils.addCommonParameter(url);
		Logger.debug(logTag, "request url=" + url);

		// Goes to the multipart queue with a POST timeout, after the same common-parameter step,
		// but without any template expansion.
		MultipartGsonRequest<T> request = new MultipartGsonRequest<T>(
				Method.POST, url, responseType, fileParams, stringParams,
				listener, listener);
		request.setRetryPolicy(createRetryPolicy(DEFAULT_POST_TIMEOUT_MS));
		if (!TextUtils.isBlank(tag)) {
			request.setTag(tag);
		}
		MyVolley.addMultipartRequestToQueue(request);

	}

	private <T> void executeRequest(URI uri, int method, Class<T> responseType,

			HttpListener<T> listener) {
		if (!listener.onPreRequest()) {
			// On pre request failed, stop
			Logger.debug(logTag, "onPreRequest返回false，不提交请求");
			return;
		}

		String url = uri.toString();
		Logger.debug(logTag, "request url=" + url);

		GsonRequest<T> request = new GsonRequest<T>(method, url, responseType,
				null, listener, listener);
		int timeout;
		// Method.POST selects 50 s; GET and any other method fall through to 20 s.
		switch (method) {
		case Method.POST:
			timeout = DEFAULT_POST_TIMEOUT_MS;
			break;
		case Method.GET:
		default:
			timeout = DEFAULT_GET_TIMEOUT_MS;
			break;
		}
		request.setRetryPolicy(createRetryPolicy(timeout));
		if (!TextUtils.isBlank(tag)) {
			request.setTag(tag);
		}
		MyVolley.addRequestToQueue(request);

	}

	private RetryPolicy createRetryPolicy(int timeout) {

		// The retry count of -1 leaves Volley no attempt beyond the first, and a multiplier of 1.0
		// would keep the timeout unchanged anyway.
		return new DefaultRetryPolicy(timeout,
		// final int currentTimeoutMs, final int maxNumRetries, final float
		// backoffMultiplier
		-1, 1.0F);
	}

	public void getForString(String url, final DefaultHttpListener<String> listener,
			Map<String, String> uriVariables) {
		// Unlike getForObject, no common parameters are added before expansion.
		URI expanded = new UriTemplate(url).expand(uriVariables);

		executeStringRequest(expanded, Method.GET, listener);
	}

	private void executeStringRequest(URI uri, int method, final DefaultHttpListener<String> listener) {
		
		if (!listener.onPreRequest()) {
			// On pre request failed, stop
			Logger.debug(logTag, "onPreRequest返回false，不提交请求");
			return;
		}

		String url = uri.toString();
		Logger.debug(logTag, "request url=" + url);

		// The adapters forward the raw body to onResponseNormal and failures to onErrorResponse.
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				listener.onResponseNormal(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		int timeout;
		switch (method) {
		case Method.POST:
			timeout = DEFAULT_POST_TIMEOUT_MS;
			break;
		case Method.GET:
		default:
			timeout = DEFAULT_GET_TIMEOUT_MS;
			break;
		}
		request.setRetryPolicy(createRetryPolicy(timeout));
		if (!TextUtils.isBlank(tag)) {
			request.setTag(tag);
		}
		MyVolley.addRequestToQueue(request);
	}

}
