/*
 * Shows the unlock tip screen for the vehicle whose id arrives in the "udid" intent extra, and
 * opens the lock/unlock screen from its button. The lock image is first shown from a URL cached
 * per udid in SharedPreferences. A request for the current image URLs then runs, and if the
 * returned URL differs from the cached one it is loaded too. Both loads go through
 * loadAndCacheImage, which draws the bitmap only while the activity is alive. It caches the URL
 * only when it matches the right-image URL and the download succeeded.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.entity.ebicycle.EbicycleImgObject;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;

public class EbicycleUnlockTipActivity extends CommonActivity {

	private static final String logTag = EbicycleUnlockTipActivity.class.getSimpleName();
	
	/**
	 * Set in onDestroy and read in the image callback, which can arrive after the activity is
	 * gone; without it the callback would draw into a destroyed view hierarchy.
	 */
	private boolean isDestroyed;
	
	public EbicycleUnlockTipActivity() {
		super(logTag, Integer.valueOf(R.string.eb_lost_lock));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ebicycle_unlock_tip_activity);
		
		initView(); 
	}

	private void initView() {
		// May be null; the button still forwards it, while loadLockImageUrl returns early on null
		// or empty.
		final String udid = getIntent().getStringExtra("udid");
		findViewById(R.id.eb_unlock_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignoring rapid repeat taps keeps a double tap from opening the lock screen
				// twice.
				if(UIHelper.isFastClick()){
					return;
				}
				
				if (!Networks.getInstance().isNetConnected()) {
					showToast(getString(R.string.care_network_error));
					return;
				}
				
				Intent intent = new Intent(EbicycleUnlockTipActivity.this, EbicycleLockOrUnlockActivity.class);  
				intent.putExtra("udid", udid);
				intent.putExtra("operation", 20);
				startActivity(intent);
			}
		});
		
		loadLockImageUrl(udid);
	}

	private void loadLockImageUrl(final String udid) {
		if (StringUtils.isEmpty(udid)) {
			return;
		}
		
		final SharedPreferences prefs = getSharedPreferences("eb_img_url_store", 0);
		final String lockImageUrl = prefs.getString("eb_lock_img_url_" + udid, null);
		if (!StringUtils.isEmpty(lockImageUrl)) {
			// The cached URL is loaded with a null right-image URL, so the save check in
			// loadAndCacheImage fails and the cache is not rewritten with the same value.
			loadAndCacheImage(udid, lockImageUrl, null, prefs);
		}
		
		/* 获取车锁的图片信息, 如果图片更新, 就下载 */
		EbicycleDataRequest request = new EbicycleDataRequest(this, EbicycleMainActivity.class);
		request.getEbImgUrl(udid, new DataRequestListener<EbicycleImgObject.EbicycleImg>() {

			@Override
			public void onSuccessResponse(EbicycleImgObject.EbicycleImg img, int requestType) {
				final String rightImgUrl = img.getRightImgUrl(2, EbicycleUnlockTipActivity.this);
				final String imgUrl = img.getImgUrl(2, EbicycleUnlockTipActivity.this);
				// An unchanged URL is skipped because the cached load above already covers it; an
				// empty URL from the server leaves the cached image in place.
				if (!StringUtils.isEmpty(imgUrl) && !imgUrl.equals(lockImageUrl)) {
					loadAndCacheImage(udid, imgUrl, rightImgUrl, prefs);
				}
			}

			@Override
			public boolean onErrorResponse(DataRequestException e, int requestType) {
				return false;
			}
		});
	}
	
	private void loadAndCacheImage(final String udid, final String imageUrl, final String rightImageUrl,
			final SharedPreferences prefs) {
		
		MyUIL.loadImage(imageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null && !isDestroyed) {
					ImageView ivLockImage = (ImageView) findViewById(R.id.eb_iv_img);
					ivLockImage.setImageBitmap(loadedImage);
				}
				
				// Persists only a confirmed URL with a real bitmap; for example, imageUrl "a" with
				// rightImageUrl "b" displays the image but keeps the old cache entry.
				if (!StringUtils.isEmpty(imageUrl) && !StringUtils.isEmpty(rightImageUrl) &&
						imageUrl.equals(rightImageUrl) && loadedImage != null) {
					/* 获取的是准确的 url 并且下载成功, 才保存 */
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("eb_lock_img_url_" + udid, imageUrl);
					editor.apply();
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isDestroyed = true;
		
	}
}
