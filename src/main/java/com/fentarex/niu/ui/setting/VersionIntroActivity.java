/*
 * Shows the app's installed version name through a formatted resource string. If PackageManager
 * cannot find the app's own package, the care_unknown text is shown instead and the error is
 * logged.
 */
package com.fentarex.niu.ui.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;

/**
 * 版本介绍：当前版本号和本版本的新功能
 */
public class VersionIntroActivity extends CommonActivity {

    private static final String TAG = VersionIntroActivity.class.getSimpleName();

    public VersionIntroActivity() {
        super(TAG, R.string.version_intro_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_intro_activity);

        // Kept as the displayed value when the lookup below throws.
        String versionName = getString(R.string.care_unknown);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
        TextView versionView = (TextView) findViewById(R.id.version_intro_tvVersion);
        versionView.setText(getString(R.string.setting_about_version, versionName));
    }
}
