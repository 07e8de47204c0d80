/*
 * Adapts DefaultHttpListener callbacks to a DataRequestListener. Request classes subclass it to do
 * extra work before passing a normal response on. The constructors choose between a background
 * request, one with a context, and one that also sets whether a loading dialog is shown.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;

/**
 * 把一次请求的结果交给业务回调：正常返回回调onSuccessResponse；返回码异常或请求失败回调onErrorResponse，
 * 回调未处理（返回false）时由DefaultHttpListener进行默认的提示。requestSeq均为1
 */
class DataRequestHttpListener<T extends BaseResponse> extends DefaultHttpListener<T> {

	private final DataRequestListener<T> listener;

	/** 后台请求：不显示加载框和提示 */
	DataRequestHttpListener(DataRequestListener<T> listener) {
		this.listener = listener;
	}

	DataRequestHttpListener(Context context, DataRequestListener<T> listener) {
		super(context);
		this.listener = listener;
	}

	DataRequestHttpListener(Context context, boolean showLoading, DataRequestListener<T> listener) {
		super(context, showLoading);
		this.listener = listener;
	}

	@Override
	protected void onResponseNormal(T response) {
		listener.onSuccessResponse(response, 1);
	}

	@Override
	protected void onResponseUnnormal(T response) {
		// The listener sees the error first; the parent's default handling runs only when it
		// returns false.
		if (!listener.onErrorResponse(DataRequestException.fromResponse(response), 1)) {
			super.onResponseUnnormal(response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (!listener.onErrorResponse(DataRequestException.fromVolleyError(error), 1)) {
			super.onErrorResponse(error);
		}
	}
}
