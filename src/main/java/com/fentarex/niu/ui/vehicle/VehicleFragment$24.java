/*
 * Dismisses the dialog handed to it whenever the insurance dialog reports a click, and does
 * nothing else.
 */
package com.fentarex.niu.ui.vehicle;

import android.content.DialogInterface;
import android.view.View;

class VehicleFragment$24 implements VehicleGetInsuranceDialog.OnClickListener {
	@Override
	public void onClick(View v, DialogInterface dialog) {// 关闭
		dialog.dismiss();
	}
}
