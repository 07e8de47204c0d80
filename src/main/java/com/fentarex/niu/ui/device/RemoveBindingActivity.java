/*
 * Asks for input before unbinding a device: confirming with an empty field shows the password-hint
 * toast, and any entered text shows a centered unbind-success toast. The confirm handler only
 * shows these toasts.
 */
package com.fentarex.niu.ui.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.widget.toastcompat.IToast;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import org.apache.http.util.TextUtils;

 public class RemoveBindingActivity extends CommonActivity {
     private static final String TAG = RemoveBindingActivity.class.getSimpleName();
	 private Button              confirmButton;
	 private EditText inputText;
    public RemoveBindingActivity() {
        super(TAG, R.string.device_bind_unbind_btn, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_binding);
        inputText=(EditText) findViewById(R.id.remove_binding_edtText);
        confirmButton=(Button) findViewById(R.id.remove_binding_btnsure);//确认按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty means null or zero-length text; whitespace-only input counts as entered.
				if(TextUtils.isEmpty(inputText.getText())){
					ToastCompat
	                .makeText(getApplicationContext(),
	                		getString(R.string.user_login_pwd_hint), Toast.LENGTH_SHORT)
	                .show();
				}else{
					IToast toast = ToastCompat
				                .makeText(getApplicationContext(),
				                		getString(R.string.device_bind_unbind_success_tip), Toast.LENGTH_SHORT);
				            // Only the success toast is centered; the hint toast keeps the default
				            // position.
				            toast.setGravity(Gravity.CENTER, 0, 0);
				            toast.show();
				}
			}
		});
    }
}
