/*
 * Lets the user bind a device from three tabs: a live QR scanner, a device-code entry and an
 * invitation-code entry. A QR code can also be picked from the photo album. Scan text reaches
 * bindDevice by two routes: a broadcast from the capture fragment, or an album image decoded on a
 * worker thread and posted to a main-thread handler. bindDevice sends uid and udid to the bind
 * endpoint. On success it adds the device and opens the success screen, preloading any uncached
 * photos first. A guide overlay appears on each tab until dismissed, and the dismissal is recorded
 * in shared preferences.
 */
package com.fentarex.niu.ui.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.fragment.fragment.CaptureFragment;
import com.google.zxing.fragment.fragment.DeviceBindInputFragment;
import com.google.zxing.qrcode.QRCodeReader;
import com.fentarex.niu.R;
import com.fentarex.niu.SharedPreferencesConst;
import com.fentarex.niu.common.ImageLoadAsyncTask;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.HttpUtils;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.BindObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceBizHelper;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.common.AlbumHelper;
import com.fentarex.niu.ui.common.MaskLayer;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.SelectImagePath;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.widget.toastcompat.ToastCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class DeviceBindActivity extends BaseActivity {
	private static final String TAG = DeviceBindActivity.class.getSimpleName();
	/**
	 * Written by scanningImage on the worker thread and read later by the handler on the main
	 * thread; it holds the downsampled album bitmap, or null if decoding failed.
	 */
	private Bitmap scanBitmap;
	private ArrayList<Fragment> fragments;
	
	/**
	 * Per-tab guide flags. All three start from the single value returned by
	 * DeviceHelper.hideNewerGuide, and each is set to true on its own when that tab's guide is
	 * dismissed.
	 */
	private boolean newerGuideQrDone;
	private boolean newerGuideDeviceDone;
	private boolean newerGuideInvitDone;
	/**
	 * Index 0 is the device-code page and index 1 the invitation-code page; they become pager
	 * positions 1 and 2, after the capture fragment.
	 */
	private DeviceBindInputFragment inputFragments[] = new DeviceBindInputFragment[2];

	private ProgressDialog mProgress;
	private BroadcastReceiver scanResultReceiver = null;

	/**
	 * Pairs titles[i] with fragments.get(i). getCount follows the fragment list, so titles needs
	 * at least as many entries or getPageTitle throws ArrayIndexOutOfBoundsException.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = null;
		private ArrayList<Fragment> fragments = null;

		public MyViewPagerAdapter(FragmentManager fm, String[] titles,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.titles = titles;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_scan_activity);
		// The receiver lives from here until onDestroy, so a scan broadcast is handled on
		// whichever tab is showing.
		registerScanReceiver();
		findViewById(R.id.device_ivBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.device_tvTitle))
				.setText(getString(R.string.device_bind_title));
		// The album button only applies to the scanner tab; onTabSelected hides it on the other
		// two.
		final TextView photoView = (TextView) findViewById(R.id.device_tvPhoto);
		photoView.setVisibility(View.VISIBLE);
		photoView.setText(R.string.device_bind_scan_album);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlbumHelper.open(DeviceBindActivity.this,
						getString(R.string.device_choose_qr_code_image));
			}
		});

		// The order of this list fixes the tab positions (0 scanner, 1 device code, 2 invitation
		// code). The tabs array and both switches in showNewerGuide rely on that order.
		CaptureFragment captureFragment = CaptureFragment.newInstance();
		inputFragments[0] = DeviceBindInputFragment.newInstance("device");
		inputFragments[1] = DeviceBindInputFragment.newInstance("invit");
		fragments = new ArrayList<>();
		fragments.add(captureFragment);
		fragments.add(inputFragments[0]);
		fragments.add(inputFragments[1]);

		// Must run before the showNewerGuide call at the end of onCreate, or every flag would
		// still be false and the guide would always show.
		initNewerGuideState();

		final String[] tabs = { getString(R.string.device_bind_scan_qrcode),
				getString(R.string.device_bind_input_code),
				getString(R.string.device_bind_input_invitation_code) };
		final ViewPager viewPager = (ViewPager) findViewById(R.id.message_viewpager);
		MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager(), tabs, fragments);
		viewPager.setAdapter(viewPagerAdapter);

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.device_scan_tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabsFromPagerAdapter(viewPagerAdapter);
		// Tab taps drive the pager here through setCurrentItem, and the same callback toggles the
		// album button and may open that tab's guide.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				if (tab.getPosition() == 0) {
					photoView.setVisibility(View.VISIBLE);
				} else {
					photoView.setVisibility(View.GONE);
				}
				showNewerGuide(tabLayout, tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		
		// Covers the first visible page, which no tab-selected event reports.
		showNewerGuide(tabLayout, viewPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterScanReceiver();
	}

	private void registerScanReceiver() {
		scanResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {//接受广播扫描结果
				// The action must match the filter below. The "result" extra holds the raw scanned
				// text, which goes through decodeUdid before binding.
				if (intent.getAction().equals("com.zxing.fragment.ACTION_SCAN_RESULT")) {
					bindDevice(DeviceHelper.decodeUdid(intent.getExtras().getString("result")));
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.zxing.fragment.ACTION_SCAN_RESULT");
		// From Android 13 a runtime receiver can be registered with an export flag.
		// RECEIVER_NOT_EXPORTED stops other apps from delivering to it; earlier versions use the
		// overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(scanResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(scanResultReceiver, filter );
		}
	}

	private void unregisterScanReceiver() {
		// Guards against unregistering a receiver that was never created.
		if (scanResultReceiver != null)
			unregisterReceiver(scanResultReceiver);
	}

	private void initNewerGuideState(){
		boolean flag = DeviceHelper.hideNewerGuide();
		
		newerGuideQrDone = newerGuideDeviceDone = newerGuideInvitDone = flag;
	}

	private void showNewerGuide(TabLayout tabLayout, final int position) {
		// Skips the overlay when this tab's guide is already done. A position outside 0–2 never
		// returns here and gets a mask with no highlight and the layout's default tip height.
		if((newerGuideQrDone && position  == 0) || (newerGuideDeviceDone && position  == 1)
				|| (newerGuideInvitDone && position  == 2)){
			return;
		}
		
		final MaskLayer maskLayer = new MaskLayer(this);
		LinearLayout layout = (LinearLayout)View.inflate(this,R.layout.newer_guide_add_device , null);
		ImageView tipImage = (ImageView)layout.findViewById(R.id.tip);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tipImage.getLayoutParams();
		
		// Tip width is the screen width minus the guide padding on both sides, and each case sets
		// the height as a fixed fraction of it. For example, a 1080 px screen with 48 px padding
		// gives 984, so tab 0 gets (int)(984 × 0.47) = 462 px.
		float tipMaxWidth = PhoneInfoUtils.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.newer_guide_padding_horizontal)*2;
		// Reaches into TabLayout's own view tree: child 0 is the strip of tab views, and the first
		// child of each tab view is cast to the TextView that the mask highlights.
		ViewGroup tab = (ViewGroup)tabLayout.getChildAt(0);
		TextView tabText = (TextView)((ViewGroup)tab.getChildAt(position)).getChildAt(0);
		switch (position) {
		case 0:
			maskLayer.addCoverImg(tabText, R.drawable.new_guidelines_code_highlight);
			tipImage.setImageResource(R.drawable.new_guidelines_code);
			param.height = (int)(tipMaxWidth * 0.47f);
			break;
		case 1:
			// No image is set here, so the tip keeps whatever drawable the inflated layout
			// declares.
			maskLayer.addCoverImg(tabText, R.drawable.new_guidelines_code_input_highlight);
			param.height = (int)(tipMaxWidth * 0.63f);
			break;
		case 2:
			maskLayer.addCoverImg(tabText, R.drawable.new_guidelines_invite_friends_highlight);
			tipImage.setImageResource(R.drawable.new_guidelines_code_invite);
			param.height = (int)(tipMaxWidth * 0.64f);
			break;
		default:
			break;
		}
		
		tipImage.setLayoutParams(param);
		
		Button btn = (Button)layout.findViewById(R.id.knowBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the in-memory flag keeps the guide from reappearing when the tab is
				// reselected in this session. The preference key records the dismissal beyond it.
				maskLayer.removeLayer();
				SharedPreferences sp = getSharedPreferences("newer_guide_settings", Context.MODE_PRIVATE);
				SharedPreferences.Editor spEditor = sp.edit();
				
				switch (position) {
				case 0:
					newerGuideQrDone = true;
					spEditor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_qr_code"), true);
					break;
				case 1:
					newerGuideDeviceDone = true;
					spEditor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_device_code"), true);
					break;
				case 2:
					newerGuideInvitDone = true;
					spEditor.putBoolean(SharedPreferencesConst.getNewerGuideKey("newer_guide_invit_code"), true);
					break;
				}
				
				// apply writes the preference asynchronously, so the click does not block on disk.
				spEditor.apply();
			}
		});
		
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the guide content below the mask view whose id is given by maskLayer.getId(0).
		maskParams.addRule(RelativeLayout.BELOW, maskLayer.getId(0));
		maskLayer.addView(layout, maskParams);
	}
	
	
	private void handleScanResult(String result, Bitmap barcode) {
		// A blank decode result only shows a toast; any other text is converted to a udid and
		// bound.
		if (StringUtils.isBlank(result)) {
			ToastCompat.makeText(this,
					getString(R.string.device_scan_failure), Toast.LENGTH_SHORT)
					.show();
		} else {
			bindDevice(DeviceHelper.decodeUdid(result));
		}
	}

	private void bindDevice(String udid) {
		final UserMemoryCache userMemoryCache = UserMemoryCache.getInstance();
		// The map keys match the {uid} and {udid} placeholders. The same map goes to putToken and
		// to the request call, which fill in the URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("udid", udid);
		map.put("uid", userMemoryCache.getUid());
		String url = "https://api.device-service.example/process/bind?uid={uid}&udid={udid}";
		url = HttpUtils.putToken(url, map);
		DefaultHttpListener listener = new DefaultHttpListener(
				DeviceBindActivity.this) {

			@Override
			protected void onResponseNormal(Object responseObject) {
				onBindSuccess((BindObject) responseObject);
			}
			@Override
			protected void onResponseUnnormal(Object responseObject) {
				onBindFailure((BindObject) responseObject);
			}
			
			protected void onBindSuccess(final BindObject rsp) {
				ToastCompat.makeText(DeviceBindActivity.this,
						R.string.device_bind_success_tip, Toast.LENGTH_LONG)
						.show();

				// 绑定成功后把设备加入设备列表中
				new DeviceManager().addDevice(rsp.getDevice());

				final Activity activity = DeviceBindActivity.this;
				String[] photos = DeviceBizHelper.getNoCachedPhotos();
				
				
				// With no uncached photos the success page opens at once and also gets the prompt
				// extra. The preload route passes only udid and active, and only after the photos
				// load.
				if (photos == null || photos.length == 0) {
					Intent intent = new Intent(activity,DeviceBindSuccessActivity.class);
					intent.putExtra("udid", rsp.getUdid());
					if (rsp.getActive() != null) {
						intent.putExtra("active", rsp.getActive());
					}
					if (rsp.getPrompt() != null) {
						intent.putExtra("prompt", rsp.getPrompt());
					}
					activity.startActivity(intent);
					activity.finish();
				} else {
					ImageLoadAsyncTask loadUrls = new ImageLoadAsyncTask(DeviceBindActivity.this) {
						@Override
						protected void onSuccess(Object responseObject) {
							startSuccessPage((BaseResponse)responseObject);
						}
						protected void startSuccessPage(BaseResponse response) {
							startSuccessPage();
						}
						
						protected void startSuccessPage() {
							Intent intent = new Intent(activity,DeviceBindSuccessActivity.class);
							intent.putExtra("udid", rsp.getUdid());
							if (rsp.getActive() != null) {
								intent.putExtra("active", rsp.getActive());
							}
							activity.startActivity(intent);
							activity.finish();
						}
					};
					loadUrls.execute(photos);
				}
			}

			
			// Runs the listener's default handling for an abnormal response, then closes the
			// activity, so a failed bind returns to the previous screen.
			protected void onBindFailure(BindObject rsp) {
				super.onResponseUnnormal(rsp);
				finish();
			}
			
		};

		// The response is deserialized as BindObject, which is why both callbacks cast to it.
		newRequestTemplate().getForObject(url, BindObject.class, listener, map);
	}

	/**
	 * Decodes in two passes. The first pass only reads the bounds; the second downsamples so the
	 * height is roughly 200 px. For example, a 1600 px tall image gives sampleSize 8, so about 200
	 * px. Images under 200 px give 0, which is raised to 1.
	 */
	public Result scanningImage(String path) {
		if (StringUtils.isBlank(path)) {
			return null;
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 先获取原大小
		// With inJustDecodeBounds set, decodeFile returns null and only fills options.outHeight
		// and outWidth.
		scanBitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		scanBitmap = BitmapFactory.decodeFile(path, options);
		if (scanBitmap == null) {
			return null;
		}
		int width = scanBitmap.getWidth();
		int height = scanBitmap.getHeight();
		// Pixels are packed ARGB ints, row by row with stride equal to width, which is the layout
		// RGBLuminanceSource expects.
		int[] pixels = new int[width * height];
		scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height,
				pixels);
		// HybridBinarizer thresholds the luminance into black and white; QRCodeReader then looks
		// for QR symbols only.
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		// Any of the three decode failures is logged and falls through to null, which
		// onActivityResult reports as a scan failure.
		try {
			return reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			Logger.error(TAG, e.getMessage());
		} catch (ChecksumException e) {
			Logger.error(TAG, e.getMessage());
		} catch (FormatException e) {
			Logger.error(TAG, e.getMessage());
		}
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results from the album picker are handled; other request codes just pass
		// to super.
		if (resultCode == RESULT_OK && AlbumHelper.isOpenActivityResult(requestCode)) {
			// 获取选中图片的路径
			mProgress = new ProgressDialog(DeviceBindActivity.this);
			mProgress.setMessage(getString(R.string.device_scaning));
			mProgress.setCancelable(false);
			mProgress.show();
			final Uri uri = AlbumHelper
					.getUriFromResult(this, requestCode, data);
			if (uri != null) {
				// Path lookup, file decoding and QR detection run off the main thread. The outcome
				// goes back through the handler, since views may only be touched on the main
				// thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						String path = SelectImagePath
								.getPath(DeviceBindActivity.this, uri);
						Result result = scanningImage(path);
						if (result != null) {
							Message m = handler.obtainMessage();
							// Code 300 carries the decoded text and 303 carries a ready-made
							// failure message; the handler switches on these same values.
							m.what = 300;
							m.obj = result.getText();
							handler.sendMessage(m);
						} else {
							Message m = handler.obtainMessage();
							m.what = 303;
							m.obj = getString(R.string.device_scan_failure);
							handler.sendMessage(m);
						}
					}
				});
				thread.start();
			} else {
				mProgress.dismiss();
				ToastCompat
						.makeText(this,
								getString(R.string.device_get_image_failure),
								Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created with the field initializer on the thread that builds the activity, so messages run
	 * on the main looper. Every message dismisses the dialog first, which relies on
	 * onActivityResult having created mProgress before the worker thread posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			mProgress.dismiss();
			switch (m.what) {
			case 300:
				handleScanResult((String) m.obj, scanBitmap);
				break;
			case 303:
				String result = (String) m.obj;
				ToastCompat.makeText(DeviceBindActivity.this, result,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
