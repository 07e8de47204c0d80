/*
 * Shows an advertising image in a dialog, reusing the bitmap the caller's ImageView already
 * displays. It offers a close button, and a tap on the image opens AdvertisingActivity with the ad
 * title and click URL as extras.
 */
package com.fentarex.niu.ui.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fentarex.niu.R;

public class VehicleAdvertisingDialog extends Dialog implements
		View.OnClickListener {
	private ImageView imageView;
	private String clickImageUrl, adTitle;
	private Context context;

	public VehicleAdvertisingDialog(Context context, int themeResId,
			ImageView imageView, String clickImageUrl, String adTitle) {
		super(context, themeResId);
		this.context = context;
		this.imageView = imageView;
		this.clickImageUrl = clickImageUrl;
		this.adTitle = adTitle;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.vehicle_advertising_dialog, null);
		ImageView ivAdvertising = (ImageView) view.findViewById(R.id.iv_advertising);
		// The caller's ImageView must hold a BitmapDrawable, because any other drawable type makes
		// this cast throw ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
		ivAdvertising.setImageBitmap(bd.getBitmap());

		ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);
		ivAdvertising.setOnClickListener(this);
		setContentView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.iv_advertising:
			// A null click URL makes the image do nothing when tapped. The dialog stays open after
			// the ad screen is launched.
			if (clickImageUrl != null) {
				Intent intent = new Intent();
				intent.setClass(context, AdvertisingActivity.class);
				intent.putExtra("ad_title", adTitle);
				intent.putExtra("click_img", clickImageUrl);
				context.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
