package com.fentarex.niu.ui.ebicycle;

import android.content.DialogInterface;
import android.view.View;

import com.fentarex.niu.ui.common.CommonDialog;

class EbicycleMainActivity$18 implements CommonDialog.OnClickListener {

    @Override
    public void onClick(View v, DialogInterface dialog) {
        dialog.dismiss();
    }
}
