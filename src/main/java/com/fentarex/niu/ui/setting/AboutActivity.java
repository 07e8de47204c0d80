/*
 * Shows the app version, links to help, contact and feature web pages, and runs the upgrade check.
 * onCreate sets the layout, reads versionCode and versionName from the package manager, then
 * registers UpdateReceiver, which turns download-progress broadcasts into a progress bar. The
 * receiver must be built after setContentView because it looks up its views when it is
 * constructed. The check button sends the current versionCode to the upgrade endpoint, and
 * showUpdateResult chooses between the upgrade dialog and a no-update message. The receiver is
 * unregistered in onDestroy.
 */
package com.fentarex.niu.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.AppConfig;
import com.fentarex.niu.ChannelHelper;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.VersionUpgrade;
import com.fentarex.niu.support.VersionManager;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.util.Logger;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends CommonActivity implements View.OnClickListener {
	private static final String TAG = AboutActivity.class.getSimpleName();

	/**
	 * Stays 0 if the package lookup fails. It is both sent to the upgrade endpoint and compared
	 * with the server's version, so 0 makes any positive server version count as newer.
	 */
	private int versionCode = 0;
	private String versionName = "";
	
	public AboutActivity() {
		super(TAG, R.string.setting_about_title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		initViews();
		// This call must follow setContentView and initViews, because UpdateReceiver resolves its
		// views in field initialisers that run when registerUpdateReceiver creates it.
		registerUpdateReceiver();
	}

	private void initViews() {
		int[] ids = new int[] {
				R.id.setting_about_help,
				R.id.setting_about_ivLogo,
				R.id.setting_about_version_update_check,
				R.id.setting_about_version,
				R.id.setting_about_feature,
				R.id.setting_about_contact
				};
		for(int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// 设置版本号
		versionName = getString(R.string.care_unknown);
		TextView versionView = (TextView) findViewById(R.id.setting_about_tvVersion);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		}
		versionView.setText(getString(R.string.setting_about_version, versionName));

        //如果apk正在下载，显示进度条
        if (VersionManager.isDownloading()) {
            VersionManager.showUpdateUi(this);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Help, contact and feature each open CommonWebViewActivity with a fixed page and title;
		// only the feature page hides the header.
		case R.id.setting_about_help:
			CommonWebViewParam commonWebViewParam = new CommonWebViewParam();
			commonWebViewParam.setUrl("http://h5.appvendor.example/views/webview/usinghelp.html?type=android");
			commonWebViewParam.setShowHeader(true);
			commonWebViewParam.setTitle(getString(R.string.setting_help_title));
			commonWebViewParam.setShowLoading(true);
			
			Intent intent = new Intent(AboutActivity.this, CommonWebViewActivity.class);
			commonWebViewParam.putToIntent(intent);
			startActivity(intent);
			break;
		case R.id.setting_about_contact:
			CommonWebViewParam commonWebViewParam2 = new CommonWebViewParam();
			commonWebViewParam2.setUrl("http://h5.appvendor.example/views/webview/contact.html");
			commonWebViewParam2.setShowHeader(true);
			commonWebViewParam2.setTitle(getString(R.string.setting_contact_title));
			commonWebViewParam2.setShowLoading(true);
			
			Intent intent2 = new Intent(AboutActivity.this, CommonWebViewActivity.class);
			commonWebViewParam2.putToIntent(intent2);
			startActivity(intent2);
			break;
		case R.id.setting_about_feature:
			CommonWebViewParam commonWebViewFeatureParam = new CommonWebViewParam();
			commonWebViewFeatureParam.setUrl("http://h5.appvendor.example/views/webview/feature.html?type=android");
			commonWebViewFeatureParam.setShowHeader(false);
			commonWebViewFeatureParam.setTitle(getString(R.string.setting_about_feature_title));
			commonWebViewFeatureParam.setShowLoading(true);
			
			Intent intent3 = new Intent(AboutActivity.this, CommonWebViewActivity.class);
			commonWebViewFeatureParam.putToIntent(intent3);
			startActivity(intent3);
			break;
		case R.id.setting_about_ivLogo:
			// 点击logo图标时，在Toast上显示当前版本和渠道信息
			String label = getString(R.string.setting_about_version_code,
					String.valueOf(versionCode));
			label += "\n"
					+ getString(R.string.setting_about_channel,
							AppConfig.getInstance().getAppChannel());
			Integer brandChannel = AppConfig.getInstance().getBrandChannel();
			if (brandChannel != null) {
				label += "\n"
						+ getString(R.string.setting_about_brand_channel,
								String.valueOf(brandChannel));
			} else {
				label += "\n"
						+ getString(R.string.setting_about_brand_channel,
								"none");
			}
			showToast(label, Toast.LENGTH_LONG);
			break;
		case R.id.setting_about_version_update_check:
            // The parent of tv_progress is the same container that UpdateReceiver makes visible on
            // the first progress broadcast. Its visibility therefore marks a running download, and
            // a second check is skipped while it is visible.
            View pWrapper = (View)findViewById(R.id.tv_progress).getParent();
            //未在下载中，重新检测版本
            if (pWrapper.getVisibility() != View.VISIBLE) {
                checkUpdate();
            }
			break;
		case R.id.setting_about_version:
			Intent intent1 = new Intent(this, VersionIntroActivity.class);
			startActivity(intent1);	
			break;
		default:
			Logger.warn(TAG, "Unknown Click Event: " + v.getId());
			break;
		}
	}

	/**
	 * 检查升级
	 */
	private void checkUpdate() {
		// 生成请求
		String url;
		// Channel builds append the brand channel as a query parameter. The {versionCode}
		// placeholder is filled from the trailing versionCode argument of getForObject.
		if (ChannelHelper.isChannel()) {
			url = "http://api.appvendor.example/message/upgrade?ver={versionCode}&channel="
					+ AppConfig.getInstance().getBrandChannel();
		} else {
			url = "http://api.appvendor.example/message/upgrade?ver={versionCode}";
		}

		// 发送请求
		newRequestTemplate().getForObject(url, VersionUpgrade.class,
				new DefaultHttpListener(this) {
					@Override
					protected void onResponseNormal(Object result) {
						VersionUpgrade response = (VersionUpgrade) result;
						handleUpgrade(response);
					}

					protected void handleUpgrade(VersionUpgrade response) {
						showUpdateResult(response);
					}
				}, versionCode);
	}


	private void showUpdateResult(VersionUpgrade response) {
		// An upgrade is offered only when the server version is higher and its upgrade flag is
		// set. For example, installed 120 against server 125 with the flag shows VersionManager's
		// dialog. Server 125 without the flag, or server 120, shows the no-update message.
		if (versionCode < response.getVersionCode() && response.isUpgrade()) {
			VersionManager.alertUpdateTipDialog(this, response);
		} else {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setMessage(getString(R.string.setting_about_version_noupdate_msg));
			dialog.setPositiveButton(new CommonDialog.OnClickListener() {
				public void onClick(View v, DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

    private UpdateReceiver updateReceiver;

    private void registerUpdateReceiver() {
        // Progress arrives as broadcasts with this action and an int extra named
        // download_apk_progress.
        IntentFilter filter = new IntentFilter(
                "com.fentarex.niu.download_apk");

        updateReceiver = new UpdateReceiver();
        this.registerReceiver(updateReceiver, filter);

    }

    private class UpdateReceiver extends BroadcastReceiver {
        /**
         * These lookups run when the receiver is constructed, so the layout must already be set.
         * The casts require tv_progress's parent to be a LinearLayout and progress_bg to sit in a
         * LinearLayout.
         */
        TextView progressText = (TextView) findViewById(R.id.tv_progress);
        View progressBg = findViewById(R.id.progress_bg);

        LinearLayout progressContainer = (LinearLayout) progressText.getParent();
        View rightArrow = findViewById(R.id.right_arrow);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBg.getLayoutParams();

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast reveals the progress container and hides the arrow; later
            // broadcasts skip both calls.
            if(progressContainer.getVisibility()!=View.VISIBLE){
                progressContainer.setVisibility(View.VISIBLE);
            }
            if(rightArrow.getVisibility()!=View.GONE){
                rightArrow.setVisibility(View.GONE);
            }
            // A missing extra reads as 0%.
            int progress = intent.getIntExtra("download_apk_progress", 0);

            progressText.setText(progress + "%");
            // The bar width scales with the container's first child: progress 40 over a 500-pixel
            // child gives lp.width 200. Before layout, getWidth returns 0, so the bar stays at
            // zero width until the child is measured.
            int containerWidth = progressContainer.getChildAt(0).getWidth();

            if (containerWidth >= 0) {
                lp.width = (int) (progress / 100.0f * containerWidth);
                progressBg.setLayoutParams(lp);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null only if onCreate did not reach registration; unregistering pairs with the
        // registerReceiver call made in onCreate.
        if (updateReceiver != null) {
            this.unregisterReceiver(updateReceiver);
        }
    }
}
