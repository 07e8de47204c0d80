/*
 * Serves as the base for business data requests. It keeps the caller's context and owner class,
 * and gives subclasses a RequestTemplate tagged with the owner's class name and a network
 * connectivity check.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;

/**
 * 业务数据请求的基类。请求以调用者的类名作为标记，调用者可据此取消请求
 * （MyVolley.cancelAllRequest(X.class.getName())）
 */
public class BaseDataRequest {

	private final Context context;

	private final Class<?> ownerClass;

	/**
	 * @param context 调用者上下文，用于提示和加载框
	 * @param ownerClass 调用者的类，其类名作为请求标记
	 */
	public BaseDataRequest(Context context, Class<?> ownerClass) {
		this.context = context;
		this.ownerClass = ownerClass;
	}

	protected Context getContext() {
		return context;
	}

	protected RequestTemplate getRequestTemplate() {
		// A new template is built on every call, each tagged with the full class name, so all of
		// one owner's requests can be cancelled together.
		return new RequestTemplate(ownerClass.getName());
	}

	protected boolean isNetworkAvailable() {
		return Networks.getInstance().isNetConnected();
	}
}
