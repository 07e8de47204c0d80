/*
 * Asks the server to remove a friend of the current user, and on a normal reply deletes that
 * friend's device from the local device store before calling the listener. Errors go to the
 * listener first and to the default handling only when the listener does not claim them.
 */
package com.fentarex.niu.support.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;

import java.util.HashMap;

public class FriendDataRequest extends BaseDataRequest {
    private static final String TAG = FriendDataRequest.class.getSimpleName();
    private DeviceManager deviceManager = new DeviceManager();

    public FriendDataRequest(Context context, Class outputClass) {
        super(context, outputClass);
    }

    /**
     * Sends the friend uid together with the cached user's uid and token. The local removal
     * happens only after a normal reply, so a failed request leaves the stored device in place.
     */
    public void unbind(String friendUid, DataRequestListener<BaseResponse> listener) {
        // A final copy that the anonymous listener captures to build the device id.
        final String friendUidFinal = friendUid;
        UserMemoryCache userCache = UserMemoryCache.getInstance();
        HashMap<String, String> urlVariables = new HashMap<>();
        urlVariables.put("friend", friendUid);
        urlVariables.put("uid", userCache.getUid());
        urlVariables.put("token", userCache.getToken());
        getRequestTemplate().getForObject("https://api.service.example/friend/remove?uid={uid}&token={token}&friend={friend}",
                BaseResponse.class,
                new DefaultHttpListener(getContext()) {
                    protected void onResponseNormal(Object object) {
                        handleUnbindResponse((BaseResponse) object);
                    }

                    protected void handleUnbindResponse(BaseResponse response) {
                        // friend devices are stored under "P" + friend uid
                        String deviceId = "P" + friendUidFinal;

                        if (!TextUtils.isEmpty(deviceId)) {
                            deviceManager.removeDevice(deviceId);
                        }

                        listener.onSuccessResponse(response, 1);
                    }

                    // The listener returns true when it has dealt with the error; on false the
                    // base class's default handling runs.
                    public void onErrorResponse(VolleyError error) {
                        DataRequestException e = DataRequestException.fromVolleyError(error);
                        if (!listener.onErrorResponse(e, 1)) {
                            super.onErrorResponse(error);
                        }
                    }
                }, urlVariables);
    }
}
