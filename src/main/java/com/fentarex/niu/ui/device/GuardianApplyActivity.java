/*
 * Lets the signed-in user apply to become a guardian of a device. The screen shows the guardian
 * name passed in, the user's country code and phone, and a message box, then sends the apply
 * request to the server. The udid, the guardian name and the wait and confirm texts arrive as
 * intent extras. They are passed on unchanged to GuardianApplyResultActivity when the server
 * answers normally or with DEVICE_AGAIN_BIND_APPLY. The send button stays disabled while a request
 * is in flight.
 */
package com.fentarex.niu.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentarex.niu.HttpCodes;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.PersonalizationManager;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;

import java.util.HashMap;

public class GuardianApplyActivity extends CommonActivity {
	private final static String TAG = GuardianApplyActivity.class
			.getSimpleName();
	/**
	 * Read once when the activity object is constructed, so session changes made later in the
	 * cache are not seen here; initViews and sendApply both dereference it.
	 */
	private UserSession user = UserMemoryCache.getInstance().getUser();
	private String udid;
	private String guardianName;
	private String waitMessage;
	private String confirmMessage;

	public GuardianApplyActivity() {
		super(TAG, R.string.device_guardian_apply_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guardian_apply_activity);
		udid = getIntent().getStringExtra("udid");
		// The "apply" extra carries the guardian name; the result screen stores it as applyMessage
		// and sends it back under the same key when the user reapplies.
		guardianName = getIntent().getStringExtra("apply");
		waitMessage = getIntent().getStringExtra("wait");
		confirmMessage = getIntent().getStringExtra("confirm");
		initViews();
	}

	private void initViews() {
		TextView tvGuardian = (TextView) findViewById(R.id.guardian_apply_tvGuardian);
		tvGuardian.setText(guardianName);
		TextView tvCountryCode = (TextView) findViewById(R.id.guardian_apply_tvCountryCode);
		tvCountryCode.setText("+"
				+ PersonalizationManager.getInstance().getCountryCode()
						.getCode());
		TextView tvPhone = (TextView) findViewById(R.id.guardian_apply_tvPhone);
		tvPhone.setText(user.getPhone());
		final EditText editText = (EditText) findViewById(R.id.guardian_apply_etContent);
		final String name = user.getName();
		final String phone = user.getPhone();
		// The hint names the user by display name and falls back to the phone number when the name
		// is empty.
		if (TextUtils.isEmpty(name)) {
			editText.setHint(getString(R.string.device_guardian_apply_content_hint)
					+ phone);
		} else {
			editText.setHint(getString(R.string.device_guardian_apply_content_hint)
					+ name);
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An empty box sends exactly the hint text, so the hint also serves as the default
				// message; the button handler below repeats this rule, and both must change
				// together.
				if (editText.getText().toString().isEmpty()) {
					sendApply(getString(R.string.device_guardian_apply_content_hint)
							+ (TextUtils.isEmpty(name) ? phone : name));
				} else {
					sendApply(editText.getText().toString());
				}
				// Returning false leaves the event unconsumed, so the keyboard's default action
				// still runs after the request is sent.
				return false;
			}
		});
		Button btnSend = (Button) findViewById(R.id.guardian_apply_btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText.getText().toString().isEmpty()) {
					sendApply(getString(R.string.device_guardian_apply_content_hint)
							+ (TextUtils.isEmpty(name) ? phone : name));
				} else {
					sendApply(editText.getText().toString());
				}
			}
		});
	}

	private void sendApply(String content) {
		final Button btn = (Button) findViewById(R.id.guardian_apply_btnSend);
		// Disabled before the call so that repeated taps or editor actions don't send duplicate
		// applies; the two-argument onFinish at the end turns it back on.
		btn.setEnabled(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());
		params.put("content", content);
		// The URL placeholders are filled from params by name, so every placeholder in the
		// template needs a matching key in the map above.
		newRequestTemplate().getForObject(
				"https://api.guardian-app.example/process/apply?udid={udid}&content={content}&uid={uid}&token={token}",
				BaseResponse.class, new DefaultHttpListener(this) {

					@Override
					public void onFinish(Object data, boolean success) {
						// The cast to BaseResponse makes this call resolve to the BaseResponse
						// overload below rather than recursing into itself.
						onFinish((BaseResponse) data, success);
					}

					@Override
					protected void onResponseNormal(Object data) {
						goToResult((BaseResponse) data);
					}

					@Override
					protected void onResponseUnnormal(Object data) {
						handleUnnormal((BaseResponse) data);
					}

					/**
					 * 跳转到等待结果页面
					 * 
					 * @param response
					 */
					protected void goToResult(BaseResponse response) {
						Intent intent = new Intent(GuardianApplyActivity.this,
								GuardianApplyResultActivity.class);
						intent.putExtra("udid", udid);
						intent.putExtra("wait", waitMessage);
						intent.putExtra("apply", guardianName);
						intent.putExtra("confirm", confirmMessage);
						startActivity(intent);
					}

					/**
					 * 处理response code
					 * 
					 * @param response
					 */
					protected void handleUnnormal(BaseResponse response) {
						// DEVICE_AGAIN_BIND_APPLY is treated like a normal answer and opens the
						// same result screen with the same four extras as goToResult; any other
						// code falls back to the listener's default handling.
						switch (response.getCode()) {
						case HttpCodes.DEVICE_AGAIN_BIND_APPLY:
							Intent intent = new Intent(GuardianApplyActivity.this,
									GuardianApplyResultActivity.class);
							intent.putExtra("udid", udid);
							intent.putExtra("wait", waitMessage);
							intent.putExtra("apply", guardianName);
							intent.putExtra("confirm", confirmMessage);
							startActivity(intent);
							break;
						default:
							super.onResponseUnnormal(response);
							break;
						}
					}

					public void onFinish(BaseResponse data, boolean success) {
						// Re-enables the button that sendApply disabled, so the user can send
						// again.
						btn.setEnabled(true);
					}
				}, params);

	}
}
