/*
 * Volley request that decodes the body with the charset from the response headers (UTF-8 when none
 * is given). Gson then parses it, or the text is returned as is when the target is String. Decode
 * failures become ParseError for the error listener; successful results reach the listener through
 * deliverResponse.
 */
package com.fentarex.niu.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 将返回内容通过Gson解析为指定类型的请求；类型为String时直接返回原文
 */
public class GsonRequest<T> extends Request<T> {

	/**
	 * One Gson instance is shared by all requests; Gson is usable from several threads.
	 */
	private static final Gson gson = new Gson();

	private final Class<T> clazz;

	private final Map<String, String> headers;

	private final Response.Listener<T> listener;

	/**
	 * @param headers 附加的请求头，可以为null
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// clazz.cast keeps the String case type-checked without an unchecked cast.
			T result = clazz == String.class ? clazz.cast(body) : gson.fromJson(body, clazz);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become ParseError, which Volley sends to the error listener instead of
			// deliverResponse.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
