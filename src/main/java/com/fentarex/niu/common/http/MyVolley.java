/*
 * Holds two Volley request queues created by init. One is a general queue with a 1 MiB disk cache
 * over HurlStack; the other is built on MultiPartStack and is used for multipart requests.
 * Requests are added and cancelled only through the static helpers, and stop halts both queues.
 */
package com.fentarex.niu.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fentarex.niu.util.Logger;

/**
 * 管理Volley请求队列，拆分为2条队列，分别用来管理普通网络请求和多部分请求
 */
public class MyVolley {

	private static RequestQueue requestQueue;

	private static RequestQueue multipartRequestQueue;

	private static final String logTag = MyVolley.class.getSimpleName();

	private MyVolley() {
	}

	public static void init(Context context) {
		// 1048576 bytes is 1 MiB of cached responses, stored in the app's cache directory.
		DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(),
				1048576);
        BasicNetwork network = new BasicNetwork(new HurlStack());
		// A queue built by hand must be started explicitly, whereas Volley.newRequestQueue below
		// starts its queue itself.
		requestQueue = new RequestQueue(cache, network);
		requestQueue.start();

		multipartRequestQueue = Volley.newRequestQueue(context, new MultiPartStack());
	}

	public static boolean isInitialized() {
		return requestQueue != null;
	}

	/**
	 * Before init this logs a warning and returns null, so the add and cancel helpers would throw
	 * NullPointerException.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			Logger.warn(logTag, "RequestQueue is null");
		}
		return requestQueue;
	}

	public static RequestQueue getMultipartRequestQueue() {
		if (multipartRequestQueue == null) {
			Logger.warn(logTag, "MultipartRequestQueue is null");
		}
		return multipartRequestQueue;
	}

	public static <T> Request<T> addRequestToQueue(Request<T> req) {
		return getRequestQueue().add(req);
	}

	public static <T> Request<T> addMultipartRequestToQueue(Request<T> req) {
		return getMultipartRequestQueue().add(req);
	}

	/**
	 * The same tag is cancelled in both queues, so one tag also covers multipart requests.
	 */
	public static void cancelAllRequest(String tag) {
		getRequestQueue().cancelAll(tag);
		getMultipartRequestQueue().cancelAll(tag);
	}

	/**
	 * The null checks let stop be called even if init never ran.
	 */
	public static void stop() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		if (multipartRequestQueue != null) {
			multipartRequestQueue.stop();
		}
	}
}
