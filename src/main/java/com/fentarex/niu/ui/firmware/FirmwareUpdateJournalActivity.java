/*
 * Shows the release notes for one firmware version, reading the version and the notes text from
 * the Intent extras "update_version" and "update_log" and putting them into three text views when
 * the screen is created.
 */
package com.fentarex.niu.ui.firmware;

import android.os.Bundle;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;

public class FirmwareUpdateJournalActivity extends CommonActivity {
    private TextView topVersionView;
    private TextView versionView;
    private TextView contentView;

    private String version;
    private String updateLog;

    public FirmwareUpdateJournalActivity() {
        super("FirmwareUpdateJournal", R.string.firmware_upgrade_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_upgrade_journal_activity);
        initViews();
    }

    private void initViews() {
        version = getIntent().getStringExtra("update_version");
        updateLog = getIntent().getStringExtra("update_log");
        topVersionView = (TextView) findViewById(R.id.tv_firmare_version_top);
        versionView = (TextView) findViewById(R.id.tv_firmare_version);
        contentView = (TextView) findViewById(R.id.tv_udapter_content);
        // If the caller passed no "update_version" extra, Java string concatenation renders this
        // as "Vnull", while the two plain setText calls receive null.
        topVersionView.setText("V" + version);
        versionView.setText(version);
        contentView.setText(updateLog);

    }
}
