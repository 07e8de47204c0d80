/*
 * Builds a multipart/form-data body in memory from the text and file maps and uses GsonRequest to
 * parse the reply. getBodyContentType and getBody share the boundary made for each instance, so
 * the header and the body always agree. File bytes are copied whole into the byte array, so the
 * body holds every file plus the part headers at once.
 */
package com.fentarex.niu.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 多部分（multipart/form-data）请求，用于上传文件；返回内容通过Gson解析
 */
public class MultipartGsonRequest<T> extends GsonRequest<T> {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static final String LINE_END = "\r\n";

	/**
	 * Made once per request from the current time, so both methods use the same value.
	 */
	private final String boundary = "----NiuFormBoundary" + System.currentTimeMillis();

	private final Map<String, File> fileParams;

	private final Map<String, String> stringParams;

	public MultipartGsonRequest(int method, String url, Class<T> clazz,
			Map<String, File> fileParams, Map<String, String> stringParams,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// No extra headers are passed, so GsonRequest falls back to Volley's default headers.
		super(method, url, clazz, null, listener, errorListener);
		this.fileParams = fileParams;
		this.stringParams = stringParams;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * String parts come first, then the files. A file that cannot be read fails the request,
	 * which Volley reports to the error listener.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (stringParams != null) {
				for (Map.Entry<String, String> entry : stringParams.entrySet()) {
					// Each text part is the boundary line, a Content-Disposition line, a
					// Content-Type line, a blank line, then the value and CRLF; a null value is
					// sent empty.
					write(out, "--" + boundary + LINE_END);
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
				}
			}
			if (fileParams != null) {
				for (Map.Entry<String, File> entry : fileParams.entrySet()) {
					File file = entry.getValue();
					// The type is guessed from the file name; a name with no known extension falls
					// back to application/octet-stream.
					String contentType = URLConnection.guessContentTypeFromName(file.getName());
					if (contentType == null) {
						contentType = "application/octet-stream";
					}
					write(out, "--" + boundary + LINE_END);
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END);
					write(out, "Content-Type: " + contentType + LINE_END + LINE_END);
					copyFile(file, out);
					write(out, LINE_END);
				}
			}
			// The closing delimiter adds "--" after the boundary; when both maps are null or
			// empty, the body is only this line.
			write(out, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			throw new IllegalStateException("multipart body cannot be built", e);
		}
		return out.toByteArray();
	}

	private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			// Copies in 8 KB chunks; the stream is closed in finally even when a read fails.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(UTF_8));
	}
}
