/*
 * Sends find-device commands to the server's find/cmd endpoint: playing the alarm sound, locking
 * with a phone number and a message, and setting a rate. Each method builds its parameters from
 * the cached uid and token plus its own arguments. Each wraps a DefaultHttpListener that passes a
 * non-null normal response to callback.onSuccessResponse, and turns a Volley error into a
 * DataRequestException for callback.onErrorResponse, both with 1 as the second argument. The
 * context and request template come from BaseDataRequest.
 */
package com.fentarex.niu.support.data;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;

import java.util.HashMap;

/**
 * 寻车的业务请求类.
 *
 */
public class FindMyPhoneRequest extends BaseDataRequest {
    private static final String TAG = FindMyPhoneRequest.class.getSimpleName();

    /**
     * Context and owner class go to BaseDataRequest, which supplies getContext() and
     * getRequestTemplate() to the methods below.
     */
    public FindMyPhoneRequest(Context context, Class ownerClass) {
        super(context, ownerClass);
    }

    /**
     * 播放电动车报警音
     */
    public void playAlarmSound(final String udid, final DataRequestListener<BaseResponse> callback) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        // 设置请求参数值
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);

        // The listener gets the sending-sound text. Abnormal responses are not overridden here, so
        // they fall to DefaultHttpListener's own handling and the callback gets neither success
        // nor error.
        DefaultHttpListener onHttpListener = new DefaultHttpListener(getContext(), getContext().getString(R.string.device_sending_sound)) {

            protected void handleResponse(BaseResponse response) {
                // A null normal response reaches neither callback method, so the caller hears
                // nothing.
                if (response != null) {
                    callback.onSuccessResponse(response, 1);
                }
            }

            @Override
            protected void onResponseNormal(Object response) {
                handleResponse((BaseResponse) response);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onErrorResponse(DataRequestException.fromVolleyError(volleyError), 1);
            }
        };

        // The command type is fixed to sound; only udid, uid and token are filled from params.
        getRequestTemplate().getForObject("https://api.service.example/find/cmd?udid={udid}&uid={uid}&token={token}&type=sound", BaseResponse.class, onHttpListener, params);
    }

    public void lockPhone(final String udid, String phone, String message, final DataRequestListener<BaseResponse> callback) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);
        // The phone and message values are placed as given into the {phone} and {message}
        // placeholders.
        params.put("phone", phone);
        params.put("message", message);

        DefaultHttpListener onHttpListener = new DefaultHttpListener(getContext(), getContext().getString(R.string.lose_model_sending_request)) {

            protected void handleResponse(BaseResponse response) {
                if (response != null) {
                    callback.onSuccessResponse(response, 1);
                }
            }

            @Override
            protected void onResponseNormal(Object response) {
                handleResponse((BaseResponse) response);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onErrorResponse(DataRequestException.fromVolleyError(volleyError), 1);
            }
        };

        // The same endpoint, with type=lock and the two extra placeholders.
        getRequestTemplate().getForObject("https://api.service.example/find/cmd?udid={udid}&uid={uid}&token={token}&type=lock&phone={phone}&message={message}", BaseResponse.class, onHttpListener, params);
    }

    public void setRate(final String udid, final Integer rate, final DataRequestListener<BaseResponse> callback) {
        UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
        // 设置请求参数值
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userMemoryCache.getUid());
        params.put("token", userMemoryCache.getToken());
        params.put("udid", udid);
        // String.valueOf on a null Integer gives the text "null", which is then sent as the rate.
        params.put("rate",String.valueOf(rate));

        // This listener gets only the context, without the progress text the other two commands
        // pass.
        DefaultHttpListener onHttpListener = new DefaultHttpListener(getContext()) {

            protected void handleResponse(BaseResponse response) {
                if (response != null) {
                    callback.onSuccessResponse(response, 1);
                }
            }

            @Override
            protected void onResponseNormal(Object response) {
                handleResponse((BaseResponse) response);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the other two commands, the base error handling runs first, before the
                // caller's callback.
                super.onErrorResponse(volleyError);
                callback.onErrorResponse(DataRequestException.fromVolleyError(volleyError), 1);
            }
        };

        getRequestTemplate().getForObject("https://api.service.example/find/cmd?udid={udid}&uid={uid}&token={token}&type=rate&rate={rate}", BaseResponse.class, onHttpListener, params);
    }
}
