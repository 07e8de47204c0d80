/*
 * Shows an advertisement image and title taken from the intent extras "click_img" and "ad_title".
 * A cancelable loading dialog stays open until the image finishes loading or the user cancels it.
 * The back button in the header closes the screen.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.util.UIHelper;

public class AdvertisingActivity extends AppCompatActivity implements DialogInterface.OnCancelListener{
	private Dialog loadingDialog;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertising_activity);
		String imgUrl=getIntent().getStringExtra("click_img");
		String title=getIntent().getStringExtra("ad_title");
		final ImageView advImg= (ImageView) findViewById(R.id.iv_devertising);
		TextView tvTitle= (TextView) findViewById(R.id.common_header_tv_title);
		// A missing title leaves the header text set by the layout.
		if(title!=null){tvTitle.setText(title);}
		ImageView ivBack= (ImageView) findViewById(R.id.common_header_ib_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only a completed image load dismisses the dialog from code. Without an image URL, or
		// after a failed or cancelled load, it stays open until the user cancels it, which
		// onCancel handles.
		showLoadingDialog();
		if(imgUrl!=null){
			MyUIL.displayImage(imgUrl, advImg, R.drawable.firmware_upgrade_animation_3_image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					//图片加载失败
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The image view is made visible only once the bitmap has loaded.
					advImg.setVisibility(View.VISIBLE);
					dismissLoadingDialog();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					//图片加载取消
				}
			});
		}
	}
	private void showLoadingDialog() {

		loadingDialog = UIHelper.showCommonLoadingDiaLog(this, null, true);
		// This activity is registered as the cancel listener, so cancelling the dialog runs
		// onCancel.
		loadingDialog.setOnCancelListener(this);

	}
	private void dismissLoadingDialog() {

		// The null check covers calls made before showLoadingDialog has assigned the field.
		if (loadingDialog != null) {

			loadingDialog.dismiss();

		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismissLoadingDialog();
	}
}
