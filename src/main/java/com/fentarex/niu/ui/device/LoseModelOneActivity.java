/*
 * Second lose-mode screen: it prefills the contact phone with the signed-in user's number when one
 * is known. "Next" then passes the udid and the trimmed phone text on to LoseModelTwoActivity.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

/**
 * 丢失模式第二步：锁屏上显示的联系电话（默认本人手机号，可改，可留空用本人手机号）；下一步填写留言
 */
public class LoseModelOneActivity extends CommonActivity {
    private static final String TAG = LoseModelOneActivity.class.getSimpleName();

    public LoseModelOneActivity() {
        super(TAG, R.string.lose_model_two_process, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lose_model_one_activity);
        final String udid = getIntent().getStringExtra("udid");
        final EditText phoneView = (EditText) findViewById(R.id.lose_model_etPhone);
        UserSession user = UserMemoryCache.getInstance().getUser();
        // Leaves the field empty when there is no session or no phone number, rather than writing
        // "null" into it.
        if (user != null && user.getPhone() != null) {
            phoneView.setText(user.getPhone());
        }
        findViewById(R.id.lose_model_btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoseModelOneActivity.this, LoseModelTwoActivity.class);
                intent.putExtra("udid", udid);
                // Whatever is in the field is sent, including edits to the prefilled number. It is
                // trimmed first, so a field holding only spaces arrives as an empty string.
                intent.putExtra("LoseModel.phoneNumber", phoneView.getText().toString().trim());
                startActivity(intent);
            }
        });
    }
}
