/*
 * Shows one friend's name, phone and photo, and lets the user end the relationship. The friend is
 * looked up in the user cache by the "udid" intent extra. confirmRemove asks through a dialog, and
 * only its confirm button calls remove, which sends the request. On a normal response, the friend
 * is dropped from the cached list, the cache is marked as changed, and RESULT_OK is returned to
 * the caller.
 */
package com.fentarex.niu.ui.friend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.Friend;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.device.DeviceHelper;

import java.util.HashMap;

/**
 * 亲友的设置：亲友的名称和手机号，解除亲友关系（friend/remove）
 */
public class FriendSettingActivity extends CommonActivity {
    private static final String TAG = FriendSettingActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by both confirmRemove and remove.
     */
    private Friend friend;

    public FriendSettingActivity() {
        super(TAG, R.string.friend_setting_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_setting_activity);
        friend = UserMemoryCache.getInstance().getFriendByUdid(getIntent().getStringExtra("udid"));
        // With no matching friend, the screen closes at once and returns before any view or
        // listener is set up, so later code can rely on friend being non-null.
        if (friend == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.friend_setting_tvName)).setText(friend.getName());
        ((TextView) findViewById(R.id.friend_setting_tvPhone)).setText(friend.getPhone());
        DeviceHelper.displayPhoto(friend, (ImageView) findViewById(R.id.friend_setting_ivPhoto));
        findViewById(R.id.friend_setting_btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove();
            }
        });
    }

    private void confirmRemove() {
        CommonDialog dialog = new CommonDialog(this);
        // The friend's name fills the placeholder in the resource.
        dialog.setMessage(getString(R.string.friend_setting_remove_message, friend.getName()));
        dialog.setConfirmButton(getString(R.string.friend_setting_remove), new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View v, DialogInterface dialog) {
                // The dialog is closed before the request starts.
                dialog.dismiss();
                remove();
            }
        });
        dialog.show();
    }

    private void remove() {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        // The request identifies the friend by uid, although the screen looked the friend up by
        // udid.
        params.put("friend", friend.getUid());
        newRequestTemplate().getForObject(HttpConstants.URL_FRIEND_REMOVE, BaseResponse.class,
                new DefaultHttpListener<BaseResponse>(this) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        // Removes from the cached list the same object the cache returned in
                        // onCreate.
                        UserMemoryCache.getInstance().getFriends().remove(friend);
                        // Flags the cached device data as changed, for screens that check the
                        // flag.
                        UserMemoryCache.getInstance().setDeviceChanged(true);
                        showToast(getString(R.string.friend_setting_remove_success), Toast.LENGTH_LONG);
                        // Tells the calling screen that the friend is gone, for example so it can
                        // refresh its list.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, params);
    }
}
