/*
 * Drives the on-screen progress of a lock (operation 10) or unlock (operation 20) request for the
 * device given by the udid extra. Three steps each spin an icon with a long rotation while the
 * request runs. A success response ends those spins early, each step about two seconds after the
 * one before. An error, or a response after the first spin has run out, shows a dialog that closes
 * the screen. The request listener, the timer tasks and the animation listeners coordinate through
 * the animations array and the lockSucceeded and destroyed flags.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.R;
import com.fentarex.niu.common.MyScreenManager;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.entity.ebicycle.EbicycleImgObject;
import com.fentarex.niu.support.BroadcastManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.support.data.EbicycleLockDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.ui.common.CommonDialog;
import com.fentarex.niu.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EbicycleLockOrUnlockActivity extends CommonActivity {

    public static final String PARAM_UDID = "udid";

    public static final String PARAM_OPERATION = "operation";

    private static final String TAG = EbicycleLockOrUnlockActivity.class.getSimpleName();

    /**
     * Listens for the fast-forward broadcasts sent by the timer tasks in scheduleAnimTimers and
     * clears the matching step's spin.
     */
    private BroadcastReceiver animReceiver;

    /**
     * Set in onDestroy so late image or animation callbacks stop touching views.
     */
    private boolean destroyed;

    private int normalTextColor;

    private String doneText;

    private TextView stateText;

    /**
     * One rotation per step; a slot becomes null once that step's animation has ended or been
     * cancelled, which the response listener reads as "still running" or not.
     */
    private Animation[] animations = new Animation[3];

    /**
     * One single-shot timer per step; slots before the start index stay null when the first step
     * is skipped.
     */
    private Timer[] timers = new Timer[3];

    /**
     * Each row is one step: label text, spinning icon, and the state text that shows the done
     * label.
     */
    private int[][] stepIds = { { R.id.eb_tv_lost_lock_command, R.id.eb_iv_lost_lock_command,
            R.id.eb_tv_lost_lock_command_state },
            { R.id.eb_tv_shut_power, R.id.eb_iv_shut_power, R.id.eb_tv_shut_power_state },
            { R.id.eb_tv_shut_wheel, R.id.eb_iv_shut_wheel, R.id.eb_tv_shut_wheel_state } };

    // Device request.
    private EbicycleLockDataRequest lockRequest = new EbicycleLockDataRequest();

    private String udid;

    /**
     * Taken when the first step's animation starts; used to keep that step visible for at least
     * 2000 ms.
     */
    private long startTime;

    /**
     * Set only by a success response that arrives while the first step still spins; the last
     * step's end handler needs it to report success.
     */
    private boolean lockSucceeded;

    /**
     * 10 selects the lock strings and 20 the unlock strings; read from the intent in
     * initFromIntent.
     */
    private int operation = 10;

    private DataRequestListener<String> responseListener = new DataRequestListener<String>() {

        @Override
        public void onSuccessResponse(String response, int statuCode) {
            // A null first animation means its 30-second spin already ended, so a late success is
            // reported as a timeout rather than shown as progress.
            if (animations[0] != null) {
                int index = 1;
                long delay = 0;

                lockSucceeded = true;

                // Example: a reply 500 ms after start gives delay 1500 and index 0, so the timers
                // fire at 1500, 3500 and 5500 ms; a reply after 2500 ms stops step 0 now and fires
                // steps 1 and 2 at 2000 and 4000 ms.
                long usedTime = System.currentTimeMillis() - startTime;
                if (usedTime >= 2000) {
                    findViewById(stepIds[0][1]).clearAnimation();
                } else {
                    delay = (2000 - usedTime);
                    index = 0;
                }
                scheduleAnimTimers(index, delay);
            } else {
                int resId = operation == 10 ? R.string.eb_lock_request_timeout : R.string.eb_unlock_request_timeout;
                String message = getString(resId);
                showErrorDialog(message);
            }
        }

        @Override
        public boolean onErrorResponse(DataRequestException err, int statuCode) {
            String message = null;
            // The server's message is shown only while the steps are still spinning; after that a
            // timeout message is used instead.
            if (animations[0] != null) {
                message = err.getMessage();
            } else {
                int resId = operation == 10 ? R.string.eb_lock_request_timeout : R.string.eb_unlock_request_timeout;
                message = getString(resId);
            }
            showErrorDialog(message);
            return false;
        }
    };

    public EbicycleLockOrUnlockActivity() {
        super(TAG, R.string.eb_lost_lock, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_lock_or_unlock_activity);

        // The receiver is registered before the request starts, so timer broadcasts scheduled from
        // a fast response find it in place.
        registerAnimReceiver();
        initFromIntent();
    }

    private void registerAnimReceiver() {
        animReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (!StringUtils.isBlank(action) && "com.fentarex.niu.intent.action.eb_anim_fast".equals(action)) {
                    int index = intent.getIntExtra("index", -1);
                    // The null check skips steps whose animation already ended or was cancelled.
                    if (index >= 0 && animations[index] != null) {
                        findViewById(stepIds[index][1]).clearAnimation();
                    }
                }
            }
        };
        BroadcastManager.getInstance().registerReceiver(animReceiver, "com.fentarex.niu.intent.action.eb_anim_fast");
    }

    private void finishTipActivity() {
        MyScreenManager.getInstance().finishActivity(EbicycleLockOrUnlockTipActivity.class);
    }

    /**
     * Puts the done text in place and, on success, closes the tip screen and broadcasts the udid
     * and operation to other listeners.
     */
    private void refreshState() {
        stateText.setText(getStateText());
        if (lockSucceeded) {
            finishTipActivity();
            // Notify
            Intent intent = new Intent("com.fentarex.niu.intent.action.EBICYCLE_LOCK_OR_UNLOCK_SUCCESS");
            intent.putExtra("udid", udid);
            intent.putExtra("state", operation);

            BroadcastManager.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Returns null for any operation other than 10 or 20.
     */
    private String getStateText() {
        String state = null;
        switch (operation) {
            case 10:
                state = getString(R.string.eb_lock_done);
                break;

            case 20:
                state = getString(R.string.eb_unlock_done);
                break;

            default:
                break;
        }
        return state;
    }

    private void initFromIntent() {
        final Intent intent = getIntent();
        udid = intent.getStringExtra(PARAM_UDID);
        operation = intent.getIntExtra(PARAM_OPERATION, 10);

        stateText = (TextView)(findViewById(R.id.eb_tv_state));
        // Unlock replaces the title, the in-progress text and the three step labels; lock keeps
        // the layout's texts.
        if (operation == 20) {
            setTitle(getString(R.string.eb_unlock_lost_lock));
            stateText.setText(getString(R.string.eb_unlocking));

            int[] texts = { R.string.eb_connect_to_ebicycle, R.string.eb_send_unlock_command, R.string.eb_unlock_ebicycle };
            for (int i = 0; i < stepIds.length; i++) {
                ((TextView)findViewById(stepIds[i][0])).setText(texts[i]);
            }
        }
        normalTextColor = getResources().getColor(R.color.care_normal_text_color);
        doneText = getString(R.string.eb_done);

        loadEbImage(udid);
        // Animations only run when the request actually started; otherwise the steps stay idle.
        if (lockRequest.start(udid, operation, responseListener)) {
            startAnimations();
        }
    }

    /**
     * Shows a cached image first, then asks for the current URL and loads it only if it differs
     * from the cached one.
     */
    private void loadEbImage(final String udid) {
        if (StringUtils.isEmpty(udid)) {
            return;
        }
        final SharedPreferences prefs = getSharedPreferences("eb_img_url_store", MODE_PRIVATE);

        final String lockImgUrl = prefs.getString("eb_lock_img_url_" + udid, null);
        if (!StringUtils.isEmpty(lockImgUrl)) {
            loadLockImage(udid, lockImgUrl, null, prefs);
        }

        new EbicycleDataRequest(this, EbicycleMainActivity.class).getEbImgUrl(udid, new DataRequestListener<EbicycleImgObject.EbicycleImg>() {
            @Override
            public void onSuccessResponse(EbicycleImgObject.EbicycleImg entity, int statuCode) {
                String rightImgUrl = entity.getRightImgUrl(2, EbicycleLockOrUnlockActivity.this);
                String imgUrl = entity.getImgUrl(2, EbicycleLockOrUnlockActivity.this);
                // Index 2 is passed to both URL getters; the image is reloaded only when the fresh
                // URL is non-empty and new.
                if (!StringUtils.isEmpty(imgUrl) && !imgUrl.equals(lockImgUrl)) {
                    loadLockImage(udid, imgUrl, rightImgUrl, prefs);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException err, int statuCode) {
                // Ignore.
                return false;
            }
        });
    }

    private void loadLockImage(final String udid, final String imgUrl, final String rightImgUrl, final SharedPreferences prefs) {
        MyUIL.loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // The load can finish after the screen is destroyed, so the view is updated only
                // while it is alive.
                if (bitmap != null && !destroyed) {
                    ((ImageView)findViewById(R.id.eb_iv_img)).setImageBitmap(bitmap);
                }

                // The URL is cached only when both URLs match and a bitmap loaded; a load started
                // from the cache passes a null right URL and never rewrites it.
                if (!StringUtils.isEmpty(imgUrl) && !StringUtils.isEmpty(rightImgUrl) && imgUrl.equals(rightImgUrl) && bitmap != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("eb_lock_img_url_" + udid, imgUrl);
                    editor.apply();
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });
    }

    /**
     * Creates one timer per remaining step, each broadcasting its step index once.
     */
    private void scheduleAnimTimers(int index, long delay) {
        int size = timers.length;
        for (int i = index; i < size; i++) {
            timers[i] = new Timer();
            final int count = i;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.fentarex.niu.intent.action.eb_anim_fast");
                    intent.putExtra("index", count);
                    BroadcastManager.getInstance().sendBroadcast(intent);
                }
            };
            // Steps are spaced 2000 ms apart, shifted by the delay computed in the success
            // handler.
            timers[i].schedule(task, 2000L * i + delay);
        }
    }

    private void showErrorDialog(String message) {
        // Timers, animations and the receiver are stopped first so no late step can redraw the
        // icons after they are hidden.
        cancelTimers();
        cancelAnimations();
        unregisterAnimReceiver();

        // Clear steps
        for (int[] ids : stepIds) {
            View view = findViewById(ids[1]);
            TextView text = (TextView)findViewById(ids[2]);

            // Every icon is hidden and every state label made invisible, whatever progress each
            // step had reached.
            view.setAlpha(0F);
            text.setVisibility(View.INVISIBLE);
        }

        CommonDialog dlg = new CommonDialog(this);
        dlg.setMessage(message);
        // The dialog cannot be dismissed without its button, which also finishes the activity.
        dlg.setCancelable(false);
        dlg.setPositiveButton(new CommonDialog.OnClickListener() {
            @Override
            public void onClick(View view, DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        dlg.show();
    }

    private void startAnimations() {
        // Prepare animations
        int size = animations.length;
        for (int i = 0; i < size; i++) {
            // Durations are 30000, 32000 and 34000 ms, so later steps end later if nothing
            // shortens them.
            long duration = 30000L + i * 2000L;
            // The end angle is 360 degrees per second: 30000 ms gives 10800 degrees, or 30 turns.
            Animation animation = new RotateAnimation(0.0f, (duration * 360) / 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(0);
            animation.setDuration(duration);
            animation.setInterpolator(new LinearInterpolator());
            animations[i] = animation;
        }

        // Start animations
        for (int i = 0; i < size; i++) {
            startAnimation(i);
        }
    }

    private void startAnimation(int index) {
        // No animation starts after onDestroy or for an index outside the array.
        if (index < animations.length && !destroyed) {
            Animation animation = animations[index];
            if (animation != null) {
                final int[] ids = stepIds[index];
                final TextView textView = (TextView)findViewById(ids[0]);
                final View iconView = findViewById(ids[1]);
                final TextView stateView = (TextView)findViewById(ids[2]);

                final int count = index;
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Only the first step resets its views and records the start time,
                        // although all three spins start together.
                        if (count == 0) {
                            // First step.
                            textView.setTextColor(normalTextColor);

                            stateView.setVisibility(View.INVISIBLE);
                            iconView.setAlpha(1.0F);

                            startTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Ending a step reveals the next step's icon and label before this step
                        // shows its done text.
                        if (count + 1 < animations.length) {
                            // Next step
                            int[] ids = stepIds[count + 1];
                            TextView nextTextView = (TextView)findViewById(ids[0]);
                            View nextIconView = findViewById(ids[1]);
                            TextView nextStateView = (TextView)findViewById(ids[2]);

                            nextTextView.setTextColor(normalTextColor);
                            nextStateView.setVisibility(View.INVISIBLE);
                            nextIconView.setAlpha(1.0F);
                        }

                        // This step
                        iconView.setAlpha(0F);
                        stateView.setTextColor(normalTextColor);
                        stateView.setText(doneText);
                        stateView.setVisibility(View.VISIBLE);

                        // Success is reported only once the last step ends, the request has
                        // succeeded and the screen is still alive.
                        if (count >= animations.length - 1 && lockSucceeded && !destroyed) {
                            refreshState();
                            lockRequest.upateLock(udid);
                        }
                        // Nulling the slot marks the step finished for the response listener and
                        // the receiver.
                        animations[count] = null;
                    }

                });

                iconView.startAnimation(animation);
            }
        }
    }

    private void cancelAnimations() {
        int size = animations.length;
        for (int i = 0; i < size; i++) {
            Animation animation = animations[i];
            if (animation != null) {
                // The listener is removed before cancelling so the end handler does not mark steps
                // done or report success.
                animation.setAnimationListener(null);
                animation.cancel();
            }
            animations[i] = null;
        }
    }

    private void unregisterAnimReceiver() {
        if (animReceiver != null) {
            BroadcastManager.getInstance().unregisterReceiver(animReceiver);
        }
    }

    private void cancelTimers() {
        for (Timer timer : timers) {
            if (timer != null) {
                timer.purge();
                timer.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set before teardown so callbacks that arrive during or after it skip view work.
        destroyed = true;

        unregisterAnimReceiver();
        cancelTimers();
        cancelAnimations();

        // Stops the lock request after the local timers and animations are gone.
        lockRequest.stop();
    }
}
