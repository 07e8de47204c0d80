/*
 * Dialog that asks for a Wi-Fi password and reports the result through one callback: null on
 * cancel, or the typed text on confirm. The views are looked up in onCreate, so the dialog has to
 * be shown before the buttons can respond.
 */
package com.fentarex.niu.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.R;

public class WifiPswDialog extends Dialog {

	private TextView cancelButton;

	private TextView certainButton;

	private EditText pswEdit;

	private OnCustomDialogListener dialogListener;

	public WifiPswDialog(Context context, OnCustomDialogListener dialogListener) {
		super(context);
		this.dialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口的内容页面,即dialog的外观形式
		setContentView(R.layout.wifi_config_dialog);
		// 设置title
		this.setTitle("请输入Wifi密码");

		// These lookups happen only once onCreate runs, which first happens when the dialog is
		// shown.
		pswEdit = (EditText) findViewById(R.id.wifiDialogPsw);
		cancelButton = (TextView) findViewById(R.id.wifiDialogCancel);
		certainButton = (TextView) findViewById(R.id.wifiDialogCertain);

		cancelButton.setOnClickListener(buttonClickListener);
		certainButton.setOnClickListener(buttonClickListener);
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cancel clears the field, reports null, then cancels the dialog. Any click on a view
			// that is not the cancel button counts as confirm.
			if (view.getId() == R.id.wifiDialogCancel) {// 取消
				pswEdit.setText("");
				dialogListener.back(null);
				cancel();
			} else {// 确定
				// Confirm reports the text as typed, even if it is empty, then dismisses the
				// dialog.
				dialogListener.back(pswEdit.getText().toString());
				dismiss();
			}
		}

	};

	public interface OnCustomDialogListener {
		public void back(String str);
	}

}
