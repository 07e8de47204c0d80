/*
 * Carries an error code alongside the message for a failed business request. The two factories
 * build it from either a Volley network error or a server response with an abnormal code.
 */
package com.fentarex.niu.support.data;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;

/**
 * 业务数据请求的错误：服务器返回的异常码，或网络错误
 */
public class DataRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 网络错误等没有服务器返回码时使用的错误码
	 */
	public static final int CODE_UNKNOWN = -1;

	/**
	 * Stays -1 when the one-argument constructor is used.
	 */
	private int code = CODE_UNKNOWN;

	public DataRequestException(String message) {
		super(message);
	}

	public DataRequestException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 由网络错误生成，错误码为HTTP状态码，没有HTTP返回时为-1
	 */
	public static DataRequestException fromVolleyError(VolleyError error) {
		int code = CODE_UNKNOWN;
		if (error.networkResponse != null) {
			code = error.networkResponse.statusCode;
		}
		DataRequestException e = new DataRequestException(code,
				AppContext.getInstance().getString(R.string.care_network_error));
		// The Volley error is kept as the cause, so its stack trace stays reachable.
		e.initCause(error);
		return e;
	}

	/**
	 * 由服务器返回的异常结果生成，复制返回码及提示信息
	 */
	public static DataRequestException fromResponse(BaseResponse response) {
		Integer code = response.getCode();
		// A response without a code maps to -1, the same value a network error without an HTTP
		// response gets.
		return new DataRequestException(code == null ? CODE_UNKNOWN : code.intValue(), response.getMsg());
	}
}
