package com.fentarex.niu.ui;

import android.content.DialogInterface;
import android.view.View;

import com.fentarex.niu.entity.VersionUpgrade;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.UIHelper;

class WelcomeActivity$6 implements CommonDialog.OnClickListener {
    VersionUpgrade version;
    WelcomeActivity activity;

    @Override
    public void onClick(View v, DialogInterface dialog) {
        // The upgrade page opens in a browser, and login then goes on so the app is not left on
        // the splash.
        dialog.dismiss();
        UIHelper.openWeb(activity, version.getUrl());
        activity.doLogin();
    }
}
