/*
 * Volley listener that manages a request's lifecycle. onPreRequest checks connectivity and may
 * show a loading dialog, then onResponse or onErrorResponse dismisses it. onResponse splits on the
 * BaseResponse code into onResponseNormal or onResponseUnnormal and always ends with onFinish.
 * Subclasses override those three hooks. The context may be null; toasts then use AppContext and
 * no dialog is shown.
 */
package com.fentarex.niu.common.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

/**
 * 默认的网络请求监听器：检查网络、显示加载框，按返回码分发结果，并提示错误信息。
 * 返回码为200时调用onResponseNormal，否则调用onResponseUnnormal，最后调用onFinish。
 */
public class DefaultHttpListener<T> implements HttpListener<T> {

	private static final String logTag = DefaultHttpListener.class.getSimpleName();

	/**
	 * Bound to the main looper when the class loads, so posts from any thread run on the UI
	 * thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Context context = null;

	/**
	 * A loading dialog needs an activity window, so it is shown only when the context is an
	 * Activity.
	 */
	private boolean showLoading = false;

	private String loadingText = null;

	private boolean loadingDialogCancel = true;

	private ProgressDialog loadingDialog = null;

	/**
	 * With no context there is never a dialog, and toasts fall back to AppContext.
	 */
	public DefaultHttpListener() {
	}

	/**
	 * Shows the loading dialog by default.
	 */
	public DefaultHttpListener(Context context) {
		this(context, true);
	}

	public DefaultHttpListener(Context context, boolean showLoading) {
		this.context = context;
		this.showLoading = showLoading;
	}

	public DefaultHttpListener(Context context, String loadingText) {
		this(context, true);
		this.loadingText = loadingText;
	}

	/**
	 * 设置加载框是否可以通过返回键取消
	 */
	public void setLoadingDialogCancel(boolean cancel) {
		this.loadingDialogCancel = cancel;
	}

	@Override
	public boolean onPreRequest() {
		// Returning false means the request is never submitted, so no dialog appears and neither
		// the response callbacks nor onFinish run.
		if (!Networks.getInstance().isNetActualConnected()) {
			Logger.debug(logTag, "网络未连接，不提交请求");
			showToast(getToastContext().getString(R.string.care_network_error));
			return false;
		}

		// The instanceof test also guards the Activity cast inside showLoadingDialog.
		if (showLoading && context instanceof Activity) {
			showLoadingDialog();
		}
		return true;
	}

	@Override
	public void onResponse(T response) {
		// Done before any dispatch so the dialog closes whichever branch runs.
		dismissLoadingDialog();

		// Responses that are not a BaseResponse (a raw String, for example) count as normal.
		boolean normal = true;
		if (response instanceof BaseResponse) {
			Integer code = ((BaseResponse) response).getCode();
			// Only a code equal to HttpCodes.OK is normal; a null code or any other value goes to
			// onResponseUnnormal.
			normal = code != null && code.intValue() == HttpCodes.OK;
		}

		if (normal) {
			onResponseNormal(response);
		} else {
			onResponseUnnormal(response);
		}

		// Runs after either branch with the same response and the computed flag.
		onFinish(response, normal);
	}

	/**
	 * 返回码为200时的处理
	 */
	protected void onResponseNormal(T response) {
	}

	/**
	 * 返回码不为200时的处理：登录超时转交HttpUtils处理，其他提示服务器返回的信息
	 */
	protected void onResponseUnnormal(T response) {
		if (!(response instanceof BaseResponse)) {
			return;
		}
		BaseResponse baseResponse = (BaseResponse) response;
		Logger.debug(logTag, "onResponseUnnormal, code = " + baseResponse.getCode() + ", msg = " + baseResponse.getMsg());

		// Login timeout is handed over only when there is an Activity to finish; with another
		// context the response falls through to the message handling below.
		if (baseResponse.getCode() != null && baseResponse.getCode().intValue() == HttpCodes.TOKEN_TIMEOUT
				&& context instanceof Activity) {
			HttpUtils.handleLoginTimeout((Activity) context, baseResponse.getMsg());
			return;
		}

		// When isShowMsg is false, no toast is shown for this response.
		if (!baseResponse.isShowMsg()) {
			return;
		}
		if (StringUtils.isBlank(baseResponse.getMsg())) {
			showToast(getToastContext().getString(R.string.care_server_request_error));
		} else {
			showToast(baseResponse.getMsg());
		}
	}

	/**
	 * 请求结束时调用（正常、异常返回以及网络错误），网络错误时response为null，normal为false
	 */
	public void onFinish(T response, boolean normal) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoadingDialog();
		Logger.warn(logTag, "onErrorResponse: " + error);

		showToast(getToastContext().getString(R.string.care_network_error));

		// A Volley error carries no response, so onFinish gets null.
		onFinish(null, false);
	}

	private Context getToastContext() {
		return context != null ? context : AppContext.getInstance();
	}

	private void showLoadingDialog() {
		// Skips the dialog for a closing activity; loadingDialog stays null, which
		// dismissLoadingDialog accepts.
		if (((Activity) context).isFinishing()) {
			return;
		}
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(loadingText != null ? loadingText : context.getString(R.string.care_loading));
		loadingDialog.setCancelable(loadingDialogCancel);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared so a later request through this listener does not see a stale dialog.
		loadingDialog = null;
	}

	/**
	 * Background requests (timers, the sync service) may start off the main thread, so the toast
	 * is posted to the main looper there.
	 */
	private void showToast(final String text) {
		final Context toastContext = getToastContext();
		// Looper.myLooper is null on a thread without a looper, which also takes the post branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(toastContext, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(toastContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
