package com.fentarex.niu.common.http;

import com.android.volley.Response;

/**
 * 网络请求监听器：同时作为Volley的成功与失败回调，并在请求提交前进行预处理
 */
public interface HttpListener<T> extends Response.Listener<T>, Response.ErrorListener {

	/**
	 * 请求提交前调用
	 * 
	 * @return true表示继续提交请求，false表示不提交
	 */
	boolean onPreRequest();
}
