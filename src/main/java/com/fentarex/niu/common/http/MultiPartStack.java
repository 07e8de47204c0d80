/*
 * HurlStack for multipart requests that turns off connection caching and sends each request body
 * in fixed-length streaming mode.
 */
package com.fentarex.niu.common.http;

import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多部分请求使用的网络栈：请求体以固定长度直接写出，不在连接中再缓存一份（上传图片时避免占用双倍内存）
 */
public class MultiPartStack extends HurlStack {

	@Override
	protected HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection connection = super.createConnection(url);
		connection.setUseCaches(false);
		return connection;
	}

	@Override
	protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length)
			throws IOException {
		// In this mode the returned stream must receive exactly length bytes.
		connection.setFixedLengthStreamingMode(length);
		return super.createOutputStream(request, connection, length);
	}
}
