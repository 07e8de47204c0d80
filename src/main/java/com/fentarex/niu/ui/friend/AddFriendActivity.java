/*
 * Screen with one phone field and an invite button. A trimmed, non-blank number is sent to the
 * friend invite endpoint together with the cached uid and token, while a blank entry only shows a
 * hint toast. The screen closes only when the listener reports a normal response.
 */
package com.fentarex.niu.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.StringUtils;

import java.util.HashMap;

/**
 * 添加亲友：输入亲友的手机号，服务器发出邀请（并短信通知）；亲友同意后双方共享位置
 */
public class AddFriendActivity extends CommonActivity {
    private static final String TAG = AddFriendActivity.class.getSimpleName();

    public AddFriendActivity() {
        super(TAG, R.string.add_friend_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_activity);
        final EditText phoneView = (EditText) findViewById(R.id.add_friend_etPhone);
        findViewById(R.id.add_friend_btnInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input made only of spaces count as blank.
                String phone = phoneView.getText().toString().trim();
                if (StringUtils.isBlank(phone)) {
                    showToast(getString(R.string.add_friend_phone_hint), Toast.LENGTH_SHORT);
                    return;
                }
                invite(phone);
            }
        });
    }

    private void invite(String phone) {
        UserMemoryCache cache = UserMemoryCache.getInstance();
        // The endpoint identifies the caller by the uid and token held in the user cache.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", cache.getUid());
        params.put("token", cache.getToken());
        params.put("phone", phone);
        newRequestTemplate().getForObject(HttpConstants.URL_FRIEND_INVITE, BaseResponse.class,
                new DefaultHttpListener<BaseResponse>(this) {
                    @Override
                    protected void onResponseNormal(BaseResponse response) {
                        // Only this normal-response path calls finish, so for any other outcome
                        // the screen stays open for another try.
                        showToast(getString(R.string.add_friend_invite_success), Toast.LENGTH_LONG);
                        finish();
                    }
                }, params);
    }
}
