/*
 * Lets a signed-in user change their password and then signs them in again with it. Each of the
 * three password fields gets a show/hide icon, and tapping save or the action key on the confirm
 * field calls savePassword. That method needs a cert from the in-memory user cache, validates the
 * form, and sends the change request. On success it stores the new password length and logs in
 * with the new password. After device data loads it shows a toast, opens HomeActivity and
 * finishes.
 */
package com.fentarex.niu.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.validator.Form;
import com.fentarex.niu.common.validator.PasswordRule;
import com.fentarex.niu.common.validator.Validate;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.DeviceConfigUdid;
import com.fentarex.niu.entity.UserCert;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserBizHelper;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.HomeActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleContract;
import com.fentarex.niu.ui.vehicle.vehicleStatus.VehicleNewUtil;
import com.fentarex.niu.util.LogToFile;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.widget.CareEditView;

import java.util.HashMap;

/**
 * 设置-修改密码
 */
public class SettingPasswordActivity extends CommonActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Passed to the superclass constructor and used as the tag for every log call here.
	 */
	private static final String logTag = SettingPasswordActivity.class.getSimpleName();
	/**
	 * One flag per field records whether its text is shown in plain form. They start false, so the
	 * first tap on an icon shows that field's text.
	 */
	private boolean showOldPassword = false;
	private boolean showNewPassword = false;
	private boolean showNewPassword2 = false;

	/**
	 * 构造方法
	 */
	public SettingPasswordActivity() {
		super(logTag, R.string.setting_password_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password_activity);

		// Must run after setContentView, because initViews looks up views from this layout.
		initViews();

	}

	/**
	 * 初始化界面上的各种View
	 */
	private void initViews() {
		// Only the save button is routed through this activity's onClick. The eye icons get their
		// own listeners in bindPasswordToggle.
		int[] viewIds = { R.id.setting_password_btnSave };

		for (int id : viewIds) {
			findViewById(id).setOnClickListener(this);
		}


		final CareEditView oldEdit = ((CareEditView) findViewById(R.id.setting_password_edtOld));
		final ImageView oldView = ((ImageView) findViewById(R.id.setting_password_ivOldShow));
		final CareEditView newEdit = ((CareEditView) findViewById(R.id.setting_password_edtNew));
		final ImageView newView = ((ImageView) findViewById(R.id.setting_password_ivNewShow));
		final CareEditView newEdit2 = ((CareEditView) findViewById(R.id.setting_password_edtNew2));
		final ImageView newView2 = ((ImageView) findViewById(R.id.setting_password_ivNewShow2));

		bindPasswordToggle(oldEdit,oldView);
		bindPasswordToggle(newEdit, newView);
		bindPasswordToggle(newEdit2, newView2);

		// Only the confirm field gets the editor listener, so its keyboard action key submits the
		// form.
		newEdit2.setOnEditorActionListener(this);
	}

	/**
	 * 输入框获得焦点时显示切换图标，点击图标切换密码的明文/密文显示
	 */
	private void bindPasswordToggle(final CareEditView editView, final ImageView imageView) {
		// The toggle icon is visible only while its field has focus and is removed from layout
		// when focus leaves.
		editView.setOnFocusChangeListenerCustom(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		});


		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon's id picks which flag to flip, so toggling one field leaves the others
				// alone. An id matching none of the three keeps showPwd false and masks the field.
				boolean showPwd = false;
				if (imageView.getId() == R.id.setting_password_ivOldShow) {
					SettingPasswordActivity.this.showOldPassword = !showOldPassword;
					showPwd = SettingPasswordActivity.this.showOldPassword;
				} else if (imageView.getId() == R.id.setting_password_ivNewShow) {
					SettingPasswordActivity.this.showNewPassword = !showNewPassword;
					showPwd = SettingPasswordActivity.this.showNewPassword;
				} else if (imageView.getId() == R.id.setting_password_ivNewShow2) {
					SettingPasswordActivity.this.showNewPassword2 = !showNewPassword2;
					showPwd = SettingPasswordActivity.this.showNewPassword2;
				}
				Logger.debug(logTag,"设置为是否显示密码："+showPwd);
				// Example: the first tap on the old-password icon flips showOldPassword from false
				// to true, shows the text and switches the icon to the hide image. A second tap
				// masks the text again.
				if (showPwd) {
					editView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					imageView.setImageResource(R.drawable.password_hide_icon);
				} else{
					editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					imageView.setImageResource(R.drawable.password_show_icon);
				}
				// Setting a transformation method moves the cursor, so it is put back at the end
				// of the text.
				editView.setSelection(editView.getText().toString().length());// 将光标移至文字末尾
				editView.postInvalidate();
			}
		});

	}

	@Override
	public void onClick(View view) {

		// Any id other than the save button is only logged.
		switch (view.getId()) {

		case R.id.setting_password_btnSave:
			savePassword();

			break;

		default:
			Logger.warn(logTag, "Unknown Click Event: " + view.getId());
			break;
		}

	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

		// Submits on any action or key event from the confirm field. Returning false leaves the
		// event unconsumed.
		if (textView.getId() == R.id.setting_password_edtNew2) {
			savePassword();
		}

		return false;
	}

	/**
	 * 保存修改后的密码
	 * <p/>
	 */
	private void savePassword() {

		// The cert is logged inside a try so that an exception from getUser or getCert is caught
		// here; the catch logs the user object instead.
		UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
		try {
			LogToFile.writeLog("修改密码获取到数据认证：" + userMemoryCache.getUser().getCert());
		} catch (Exception e) {
			e.printStackTrace();
			LogToFile.writeLog("修改密码获取到数据错误：" + userMemoryCache.getUser());
		}

		// A null cert from getCert(1) only shows a toast, and nothing is sent.
		final UserCert userCert = userMemoryCache.getUser().getCert(1);

		if (userCert == null) {

			showToast(getString(R.string.setting_mobile_modify_password), Toast.LENGTH_SHORT);

		} else {

			// When validation fails, validateForm or its Form has already told the user why.
			if (validateForm()) {

				TextView edtOld = (TextView) findViewById(R.id.setting_password_edtOld);
				TextView edtNew1 = (TextView) findViewById(R.id.setting_password_edtNew);

				// Both passwords are trimmed before encryption, so leading and trailing spaces are
				// not sent.
				final String newPassword = edtNew1.getText().toString().trim();

				HashMap<String, String> uriVariables = new HashMap<String, String>();
				// A failure while filling the map is only logged, and the request below is still
				// issued with whatever entries were added.
				try {
					uriVariables.put("mobile", userCert.getUser());
					uriVariables.put("old",
							UserBizHelper.encryptPassword(edtOld.getText().toString().trim()));
					uriVariables.put("new", UserBizHelper.encryptPassword(newPassword));
					uriVariables.put("uid", userMemoryCache.getUid());
					uriVariables.put("token", userMemoryCache.getToken());
				} catch (Exception e) {
					e.printStackTrace();
					LogToFile.writeLog("组成验证信息错误："+e.getMessage());
				}

				// Each {name} placeholder in the URL is filled from uriVariables by key, and the
				// result is cast to BaseResponse in onResponseNormal.
				newRequestTemplate().getForObject(
						"https://api.example/user/pwd?mobile={mobile}&uid={uid}&old={old}&new={new}&token={token}",
						BaseResponse.class,

				new DefaultHttpListener(this) {

					@Override
					protected void onResponseNormal(Object responseEntity) {
						handleResponse((BaseResponse) responseEntity);
					}

					// The BaseResponse is not inspected, so reaching this point is treated as
					// success. The stored length is that of the trimmed password: "abc123" stores
					// 6.
					protected void handleResponse(BaseResponse base) {

						UserManager userManager = new UserManager();
						userManager.updatePasswordLength(newPassword.length());
						// Logs in again with the same account and the new plain password, which is
						// encrypted inside loginWithNewPassword.
						loginWithNewPassword(userCert.getUser(),newPassword);

					}

				}

				, uriVariables);

			}
		}

	}

	/**
	 * Replaces the current session by logging in with the new password, then navigates home once
	 * device detail arrives.
	 */
	private void loginWithNewPassword(String account,String newPwd) {
		Log.i("allenLogin", "doLogin: 4");
		HashMap<String, String> uriVariables = new HashMap<String, String>();
		uriVariables.put("user", account);
		// Encrypted with the same helper as the change request, so the login matches what the
		// server just stored.
		uriVariables.put("pwd", UserBizHelper.encryptPassword(newPwd)); // 当修改密码时，登录的密码=设置的新密码
		uriVariables.put("type", "m");
		// Adds further login parameters to the same map; uuid, rom, pmanufacturer and pmodel are
		// not put here.
		UserHelper.putParamToLoginUrlVars(uriVariables,this);
		newRequestTemplate().getForObject(
				"https://api.example/service/authNew?uuid={uuid}&rom={rom}&user={user}&pwd={pwd}&type={type}&model=1&pmanufacturer={pmanufacturer}&pmodel={pmodel}",
				UserSession.class,

		new DefaultHttpListener(SettingPasswordActivity.this) {

			@Override
			protected void onResponseNormal(Object responseEntity) {

				handleSession((UserSession) responseEntity);
			}

			protected void handleSession(UserSession session) {

				// The length is set before doLoginSuccess so the session it receives already
				// carries it.
				session.setPasswordLength(newPwd.length());
				UserManager userManager = new UserManager();
				userManager.doLoginSuccess(session);

				VehicleNewUtil vehicleNewUtil = new VehicleNewUtil(SettingPasswordActivity.this);
				// Navigation happens only in getDeviceDetail. getDeviceList only logs and
				// getLoginError does nothing, so in those cases the user stays on this screen.
				vehicleNewUtil.getFirstDeviceData(new VehicleContract.deviceList() {
					@Override
					public void getDeviceList(DeviceConfigUdid deviceConfigUdid) {
						com.fentarex.niu.util.LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceList ");
					}
					@Override
					public void getDeviceDetail(int i, DeviceConfig deviceConfig) {
						com.fentarex.niu.util.LogToFile.writeLog("获取设备详情信息 - LoginActivity getDeviceDetail ");
						// 修改密码成功跳到home
						SettingPasswordActivity.this.showToast(
								SettingPasswordActivity.this.getString(R.string.setting_modify_password_success),
								Toast.LENGTH_SHORT);

						Intent intent = new Intent(SettingPasswordActivity.this, HomeActivity.class);
						SettingPasswordActivity.this.startActivity(intent);
						// Finishing removes this screen, so Back from home does not return to the
						// password form.
						SettingPasswordActivity.this.finish();
					}

					@Override
					public void getLoginError() {


					}
				});

			}

		},

		uriVariables);
	}

	/**
	 * Adds a PasswordRule check to each of the three fields and runs them through Form. It then
	 * checks that the two new entries match and that the new password is not the user's phone
	 * number.
	 */
	private boolean validateForm() {
		Form form = new Form(this);

		TextView edtOld = (TextView) findViewById(R.id.setting_password_edtOld);
		Validate validateP = new Validate(edtOld);
		validateP.addRule(new PasswordRule());
		form.addValidate(validateP);
		TextView edtNew1 = (TextView) findViewById(R.id.setting_password_edtNew);
		TextView edtNew2 = (TextView) findViewById(R.id.setting_password_edtNew2);

		validateP = new Validate(edtNew1);
		validateP.addRule(new PasswordRule());
		form.addValidate(validateP);

		validateP = new Validate(edtNew2);
		validateP.addRule(new PasswordRule());

		form.addValidate(validateP);

		// The cached session is needed for the phone-number comparison below.
		final UserSession user = UserMemoryCache.getInstance().getUser();

		{
			boolean isValidate = form.validate();

			if (!isValidate) {

				return false;
			}

			// Compared without trimming, so "abc " and "abc" count as different here even though
			// savePassword trims before sending.
			if (!edtNew1.getText().toString().equals(edtNew2.getText().toString())) {

				showToast(R.string.validator_password_confirm, Toast.LENGTH_SHORT);
				return false;
			} else {
				// Rejects a new password identical to the account's phone number.
				if (edtNew1.getText().toString().equals(user.getPhone())) {
					showToast(getString(R.string.validator_password), Toast.LENGTH_SHORT);
					return false;
				}

			}

		}

		return true;
	}

}
