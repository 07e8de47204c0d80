/*
 * Pulls messages newer than the user's breakpoint from the server and stores them through
 * MessageManager before telling the listener. The request uses the caller's context but shows no
 * loading dialog.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.MessageObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.MessageManager;

import java.util.HashMap;

/**
 * 消息相关的业务请求
 */
public class MessageDataRequest extends BaseDataRequest {

	private MessageManager messageManager = new MessageManager();

	public MessageDataRequest(Context context, Class<?> ownerClass) {
		super(context, ownerClass);
	}

	/**
	 * 从服务器同步用户断点之后的消息并保存到本地，保存完成后回调（调用方随后从本地加载）
	 */
	public void syncMessage(final DataRequestListener<MessageObject> listener) {
		final UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		// The cached user's breakpoint is sent as the time parameter.
		params.put("time", String.valueOf(cache.getUser().getBreakpoint()));

		getRequestTemplate().getForObject(HttpConstants.URL_MESSAGE_SYNC, MessageObject.class,
				new DataRequestHttpListener<MessageObject>(getContext(), false, listener) {
					// The list screen waits for a callback to end its refresh, so a request that is
					// not sent is reported too.
					@Override
					public boolean onPreRequest() {
						// Defers to the parent's pre-request check; when that refuses, the
						// listener gets a network-error exception.
						if (!super.onPreRequest()) {
							listener.onErrorResponse(new DataRequestException(getContext().getString(R.string.care_network_error)), 1);
							return false;
						}
						return true;
					}

					@Override
					protected void onResponseNormal(MessageObject response) {
						// A null or empty message list is not saved, but the listener is still
						// called.
						if (response.getMessage() != null && response.getMessage().size() != 0) {
							messageManager.syncMessages(cache.getUid(), response.getMessage());
						}
						super.onResponseNormal(response);
					}
				}, params);
	}
}
