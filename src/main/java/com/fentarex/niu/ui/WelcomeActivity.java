/*
 * Runs the app's launch screen. It quits at once when other screens are already open, records
 * whether the launch came from a push notification, shows a brand-channel image and requests
 * device categories. Every outcome of that request leads into doLogin, which either hands a stored
 * session to auto-login or plays a splash ad before opening the guide screen. The ad path runs
 * through loadAdPic, the ad request, the image load, adLoadStatistics and a Timer-driven countdown
 * that posts to mHandler. The shared fields mHandler, mTimer, mTime, mUrl, isClicked and isJumped
 * decide when, and whether, the screen navigates.
 */
package com.fentarex.niu.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.AppConfig;
import com.fentarex.niu.AppContext;
import com.fentarex.niu.ChannelHelper;
import com.fentarex.niu.HttpConstants;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.DefaultHttpListener;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.Networks;
import com.fentarex.niu.common.http.RequestTemplate;
import com.fentarex.niu.entity.AdObject;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.DeviceCategories;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.entity.VersionUpgrade;
import com.fentarex.niu.support.MyApp;
import com.fentarex.niu.support.PushOpener;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.DeviceManager;
import com.fentarex.niu.support.data.AdDataRequest;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.user.GuideActivity;
import com.fentarex.niu.ui.user.UserHelper;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.UIHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

    private static final String                      TAG               = WelcomeActivity.class.getSimpleName();

    private int                                      leftTime          = 0;

    /**
     * Holds milliseconds despite its name, and the countdown divides it by 1000, so the default
     * 3000 gives 3 seconds. Because it is static, a duration set from one ad response stays in
     * place for later instances in the same process.
     */
    private static long                              DEFAULT_AD_SECONDS      = 3000;
    /**
     * Created in loadAdPic. It receives what 0 for countdown ticks with the seconds left in arg1,
     * what 1 for a skip or the 5-second fallback, and what 99 after the user returns from the ad's
     * web page.
     */
    private Handler                                          mHandler;
    /**
     * Link from the latest ad response's cover; a tap on the ad opens it only when it is
     * non-empty.
     */
    private String                                           mUrl;
    /**
     * Started when the ad fade-in ends; it is cancelled by the handler when the countdown ends,
     * and in onDestroy.
     */
    private Timer                                            mTimer;
    /**
     * Seconds still to show. It is decremented on the timer thread after each tick is posted, so
     * each message carries the value from before the decrement.
     */
    private int                                              mTime             = 0;
    /**
     * Set once the ad has been opened, which stops the countdown from navigating; onResume then
     * sends message 99.
     */
    private boolean                                          isClicked;
    /**
     * Set before the first countdown-end or skip navigation, so those paths open the guide screen
     * only once.
     */
    private boolean                                        isJumped;

    /**
     * ***************************************************
     *
     * 一级UI方法
     *
     * ****************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "进入到车辆详情界面 WelcomeActivity onCreate");

        // Checked before super.onCreate, so the answer reflects screens that existed before this
        // one was created.
        boolean hasAnyActivity = MyScreenManager.getInstance().hasAnyActivity();
        Logger.verbose(TAG, "onCreate 耗时");

        super.onCreate(savedInstanceState);

        if (hasAnyActivity) { //已经有Activity存在，代表重启应用
            Logger.debug(TAG, "已有Activity存在，代表重启应用，跳过登录");
            Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + finish()  0 ");
            finish();
            return;
        }
        super.setSlideFinishEnable(false);

        // 有消息
        Intent intent = getIntent();
        // Only launches carrying this notification action record push state; PushMessage is parsed
        // from the intent separately for each setter.
        if (intent != null && "com.fentarex.niu.action.ACTION_NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 从推送中打开
            PushOpener.getInstance().setHomeStartFromPush(true);
            PushOpener.getInstance().setPushMessage(PushMessage.fromIntent(intent));
            PushOpener.getInstance().setErrorVibrator(PushMessage.fromIntent(intent));
        }
        // The layout must be set before bindChannelLogo and the later callbacks look up views by
        // id.
        setContentView(R.layout.welcome_activity);
        bindChannelLogo();
        // Login does not start here; it waits for the category request's listener.
        refreshCategories();
    }

    /**
     * 先更新设备分类, 每种结果(包括没有网络)都由CategoriesListener继续登录
     */
    private void refreshCategories() {
        // The listener keeps a plain reference to this activity, set right after creation, because
        // its callbacks call doLogin on it.
        CategoriesListener listener = new CategoriesListener();
        listener.activity = this;
        new RequestTemplate(TAG).getForObject(HttpConstants.URL_DEVICE_CATEGORY, DeviceCategories.class, listener,
                new HashMap<String, String>());
    }


    /**
     * Non-channel builds hide the logo and keep the layout's welcome image; channel builds swap in
     * the brand's welcome image resource.
     */
    private void bindChannelLogo() {
        ImageView ivChannelLogo = (ImageView) findViewById(R.id.welcome_ivChannelLogo);

        if (!ChannelHelper.isChannel()) {
            ivChannelLogo.setVisibility(View.GONE);
            Logger.debug(TAG, "没有品牌渠道包");
        } else {
            ivChannelLogo.setVisibility(View.VISIBLE);
            int brandChannel = AppConfig.getInstance().getBrandChannel();
            ImageView imageView = (ImageView) findViewById(R.id.ad_welcome);
            // For brand channel 24 the image gets a 40dp top margin, converted to pixels for this
            // screen's density.
            if (brandChannel == 24) {
                UIHelper.setMargins(imageView, 0, UIHelper.convertDpToPxInt(this, 40), 0, 0, true);

            }
            imageView.setImageResource(ChannelHelper.getWelcomeImageResource(brandChannel));
        }

    }

    /**
     * 显示闪屏图片（为空时显示默认图片），动画结束后开始倒计时并允许跳过或点击打开链接
     */
    private void adLoadStatistics(WelcomeActivity activity, WeakReference<Handler> weakReference, boolean b2, final Bitmap bitmap) {
        // The two-argument getTag reads a keyed tag, separate from the plain tag that holds the ad
        // link.
        ImageView adPic = (ImageView) activity.findViewById(R.id.ad_pic);
        Boolean clickFinish = (Boolean) adPic.getTag(R.id.ad_pic);
        // The fade-in runs only when that keyed tag is unset or false.
        if (clickFinish == null || !clickFinish) {
            final Handler handler = weakReference.get();
            // Clears every pending message, including a 5-second fallback posted earlier, so the
            // countdown started below decides navigation.
            handler.removeCallbacksAndMessages(null);
            // Every call in this file passes false for b2, so a null bitmap alone selects the
            // default drawable: a failed or cancelled load, or no image URL.
            if (bitmap != null && !b2) {
                adPic.setImageBitmap(bitmap);
            } else {
                adPic.setImageResource(R.drawable.welcome_ad_default);
            }
            // Fades the welcome image out with the animator's default duration while the ad fades
            // in over 1500 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.ad_welcome), "alpha", 1, 0);
            objectAnimator.start();

            ObjectAnimator animator = ObjectAnimator.ofFloat(adPic, "alpha", 0, 1).setDuration(1500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Countdown and click handling start only after the fade-in, so the skip
                    // button stays hidden until then.
                    adPic.clearAnimation();
                    View adSkip = activity.findViewById(R.id.ad_skip);
                    adSkip.setVisibility(View.VISIBLE);
                    adSkip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops queued ticks before asking for navigation; message 1 navigates
                            // only if isJumped is still false.
                            handler.removeCallbacksAndMessages(null);
                            handler.sendEmptyMessage(1);
                        }
                    });
                    // Example: a cover duration of 5 seconds was stored as 5000 ms, so both
                    // counters start at 5.
                    leftTime = (int) (DEFAULT_AD_SECONDS / 1000);
                    mTime = (int) (DEFAULT_AD_SECONDS / 1000);
                    mTimer = new Timer();
                    // The first tick fires at once, then one fires each second. With mTime at 3
                    // the handler shows 3, 2, 1 and navigates when 1 arrives, about two seconds
                    // after the start.
                    mTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.arg1 = mTime;
                            handler.sendMessage(message);
                            mTime--;
                        }
                    }, 0, 1000);

                    // This plain tag is set in loadAdPic and is only logged here; the click
                    // handler uses mUrl instead.
                    String adRedirect = (String) adPic.getTag();
                    Log.i(TAG, "onAnimationEnd: " + adRedirect);
                    adPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(mUrl)) {
                                // The click is marked before the web page starts, which keeps the
                                // countdown from navigating away underneath it.
                                isClicked = true;
                                CommonWebViewParam param = new CommonWebViewParam();
                                param.setUrl(mUrl);
                                param.setShowHeader(false);
                                param.setShowLoading(true);
                                Intent intent = new Intent(WelcomeActivity.this, CommonWebViewActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                param.putToIntent(intent);
                                startActivity(intent);
                            }
                        }
                    });
                }


                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    /**
     * Reached from doLogin when there is no usable session; the disposer decides where to go once
     * the ad ends, is skipped or is ignored.
     */
    public void loadAdPic(final WelcomeAdListener disposer) {

        // Built fresh on each call; its skip text view and format string are looked up once, when
        // the handler is created.
        mHandler = new Handler() {
            TextView skipText = (TextView) findViewById(R.id.ad_skip);
            String skipFormat = getString(R.string.user_ad_skip_text);

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int time = msg.arg1;
                        // A zero-second duration starts at 0, which shows 0 without navigating;
                        // the next tick, -1, reaches the else branch and finishes.
                        if (time >= 0) {
                            skipText.setText(String.format(skipFormat, time));
                            // The timer stops at 1, so 0 is never shown for durations of one
                            // second or more.
                            if (time == 1) {
                                mTimer.cancel();
                                if (!isJumped && !isClicked) {
                                    isJumped = true;
                                    notifyAdListener(false, disposer);
                                }
                            }
                        } else {
                            mTimer.cancel();
                            if (!isJumped && !isClicked) {
                                isJumped = true;
                                notifyAdListener(false, disposer);
                            }
                        }
                        break;
                    // Comes from the skip button or the 5-second fallback. It ignores isClicked,
                    // so a queued fallback can still navigate.
                    case 1:
                        if (!isJumped) {
                            isJumped = true;
                            notifyAdListener(false, disposer);
                        }
                        break;
                    // Sent from onResume after the ad page closes; it notifies without checking or
                    // setting isJumped.
                    case 99:
                        notifyAdListener(false, disposer);
                        break;
                }

            }
        };


        ImageView adPic = (ImageView) findViewById(R.id.ad_pic);
        // Without a network the ad is skipped and onAdIgnore runs at once.
        if (Networks.getInstance().isNetConnected()) {
            int screenWidth = PhoneInfoUtils.getScreenWidth(WelcomeActivity.this);
            int screenHeight = PhoneInfoUtils.getScreenHeight(WelcomeActivity.this);
            // The {width} and {height} placeholders travel to getAd together with the screen size
            // passed alongside.
            String adAssetUrl = "https://api.app.example/ad/beginAd?width={width}&height={height}";

            new AdDataRequest(AdDataRequest.class).getAd(screenWidth, screenHeight, adAssetUrl, new DataRequestListener<AdObject>() {

                @Override
                public void onSuccessResponse(AdObject entity, int code) {

                    String jsonString = entity.entity2Json();
                    // A response that cannot be serialized returns here without posting any
                    // message.
                    if (jsonString == null) {
                        return;
                    }

                    String redirect = entity.getCover() != null ? entity.getCover().getLink() : null;
                    mUrl = redirect;

                    // apply updates the in-memory preferences at once, so the read-back below sees
                    // the string just written even before it reaches disk.
                    SharedPreferences adData = AppContext.getInstance().getSharedPreferences("ad_data", MODE_PRIVATE);
                    SharedPreferences.Editor edit = adData.edit();
                    edit.putString("ad_data", jsonString);
                    edit.apply();
                    SharedPreferences adData2 = AppContext.getInstance().getSharedPreferences("ad_data", MODE_PRIVATE);
                    String ad_data = adData2.getString("ad_data", null);

                    if (ad_data != null) {
                        Log.i("beginAd", "loadAdPic: " + ad_data);
                        AdObject ad_data1 = AdObject.json2Entity(ad_data);
                        // Only ads whose close flag equals 0 are shown. Any other value, or a
                        // failed parse, ignores the ad.
                        if (ad_data1 != null && ad_data1.getClose() != null && ad_data1.getClose() == 0) {
                            entity = ad_data1;
                        } else {
                            notifyAdListener(true, disposer);
                            return;
                        }
                    } else {
                        notifyAdListener(true, disposer);
                        return;
                    }
                    AdObject.AdInfo cover = entity.getCover();
                    if (cover != null && entity.getClose() != null && entity.getClose() == 0) {
                        // Cover duration is in seconds; when it is missing, the previous value
                        // stays.
                        DEFAULT_AD_SECONDS = cover.getDuration() != null ? cover.getDuration() * 1000 : DEFAULT_AD_SECONDS;

                        String image = cover.getImage();
                        String imageUrl = HttpConstants.getImageUrl(image);
                        if (imageUrl != null && imageUrl.length() > 0 && entity.getClose() != null && entity.getClose() == 0) {
                            MyUIL.getPhotoInDiskCache(imageUrl);
                            String link = cover.getLink();
                            Log.i(TAG, "loadAdPic: " + link);
                            if (link != null && link.length() > 0) {
                                adPic.setTag(link);
                            }
                            // The listener holds only weak references, so a finished activity is
                            // skipped when the image arrives.
                            MyUIL.loadImage(imageUrl, new AdImageLoadingListener(WelcomeActivity.this, mHandler));
                        } else {
                            adLoadStatistics(WelcomeActivity.this, new WeakReference<Handler>(mHandler), false, null);
                        }
                    } else {
                        adLoadStatistics(WelcomeActivity.this, new WeakReference<Handler>(mHandler), false, null);
                    }
                    // When adLoadStatistics already ran above, it had cleared the queue
                    // beforehand, so this message stays queued next to the countdown. It navigates
                    // at 5 seconds if nothing has navigated by then. When the image still loads,
                    // the fade-in clears it.
                    mHandler.sendEmptyMessageDelayed(1, 5000);
                }

                @Override
                public boolean onErrorResponse(DataRequestException e, int code) {
                    // After a failed ad request the screen waits 5 seconds, then message 1 opens
                    // the guide screen.
                    mHandler.sendEmptyMessageDelayed(1, 5000);
                    return false;
                }
            });
        } else {
            notifyAdListener(true, disposer);
        }
    }

    /**
     * true maps to onAdIgnore and false to onAdFinishOrSkip; a null listener makes this a no-op.
     */
    private void notifyAdListener(boolean b, WelcomeAdListener disposer) {
        if (disposer != null) {
            if (b) {
                disposer.onAdIgnore();
            } else {
                disposer.onAdFinishOrSkip();
            }
        }
    }

    /**
     * Passes image-load callbacks back to the activity without keeping it or its handler alive.
     */
    private static class AdImageLoadingListener implements ImageLoadingListener {
        private WeakReference<WelcomeActivity> activityWeakReference;
        private WeakReference<Handler>           handlerWeakReference;

        public AdImageLoadingListener(WelcomeActivity activity, Handler handler) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.handlerWeakReference = new WeakReference<>(handler);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failure, completion and cancellation all continue into adLoadStatistics; only
            // completion passes a bitmap.
            WelcomeActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                activity.adLoadStatistics(activity, handlerWeakReference, false, null);
            }
            Log.i("dacxvqa", "onLoadingFailed: ");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            WelcomeActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                activity.adLoadStatistics(activity, handlerWeakReference, false, loadedImage);
            }
            Log.i("dacxvqa", "onLoadingComplete: ");
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            WelcomeActivity activity = this.activityWeakReference.get();
            if (activity != null) {
                activity.adLoadStatistics(activity, handlerWeakReference, false, null);
            }

            Log.i("dacxvqa", "onLoadingCancelled: ");
        }
    }

    /**
     * 检测登录态
     */
    final void doLogin() {
        UserSession session = UserMemoryCache.getInstance().getUser();

        // A cached session with a non-empty type goes to auto-login with 1000 passed along.
        // Otherwise the ad plays and the guide screen opens.
        if (session != null && !TextUtils.isEmpty(session.getType())) {
            // 调用登录接口进行登录
            UserHelper.autoLogin(this, 1000);
        } else {

            Logger.debug(TAG, "以前没有激活的登录信息，须先尝试播放广告后跳转到登录界面登录");
            // Both callbacks open the guide screen and finish. onAdIgnore also calls the base
            // method, which is empty.
            loadAdPic(new WelcomeAdListener() {
                @Override
                public void onAdFinishOrSkip() {
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + finish()  1 ");
                    WelcomeActivity.this.finish();
                }

                @Override
                public void onAdIgnore() {
                    super.onAdIgnore();
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + finish()  2 ");
                    WelcomeActivity.this.finish();
                }
            });
        }

    }


    @Override
    public void onBackPressed() {
        // Back on this screen calls MyApp.exit instead of the default finish.
        MyApp.exit();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + onResume ");
        super.onResume();
        // Only after the ad was tapped does returning here trigger navigation, through message 99.
        if (isClicked && mHandler != null) {
            Message message = Message.obtain();
            message.what = 99;
            mHandler.sendMessage(message);
        }
        Logger.debug(TAG, "进入到车辆详情界面 WelcomeActivity onResume");
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + onStop ");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "界面是不是消失掉了：WelcomeActivity + onDestroy ");
        // Stops the countdown and drops pending countdown and fallback messages so none navigates after destroy.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The normal, abnormal and network-error response paths each end in doLogin, so login starts
     * whatever the category request returns.
     */
    static class CategoriesListener extends DefaultHttpListener {
        WelcomeActivity activity;

        @Override
        protected void onResponseNormal(Object response) {
            DeviceCategories categoriesSettings = (DeviceCategories) response;
            saveCategories(categoriesSettings);
        }

        @Override
        protected void onResponseUnnormal(Object response) {
            onCategoriesFailed((DeviceCategories) response);
        }

        @Override
        public boolean onPreRequest() {
            // A false result from the base (no network) drops the request, so doLogin runs here
            // instead of through the response callbacks.
            boolean shouldCancel = super.onPreRequest();
            // A true result is returned straight away, with no doLogin call here.
            if (shouldCancel) {
                return true;
            } else {
                activity.doLogin();
            }
            return shouldCancel;
        }

        /**
         * Stores the category config through DeviceManager, then records the response's last value
         * in the "niu" preferences before login.
         */
        protected void saveCategories(DeviceCategories categoriesSettings) {
            DeviceManager manager = new DeviceManager();
            manager.saveAllCategories(categoriesSettings.getConfig());

            // 保存版本号
            SharedPreferences pref = activity.getSharedPreferences("niu", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("device_category_last", categoriesSettings.getLast());
            editor.apply();

            activity.doLogin();
        }

        protected void onCategoriesFailed(DeviceCategories settings) {
            activity.doLogin();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.doLogin();
        }
    }

    /**
     * Both fields must be set before the dialog is clicked. The click dismisses the dialog, opens
     * the upgrade URL, then continues login.
     */
    static class OpenUpgradeListener implements CommonDialog.OnClickListener {
        VersionUpgrade version;
        WelcomeActivity activity;

        @Override
        public void onClick(View v, DialogInterface dialog) {
            dialog.dismiss();
            UIHelper.openWeb(activity, version.getUrl());
            activity.doLogin();
        }
    }
}
