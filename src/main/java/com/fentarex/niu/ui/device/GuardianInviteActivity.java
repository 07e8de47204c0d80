/*
 * Lets a device owner invite another person to manage the device by SMS, QQ or Weixin. The phone
 * button opens the contact picker with request 1. The chosen contact's numbers are read and, if
 * there are several, offered in a dialog. The server is then asked for an invite code and link,
 * and the system SMS composer opens with the invite text under request 22. The QQ and Weixin
 * buttons fetch the invite from a different endpoint and pass the same text to the matching share
 * SDK. The device is looked up in the user cache once in onCreate, and buildInviteText reads its
 * name for every channel.
 */
package com.fentarex.niu.ui.device;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyTencent;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.SMSInviteResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.wxapi.MyWXAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 邀请家人成为设备管理者
 * 
 */
public class GuardianInviteActivity extends CommonActivity implements
		View.OnClickListener {
	private final static String TAG = GuardianInviteActivity.class
			.getSimpleName();

	private String udid = null;
	/**
	 * Captured at construction; sendSmsInvite reads uid and token from it, while sendInvite reads
	 * them from the cache directly.
	 */
	private UserSession user = UserMemoryCache.getInstance().getUser();
	private DeviceConfig device = null;

	public GuardianInviteActivity() {
		super(TAG, R.string.device_guardian_invite_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_guardian_invite_activity);

		udid = getIntent().getStringExtra("udid");
		// Null when the udid isn't in the cache; pickContact refuses to open the picker in that
		// case.
		device = UserMemoryCache.getInstance().getDevice(udid);

		bindClickListeners();
	}

	private void bindClickListeners() {
		int[] ids = { R.id.guardian_invite_phone, R.id.guardian_invite_qq,
				R.id.guardian_invite_weixin };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.debug(TAG, "onActivityResult,requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Results for request code 10103 go to the QQ SDK with shareListener and return here,
		// before the RESULT_OK check that applies to the other codes.
		if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, shareListener);
			}
			return;
		}

		if (resultCode != RESULT_OK) {
			// 点击了取消，系统返回的resultCode是0
			return;
		}

		if (requestCode == 1) {
			// Null means the URI was null or the contact row couldn't be read, and an empty array
			// means the contact has no usable number; both lead to the toast below.
			final String[] mobiles = getContactMobiles(data.getData());
			if (mobiles == null || mobiles.length == 0) {
				showToast(
						getString(R.string.device_guardian_invite_contact_no_mobile_send_sms_failure),
						Toast.LENGTH_SHORT);
			} else if (mobiles.length > 1) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
				alertBuilder
						.setTitle(getString(R.string.device_guardian_invite_choose_mobile));
				// Each row is one number, and the tapped index selects from the same array that
				// was shown.
				alertBuilder.setItems(mobiles,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sendSmsInvite(mobiles[which]);
							}
						});
				alertBuilder.create().show();

			} else {
				sendSmsInvite(mobiles[0]);
			}
		} else if (requestCode == 22) {
			// Request 22 is the SMS composer started in sendSmsWithInvite; coming back with
			// RESULT_OK is reported as success.
			showToast(R.string.device_guardian_invite_success,
					Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guardian_invite_phone:
			Logger.verbose(TAG, "onClick at phone ");
			pickContact();
			break;

		case R.id.guardian_invite_qq:
			Logger.verbose(TAG, "onClick at qq ");
			// 1 and 2 are the share types tested in shareByType: 1 shares to QQ, 2 shares to
			// Weixin.
			sendInvite(1);
			break;

		case R.id.guardian_invite_weixin:
			Logger.verbose(TAG, "onClick at weixin ");
			sendInvite(2);
			break;

		default:
			Logger.warn(TAG, "Unknown: " + v.getId());
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyTencent.releaseResource();
	}

	// for request contact picker
	private void pickContact() {
		// Without a cached device no invite text can be built, so the picker isn't opened.
		if (device == null) {
			showToast(
					getString(R.string.device_guardian_invite_find_device_and_invite_failure),
					Toast.LENGTH_SHORT);
			return;
		}
		// 跳转到联系人界面
		Intent it = new Intent();
		it.setAction(Intent.ACTION_PICK);
		it.setData(ContactsContract.Contacts.CONTENT_URI);
		// 返回当前Activity 判断requestCode
		startActivityForResult(it, 1);

	}

	private void sendSmsInvite(final String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("udid", udid);
		params.put("uid", user.getUid());
		params.put("token", user.getToken());
		// The server answers with an invite code and a link; only after that is the SMS composer
		// opened, addressed to the chosen number.
		newRequestTemplate().getForObject(
				"https://api.guardian-app.example/user/phone_invite?mobile={mobile}&uid={uid}&udid={udid}&token={token}",
				SMSInviteResponse.class, new DefaultHttpListener(this) {

					@Override
					protected void onResponseNormal(Object data) {
						sendSmsWithInvite((SMSInviteResponse) data);
					}

					/**
					 * 发送短信
					 */
					protected void sendSmsWithInvite(SMSInviteResponse response) {
						String smsContent = buildInviteText(response);

						Uri smsToUri = Uri.parse("smsto:" + mobile);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", smsContent);
						// Started for result so that onActivityResult can show the success toast
						// when the composer returns with request 22.
						startActivityForResult(mIntent, 22);
					}
				}, params);
	}

	private String buildInviteText(SMSInviteResponse response) {
		String inviteTitle;
		// 设备名为空时，使用udid做默认名
		if (TextUtils.isEmpty(device.getName())) {
			inviteTitle = udid;
		} else {
			inviteTitle = device.getName();
		}
		// The format string receives, in order, the sender's formatted phone, the device title,
		// the invite code and the invite link.
		return String.format(
				getString(R.string.device_guardian_invite_sms),
				UserHelper.formatPhone(UserMemoryCache.getInstance().getUser()
						.getPhone()), inviteTitle, response
						.getInvite(), response.getUrl());
	}

	// 根据contact unique id获取联系人电话
	private String[] getContactMobiles(Uri contractUri) {
		// Stays null when there is no URI or the contact row can't be read.
		String[] mobiles = null;
		if (contractUri == null) {
			return mobiles;
		}

		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(contractUri, null, null, null, null);

		String SEARCH_PHONE_ERROR = getString(R.string.device_guardian_invite_find_mobile_and_invite_failure);
		// Only the first row of the picked contact is used, and its _ID selects that contact's
		// phone rows.
		if (cursor != null && cursor.moveToFirst()) {
			Set<String> numberSet = new HashSet<String>();
			// 取得联系人ID
			String userId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
							+ userId, null, null);

			while (phones != null && phones.moveToNext()) {
				String num = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (!StringUtils.isBlank(num)) {
					// Spaces are stripped before adding, so numbers that differ only by spacing
					// collapse into one; the HashSet gives the dialog no fixed order.
					numberSet.add(StringUtils.removeBlank(num));
				}
			}
			phones.close();
			cursor.close();
			mobiles = numberSet.toArray(new String[0]);
		} else {
			showToast(SEARCH_PHONE_ERROR, Toast.LENGTH_SHORT);
		}
		return mobiles;
	}

	/**
	 * The listener captures shareType and reads it only after the server has returned the invite.
	 */
	private void sendInvite(final int shareType) {
		final UserMemoryCache cache = UserMemoryCache.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", cache.getUid());
		params.put("token", cache.getToken());
		params.put("udid", udid);

		newRequestTemplate().getForObject(
				"https://api.guardian-app.example/user/invite?uid={uid}&udid={udid}&token={token}",
				SMSInviteResponse.class, new DefaultHttpListener(this) {

					@Override
					protected void onResponseNormal(Object data) {
						shareByType((SMSInviteResponse) data);
					}

					/*
					 * 按分享方式发送邀请
					 */
					protected void shareByType(SMSInviteResponse response) {
						// Any shareType other than 1 or 2 shares nothing.
						if (shareType == 1) {
							shareToQq(response);
						} else if (shareType == 2) {
							shareToWeixin(response);
						}
					}
				}, params);
	}

	private void shareToWeixin(SMSInviteResponse response) {
		String text = buildInviteText(response);
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with the current time in milliseconds as its transaction id.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends the text to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		MyWXAPI.getWXAPI().sendReq(req);
	}

	private void shareToQq(SMSInviteResponse response) {
		// If the QQ SDK can't be set up, the share is skipped without any message.
		if (!MyTencent.init(getApplicationContext())) {
			return;
		}
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title",
				getString(R.string.device_guardian_invite_send_title));// 标题
		params.putString("summary", buildInviteText(response));// 摘要
		params.putString("targetUrl", response.getUrl());// 内容地址
		params.putString("imageUrl",
				"http://api.guardian-app.example/help/logo.png");// 图片
		params.putString("appName",
				getString(R.string.app_name));// 来源
		// shareListener receives the outcome from this call and also from onActivityResult for
		// request code 10103.
		MyTencent.getInstance().shareToQQ(this, params, shareListener);
	}

	private IUiListener shareListener = new IUiListener() {

		// Cancelling a QQ share shows nothing.
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			Logger.error(TAG, "QQ Share onComplete");
			showToast(R.string.device_guardian_invite_success,
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onError(UiError error) {
			Logger.error(TAG, "QQ Share error:" + error.errorMessage);
			showToast(R.string.device_guardian_invite_failure,
					Toast.LENGTH_SHORT);
		}

	};
}
