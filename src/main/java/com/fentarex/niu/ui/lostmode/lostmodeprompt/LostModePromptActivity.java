/*
 * Explains lost mode and, when the open button is tapped, forwards the "udid" extra to
 * LostModestatusActivity.
 */
package com.fentarex.niu.ui.lostmode.lostmodeprompt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.lostmode.LostModestatusActivity;

/**
 * 丢失模式说明：介绍开启丢失模式后会发生什么，确认后进入开启丢失模式的界面（LostModestatusActivity）。
 */
public class LostModePromptActivity extends CommonActivity {

    private String udid;

    public LostModePromptActivity() {
        super("LostModePromptActivity", R.string.lost_mode_text42, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_mode_prompt_activity);
        // Read once here and passed on unchanged; a missing extra is passed on as null.
        udid = getIntent().getStringExtra("udid");
        Button openButton = (Button) findViewById(R.id.btn_lost_mode_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LostModePromptActivity.this, LostModestatusActivity.class);
                intent.putExtra("udid", udid);
                startActivity(intent);
                // Finishing removes the prompt from the back stack, so going back from the status
                // screen skips it.
                finish();
            }
        });
    }
}
