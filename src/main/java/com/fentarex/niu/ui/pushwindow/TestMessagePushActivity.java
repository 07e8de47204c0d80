/*
 * Shows a fixed alert layout whose single button closes it; MessagePushActivity opens it when the
 * pushed udid has no device in UserMemoryCache.
 */
package com.fentarex.niu.ui.pushwindow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

public class TestMessagePushActivity extends CommonActivity {

    public TestMessagePushActivity() {
        super("TestmessagePushActivity", null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_message_push_activity);
        TextView knowButton = (TextView) findViewById(R.id.btn_i_know);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
