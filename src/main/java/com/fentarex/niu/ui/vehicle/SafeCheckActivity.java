/*
 * Runs an animated safety check on one vehicle from a result passed in the starting intent, then
 * keeps the screen in step with fresh results. onCreate reads the result, device id and per-item
 * string and score arrays, and initViews starts two timelines: a background thread that drives the
 * percentage counter through the Handler, and a chain of rows in which each row's icon spin, when
 * it ends, binds that row and adds the next one. Rows are skipped by device permissions, and the
 * live score field drops as abnormal rows bind. After the last row, abnormal rows move to the top.
 * Later resumes fetch the result again; resultListener recomputes the score and patches rows in
 * place when the result differs.
 */
package com.fentarex.niu.ui.vehicle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CLatLng;
import com.fentarex.niu.R;
import com.fentarex.niu.entity.CommonWebViewParam;
import com.fentarex.niu.entity.DeviceConfig;
import com.fentarex.niu.entity.SafeCheckObject;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.BaseActivity;
import com.fentarex.niu.ui.common.CommonWebViewActivity;
import com.fentarex.niu.ui.common.LocationHelper;
import com.fentarex.niu.ui.device.SafeRegionListActivity;
import com.fentarex.niu.ui.setting.SettingMessageActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.CheckCircleView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.UriTemplate;

public class SafeCheckActivity extends BaseActivity {
    private static final String logTag = SafeCheckActivity.class.getSimpleName();

    /**
     * Latest check result, read by every row binding; forceAlarmsOn may change its alarm values,
     * and resultListener replaces it only when the fetched result differs.
     */
    private SafeCheckObject checkObject;

    private String deviceUdid;

    /**
     * These string arrays and itemScores are indexed by item index 0 to 9, in the same order as
     * the cases in isItemNormal.
     */
    private String[] checkingTitles;
    private String[] normalTitles;
    private String[] abnormalTitles;
    private String[] itemContents;
    /**
     * Points taken off the live score for each abnormal row during the animated pass.
     */
    private int[] itemScores;
    /**
     * The normal and abnormal icon arrays each hold ten entries, one per item index, matching
     * itemCount.
     */
    private int[] normalIcons = new int[] { R.drawable.check_controller_normal, R.drawable.check_switch_status_normal,
            R.drawable.check_liability_insurance_normal, R.drawable.check_vol_low_normal,
            R.drawable.check_network_normal, R.drawable.check_push_message_normal,
            R.drawable.check_power_off_normal, R.drawable.check_lock_normal, R.drawable.check_vibration_normal,
            R.drawable.check_safe_area_normal };

    private int[] abnormalIcons = new int[] { R.drawable.check_controller_unnormal,
            R.drawable.ckeck_switch_status_unnormal, R.drawable.check_liability_insurance_unnormal,
            R.drawable.check_vol_low_unnormal, R.drawable.check_network_unnormal,
            R.drawable.check_push_message_unnormal, R.drawable.check_power_off_unnormal,
            R.drawable.check_lock_unnormal, R.drawable.check_vibration_unnormal, R.drawable.check_safe_area_unnormal };

    private LinearLayout itemContainer;
    private CheckCircleView progressCircle;
    private ScrollView scrollView;
    private TextView percentageText, scoreText, rankText, checkingText;
    private int itemMarginPx;

    /**
     * Both permission flags are set in initViews and changed again only by isSameResult; they
     * decide which rows exist, the run time and which alarm values count.
     */
    private boolean isAdministrator;
    private boolean hasAbmoveRight;
    /**
     * Live score shown on screen: it starts at 100, is lowered as abnormal rows bind during the
     * check, and is replaced by computeScore after a refresh.
     */
    private int score = 100;
    private UserManager userManager = new UserManager();
    /**
     * Set when row 9 finishes its spin; until then status buttons do nothing and onResume does not
     * fetch.
     */
    private boolean checkFinished;
    /**
     * Lets the first onResume, which always follows onCreate, skip the fetch.
     */
    private boolean hasResumed;
    private final int itemCount = 10;
    /**
     * Records whether an item among 0 to 4 has already reset the live score to 60 during the
     * check.
     */
    private boolean hasFault = false;
    private LinearLayout scoreLayout;
    private LinearLayout levelLayout;
    private EbicycleDataRequest dataRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSystemBarTintManager().setStatusBarTintColor(Color.parseColor("#363840"));
        setContentView(R.layout.safe_check_activity);

        // The result must be present, because forceAlarmsOn and initViews read it straight away.
        checkObject = (SafeCheckObject) getIntent().getSerializableExtra("checkResult");
        forceAlarmsOn(checkObject);
        // Read before initViews, which looks up the permission flags for this device id.
        deviceUdid = getIntent().getStringExtra("udid");

        Resources resources = getResources();
        checkingTitles = resources.getStringArray(R.array.vehicle_check_item_title_checking);
        normalTitles = resources.getStringArray(R.array.vehicle_check_item_title_normal);
        abnormalTitles = resources.getStringArray(R.array.vehicle_check_item_title_abnormal);
        itemContents = resources.getStringArray(R.array.vehicle_check_item_content);
        itemScores = resources.getIntArray(R.array.vehicle_check_item_score);

        // Must come after the arrays are loaded, since addCheckItem(0) reads them at once.
        initViews(checkObject);

        // Used only by later resumes and so created after the views.
        dataRequest = new EbicycleDataRequest(this, SafeCheckActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the data on later resumes once the check has finished.
        if (hasResumed && checkFinished) {
            dataRequest.getSafeCheckResult(deviceUdid, resultListener, false);
        } else {
            // The first resume only sets the flag; resumes while the check is still running also
            // fetch nothing.
            hasResumed = true;
        }

    }

    /**
     * Sets the battery, forget and abnormal-move alarm values to 1 when the user's push setting is
     * 0. Here 1 marks an item abnormal, so these three rows, and their deductions, show as faults.
     * The result object is changed in place, and it and the cached user must not be null.
     */
    private void forceAlarmsOn(SafeCheckObject checkResult) {
        Integer push = UserMemoryCache.getInstance().getUser().getPush();
        if (push != null && push == 0) {
            checkResult.setAlm_abmove(1);
            checkResult.setAlm_battery(1);
            checkResult.setAlm_forget(1);
        }
    }

    /**
     * Returns false when the permission flags changed or the two results differ; otherwise true.
     * It compares the fault arrays one element at a time, then the offline, three insurance, three
     * alarm and safe-zone values, where a null equals only a null. Two null results with unchanged
     * flags count as the same.
     */
    private boolean isSameResult(SafeCheckObject oldResult, SafeCheckObject newResult) {
        boolean result = true;

        boolean newAdministrator = userManager.isDeviceAdministrator(deviceUdid);
        boolean newHasAbmoveRight = userManager.hasAbmoveSetRight(deviceUdid);
        // Stores the new flags as a side effect, so later binding uses them even though the result
        // values were not compared.
        if (newAdministrator != isAdministrator || newHasAbmoveRight != hasAbmoveRight) {
            isAdministrator = newAdministrator;
            hasAbmoveRight = newHasAbmoveRight;
            result = false;
        }
        // Both are null
        else if (oldResult == null && newResult == null) {}
        // Only one is not null
        else if ((oldResult == null && newResult != null) || (oldResult != null && newResult == null)) {
            result = false;
        } else {
            // Compare the result values
            String[] oldFault, newFault;

            oldFault = oldResult.getFault();
            newFault = newResult.getFault();

            if ((oldFault == null && newFault != null) || (oldFault != null && newFault == null)
                    || (oldFault != null && newFault != null && oldFault.length != newFault.length)) {
                result = false;
            } else {
                // Lengths are equal here, so indexing newFault by i stays in bounds. A null
                // oldFault means newFault is also null, and the loop does not run.
                for (int i = 0; oldFault != null && i < oldFault.length; i++) {
                    if ((oldFault[i] != null && newFault[i] == null) || (oldFault[i] == null && newFault[i] != null)
                            || (oldFault[i] != null && !oldFault[i].equals(newFault[i]))
                            || (newFault[i] != null && !newFault[i].equals(oldFault[i]))) {
                        result = false;
                        break;
                    }
                }

                // Each value below can only set result to false; a later match never sets it back
                // to true.
                Integer oldInt, newInt;

                // Compare offline
                oldInt = oldResult.getOffline();
                newInt = newResult.getOffline();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare ins_theft
                oldInt = oldResult.getIns_theft();
                newInt = newResult.getIns_theft();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare ins_accident
                oldInt = oldResult.getIns_accident();
                newInt = newResult.getIns_accident();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare ins_liability
                oldInt = oldResult.getIns_liability();
                newInt = newResult.getIns_liability();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare alm_battery
                oldInt = oldResult.getAlm_battery();
                newInt = newResult.getAlm_battery();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare alm_forget
                oldInt = oldResult.getAlm_forget();
                newInt = newResult.getAlm_forget();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare alm_abmove
                oldInt = oldResult.getAlm_abmove();
                newInt = newResult.getAlm_abmove();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }

                // Compare safe_zone
                oldInt = oldResult.getSafe_zone();
                newInt = newResult.getSafe_zone();
                if ((oldInt == null && newInt != null) || (oldInt != null && newInt == null)
                        || (oldInt != null && newInt != null && oldInt.intValue() != newInt.intValue())) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Finds the views and sets the permission flags first, because the score, the run time and the
     * row chain all depend on them. It then starts the progress circle, the counter thread and the
     * first row.
     */
    private void initViews(SafeCheckObject result) {
        progressCircle = (CheckCircleView) findViewById(R.id.check_progress);
        scoreText = (TextView) findViewById(R.id.check_score);
        rankText = (TextView) findViewById(R.id.check_rank);
        itemContainer = (LinearLayout) findViewById(R.id.check_item_container);
        scrollView = (ScrollView) findViewById(R.id.check_scrollview);
        percentageText = (TextView) findViewById(R.id.tv_check_percentage);
        scoreLayout = (LinearLayout) findViewById(R.id.ll_check_score);
        levelLayout = (LinearLayout) findViewById(R.id.ll_check_level);
        checkingText = (TextView) findViewById(R.id.tv_checking);
        View cancelCheckBtn = findViewById(R.id.cancel_btn);
        View checkBack = findViewById(R.id.check_iv_back);
        cancelCheckBtn.setOnClickListener(clickListener);
        checkBack.setOnClickListener(clickListener);
        itemMarginPx = (int) UIHelper.convertDpToPxInt(this, 8);

        isAdministrator = userManager.isDeviceAdministrator(deviceUdid);
        hasAbmoveRight = userManager.hasAbmoveSetRight(deviceUdid);

        // The end color comes from the full computed score before any row has bound, so it can
        // differ from the color the live score gives at the end.
        progressCircle.setEndColor(colorForScore(computeScore(result)));

        // Example: an administrator with abnormal-move rights gets 10 s, so 10 × 1000 + 500 =
        // 10500 ms, matching the counter thread's total.
        progressCircle.setAnimDuration(getAnimationSeconds() * 1000 + 500);
        progressCircle.startAnim();

        // Sends percent steps 1 to 100 spread over the run time, then after a further 500 ms sends
        // message 2, which shows the final score.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 1;
                while (i <= 100) {
                    try {
                        // One hundredth of the run time per step: 10500 / 100 = 105 ms, or 7500 /
                        // 100 = 75 ms for a non-administrator.
                        Thread.sleep((getAnimationSeconds() * 1000 + 500) / 100);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        i++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This runs after the increment, so message 3 is sent right after 99% and
                    // before 100%.
                    if (i == 100) {
                        Message msg2 = new Message();
                        msg2.what = 3;
                        handler.sendMessage(msg2);
                    }
                }
                Message endmsg = new Message();
                endmsg.what = 4;
                handler.sendMessage(endmsg);
                try {
                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // Starts the row chain; each later row is added from the previous row's animation end.
        addCheckItem(0);

    }

    /**
     * One second per row shown: 10 rows, 7 for a non-administrator (rows 6 to 8 are skipped), or 9
     * for an administrator without abnormal-move rights (row 8 is skipped).
     */
    private int getAnimationSeconds() {
        int animationSeconds = itemCount;

        if (!isAdministrator) {
            animationSeconds -= 3;
        } else if (!hasAbmoveRight) {
            animationSeconds--;
        }

        return animationSeconds;
    }

    /**
     * Runs on the thread that built the activity, so the counter thread reaches the views only
     * through these messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    percentageText.setText(msg.arg1 + "%");
                    break;
                // Final state: shows the score and rank, tints the inner circle from the live
                // score and relabels the cancel button.
                case 2:
                    scoreLayout.setVisibility(View.VISIBLE);

                    percentageText.setVisibility(View.INVISIBLE);
                    levelLayout.setVisibility(View.VISIBLE);
                    checkingText.setVisibility(View.INVISIBLE);
                    int newColor = colorForScore(score);
                    progressCircle.setInnerCircleColor(newColor);
                    TextView cancelText = (TextView) SafeCheckActivity.this.findViewById(R.id.cancel_btn);
                    cancelText.setText(R.string.care_done);
                    progressCircle.invalidate();
                    break;
                case 3:
                    checkingText.setText("检测完成");
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Brings one row in line with checkObject after a refresh. Rows the current permissions forbid
     * are removed. A row whose normal or abnormal state is unchanged stays as it is. Otherwise the
     * row is rebound, or a new row is appended when none exists yet.
     */
    private void updateCheckItem(int itemIndex) {
        int childCount = itemContainer.getChildCount();
        // Same skip rules as the chain in addCheckItem: rows 6 to 8 need administrator rights and
        // row 8 also needs abnormal-move rights.
        if ((itemIndex >= 6 && itemIndex <= 8 && !isAdministrator) || (itemIndex == 8 && !hasAbmoveRight)) {
            for (int i = 0; i < childCount; ++i) {
                View child = itemContainer.getChildAt(i);
                if ((Integer) child.getTag(R.id.vehicle_item_index) == itemIndex) {
                    itemContainer.removeView(child);
                    break;
                }
            }
        } else {
            boolean isNormal = isItemNormal(itemIndex, checkObject);
            View targetItem = null;
            for (int i = 0; i < childCount; ++i) {
                View child = itemContainer.getChildAt(i);
                if ((Integer) child.getTag(R.id.vehicle_item_index) == itemIndex) {
                    // An item whose status did not change stays as it is
                    if (isNormal == (Boolean) child.getTag(R.id.check_content)) {
                        return;
                    }
                    targetItem = child;
                    break;
                }
            }
            // A new row is appended at the end; loadItemsDelayed(0) in resultListener reorders the
            // rows afterwards.
            if (targetItem == null) {
                targetItem = View.inflate(this, R.layout.check_item, null);
                targetItem.setTag(R.id.vehicle_item_index, itemIndex);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = itemMarginPx;
                itemContainer.addView(targetItem, params);
            }
            targetItem.setTag(R.id.check_content, isNormal);

            ImageView icon = (ImageView) targetItem.findViewById(R.id.check_icon);
            TextView title = (TextView) targetItem.findViewById(R.id.check_title);
            TextView content = (TextView) targetItem.findViewById(R.id.check_content);
            TextView status = (TextView) targetItem.findViewById(R.id.check_status);
            TextView title_bg = (TextView) targetItem.findViewById(R.id.check_title_bg);
            TextView content_bg = (TextView) targetItem.findViewById(R.id.check_content_bg);

            title_bg.setText(isNormal ? normalTitles[itemIndex] : abnormalTitles[itemIndex]);
            content_bg.setText(isNormal ? "" : itemContents[itemIndex]);
            // Clears any old button handler, since bindItemView sets one again only for abnormal
            // rows.
            status.setOnClickListener(null);
            bindItemView(itemIndex, targetItem, icon, title, status, content, checkObject);
        }
    }

    /**
     * Adds a row showing its checking title and spins its icon twice in one second. When the spin
     * ends, the row is bound to its result and the next row is added. The state is stored on the
     * row right away, so any reorder can read it before the row is bound.
     */
    private void addCheckItem(final int itemIndex) {
        Log.i("sdsdsddsqw", "addCheckItem: " + itemIndex);
        final View checkItem = View.inflate(this, R.layout.check_item, null);
        checkItem.setTag(R.id.vehicle_item_index, itemIndex);

        final ImageView icon = (ImageView) checkItem.findViewById(R.id.check_icon);
        final TextView title = (TextView) checkItem.findViewById(R.id.check_title);
        title.setText(checkingTitles[itemIndex]);
        final TextView content = (TextView) checkItem.findViewById(R.id.check_content);
        final TextView status = (TextView) checkItem.findViewById(R.id.check_status);
        final TextView title_bg = (TextView) checkItem.findViewById(R.id.check_title_bg);
        final TextView content_bg = (TextView) checkItem.findViewById(R.id.check_content_bg);

        // The row's final state is fixed now; bindItemView later reads it from the tag rather than
        // checking again.
        boolean isNormal = isItemNormal(itemIndex, checkObject);
        checkItem.setTag(R.id.check_content, isNormal);

        title_bg.setText(isNormal ? normalTitles[itemIndex] : abnormalTitles[itemIndex]);
        if (isNormal == false) {
            content_bg.setText(itemContents[itemIndex]);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = itemMarginPx;
        itemContainer.addView(checkItem, params);

        RotateAnimation anim = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(false);
        anim.setRepeatCount(0);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Binding here is what lowers the live score, one row at a time, in chain order.
                bindItemView(itemIndex, checkItem, icon, title, status, content, checkObject);

                // If need to check more items
                if (itemIndex < 9) {
                    if (itemIndex == 5 && !isAdministrator) {
                        addCheckItem(9);
                    } else if (itemIndex == 7 && !hasAbmoveRight) {
                        addCheckItem(9);
                    } else {
                        addCheckItem(itemIndex + 1);
                    }
                } else {
                    if (itemIndex == 9) {
                        // Status buttons act only once checkFinished is set, onResume refreshes
                        // only after that, and rows rebound from then on deduct nothing.
                        checkFinished = true;
                        hasFault = false;
                    }
                }
                // ScrollView clamps scrollY to its range, so the target of height + 2000 just
                // lands at the bottom. If the view has no height yet, no scroll runs, and for row
                // 9 the reorder below is then not started.
                int y = scrollView.getHeight();
                if (y > 0) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                            new int[] { scrollView.getScrollY(), y + 2000 });
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(400);
                    // Only the last row's scroll triggers the final reorder, half a second after
                    // the scroll ends.
                    if (itemIndex == 9) {
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                loadItemsDelayed(500);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}
                        });
                    }
                    anim.start();
                }
            }
        });
        icon.startAnimation(anim);
    }

    /**
     * Returns true when the item's value is null or anything other than 1; only 1 marks the item
     * abnormal.
     */
    private boolean isItemNormal(int itemIndex, SafeCheckObject checkResult) {
        Integer normal = null;
        switch (itemIndex) {
            case 0:
                normal = checkResult.getController_status();
                break;
            case 1:
                normal = checkResult.getSwitch_status();
                break;
            case 2:
                normal = checkResult.getHall_status();
                break;
            case 3:
                normal = checkResult.getVol_low();
                break;
            case 4:
                normal = checkResult.getOffline();
                break;
            // Row 5 follows the user's push setting, not the result: push 0 gives 1 (abnormal),
            // push 1 gives 0, and a null push leaves null, which counts as normal.
            case 5:
                Integer push = UserMemoryCache.getInstance().getUser().getPush();
                if (push != null && push == 1) {
                    normal = 0;
                } else if (push != null && push == 0) {
                    normal = 1;
                }
                break;
            // Rows 6 to 8 count as normal without the needed rights; those rows are not shown
            // then.
            case 6:
                if (isAdministrator) {
                    normal = checkResult.getAlm_battery();
                } else {
                    normal = 0;
                }
                break;
            case 7:
                if (isAdministrator) {
                    normal = checkResult.getAlm_forget();
                } else {
                    normal = 0;
                }
                break;
            case 8:
                if (isAdministrator && hasAbmoveRight) {
                    normal = checkResult.getAlm_abmove();
                } else {
                    normal = 0;
                }
                break;
            case 9:
                normal = checkResult.getSafe_zone();
                break;
        }
        return normal == null || normal != 1;
    }

    /**
     * Waits the given time off the main thread, then on the main thread moves abnormal rows ahead
     * of normal ones. A delay above 0 also scrolls back to the top; resultListener passes 0, so
     * there is no wait and no scroll.
     */
    private void loadItemsDelayed(final long delay) {
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... speeds) {
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            protected void onPostExecute(Integer integer) {
                List<View> passedItems = new ArrayList<View>();
                // Removes the abnormal rows and collects them from last to first.
                detachPassedItems(passedItems);

                // Inserting each at index 0 undoes that reversal. Example: [A abnormal, B, C
                // abnormal] collects [C, A], then becomes [C, B] and then [A, C, B], so abnormal
                // rows keep their order.
                for (View item : passedItems) {
                    itemContainer.addView(item, 0);
                }

                if (delay > 0) {
                    ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                            new int[] { scrollView.getScrollY(), 0 });
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(500);
                    anim.start();
                }
            }
        }.execute("");
    }

    /**
     * Walks from the last child down, so removing a child never shifts the indexes still to be
     * visited.
     */
    private void detachPassedItems(List<View> detachedItems) {
        for (int j = itemContainer.getChildCount() - 1; j >= 0; --j) {
            View child = itemContainer.getChildAt(j);
            boolean isNormal = (Boolean) child.getTag(R.id.check_content);
            if (!isNormal) {
                itemContainer.removeView(child);
                detachedItems.add(child);
            }
        }
    }

    /**
     * Works out the full score in one pass, with the same rules the row binding applies step by
     * step. The first abnormal item among the controller, switch, hall, low-voltage and offline
     * values sets the base to 60 minus 4; the controller's 56 is that same figure. Each later
     * abnormal item among these takes off another 4. A null result scores 100.
     */
    private int computeScore(SafeCheckObject checkResult) {
        int score = 100;
        boolean hasControllerOrVolLow = false;
        if (checkResult != null) {
            if (setCarConditionScore(checkResult.getController_status())) {
                // Example: an abnormal controller and switch give 56, then 56 − 4 = 52.
                score = 56;
                hasControllerOrVolLow = true;
            }
            if (setCarConditionScore(checkResult.getSwitch_status())) {
                if (!hasControllerOrVolLow) {
                    hasControllerOrVolLow = true;
                    score = 60;
                }
                score -= 4;
            }
            if (setCarConditionScore(checkResult.getHall_status())) {
                if (!hasControllerOrVolLow) {
                    hasControllerOrVolLow = true;
                    score = 60;
                }
                score -= 4;
            }
            // Only the offline check, which comes last, does not set the flag.
            if (setCarConditionScore(checkResult.getVol_low())) {
                if (!hasControllerOrVolLow) {
                    score = 60;
                }
                hasControllerOrVolLow = true;
                score -= 4;
            }
            // Example: offline alone gives 60 − 4 = 56.
            if (setCarConditionScore(checkResult.getOffline())) {
                score = hasControllerOrVolLow ? score : 60;
                score -= 4;
            }
            // Example: push 0 with forceAlarmsOn applied gives an administrator with abnormal-move
            // rights 100 − 10 − 8 − 7 − 8 = 67, before any other item.
            Integer push = UserMemoryCache.getInstance().getUser().getPush();
            if (push != null && push == 0) {
                score -= 10;
            }
            // Alarm deductions apply only where the matching row is shown.
            if (isAdministrator) {
                if (setCarConditionScore(checkResult.getAlm_battery())) {
                    score -= 8;
                }
                if (setCarConditionScore(checkResult.getAlm_forget())) {
                    score -= 7;
                }
                if (hasAbmoveRight && setCarConditionScore(checkResult.getAlm_abmove())) {
                    score -= 8;
                }
            }

            if (setCarConditionScore(checkResult.getSafe_zone())) {
                score -= 7;
            }
        }
        return score;
    }

    /**
     * Score bands: below 50, below 70, below 90, and 90 or more, which uses the circle's start
     * color. refreshScoreText uses the same band limits for the rank text.
     */
    private int colorForScore(int score) {
        int newColor;
        if (score < 50) {
            newColor = Color.parseColor("#DF4B32");
        } else if (score < 70) {
            newColor = Color.parseColor("#FFB923");
        } else if (score < 90) {
            newColor = Color.parseColor("#2F90C0");
        } else {
            // Reads the circle, so this must not run before initViews has found progressCircle.
            newColor = progressCircle.getStartColor();
        }
        return newColor;
    }

    /**
     * Fills a row from the Boolean state stored in its tag. An abnormal row also lowers the live
     * score, unless the check has finished, and sets up the row's action button. Rows 0 to 2 open
     * the maintenance page; rows 5 to 8 open the message settings; row 9 opens the safe-region
     * list. Rows 3 and 4 show only an error image.
     */
    private void bindItemView(int itemIndex, View itemRoot, ImageView icon, TextView title, TextView status,
            TextView content, SafeCheckObject result) {
        boolean isNormal = (Boolean) itemRoot.getTag(R.id.check_content);

        // Stops the spin, which may still be running when a refresh rebinds the row.
        icon.clearAnimation();

        if (isNormal) {
            icon.setImageResource(normalIcons[itemIndex]);
            title.setText(normalTitles[itemIndex]);
            status.setText("");
            status.setTextColor(getResources().getColor(R.color.color_bcbcbc));
            status.setBackgroundColor(0);
            Drawable myImage2 = getResources().getDrawable(R.drawable.safe_check_normal);
            myImage2.setBounds(0, 0, myImage2.getMinimumWidth(), myImage2.getMinimumHeight());
            status.setCompoundDrawables(null, null, myImage2, null);
            content.setText("");
            content.setVisibility(View.GONE);

        } else {

            // During the check, the first abnormal item among 0 to 4 drops score to 60 before its
            // own deduction; later ones only deduct. Deductions come from vehicle_check_item_score,
            // indexed like the other item arrays. A refresh after the check has already computed
            // the score.
            if ((!checkFinished) && (!hasFault) && (itemIndex == 0 || itemIndex == 1 || itemIndex == 2 || itemIndex == 3 || itemIndex == 4)) {
                hasFault = true;
                score = 60;
            }
            score -= checkFinished ? 0 : itemScores[itemIndex];
            icon.setImageResource(abnormalIcons[itemIndex]);
            title.setText(abnormalTitles[itemIndex]);
            content.setText(itemContents[itemIndex]);
            content.setVisibility(View.VISIBLE);
            int warningColor = Color.parseColor("#FFB923");
            // Only these button handlers check checkFinished when clicked, so taps during the
            // animation do nothing.
            if (itemIndex == 0 || itemIndex == 1 || itemIndex == 2) {
                status.setText(R.string.vehicle_repair);
                status.setTextColor(Color.WHITE);
                status.setBackgroundColor(warningColor);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkFinished) {
                            openWebPage(2);
                        }
                    }
                });

            } else if (itemIndex == 3) {

                status.setText("");
                status.setTextColor(getResources().getColor(R.color.color_bcbcbc));
                status.setBackgroundColor(0);
                Drawable myImage2 = getResources().getDrawable(R.drawable.safe_check_error_image);
                myImage2.setBounds(0, 0, myImage2.getMinimumWidth(), myImage2.getMinimumHeight());
                status.setCompoundDrawables(null, null, myImage2, null);
            } else if (itemIndex == 4) {

                status.setText("");
                status.setTextColor(getResources().getColor(R.color.color_bcbcbc));
                status.setBackgroundColor(0);
                Drawable myImage2 = getResources().getDrawable(R.drawable.safe_check_error_image);
                myImage2.setBounds(0, 0, myImage2.getMinimumWidth(), myImage2.getMinimumHeight());
                status.setCompoundDrawables(null, null, myImage2, null);
            } else if (itemIndex == 5 || itemIndex == 6 || itemIndex == 7 || itemIndex == 8) {
                status.setText(R.string.vehicle_open2);
                status.setTextColor(Color.WHITE);
                status.setBackgroundColor(warningColor);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkFinished) {
                            Intent intent = new Intent(SafeCheckActivity.this, SettingMessageActivity.class);
                            intent.putExtra("showItems", isAdministrator);
                            startActivity(intent);
                        }
                    }
                });
            } else if (itemIndex == 9) {
                status.setText(R.string.vehicle_set);
                status.setTextColor(Color.WHITE);
                status.setBackgroundColor(warningColor);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkFinished) {
                            Intent intent = new Intent(SafeCheckActivity.this, SafeRegionListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            // Normal rows leave the score unchanged and so skip this update.
            refreshScoreText();
        }
    }

    /**
     * Updates the rank label and the number from the live score field, not from a computed one.
     */
    private void refreshScoreText() {
        if (score < 50) {
            rankText.setText(R.string.vehicle_check_bad);
        } else if (score < 70) {
            rankText.setText(R.string.vehicle_check_low);
        } else if (score < 90) {
            rankText.setText(R.string.vehicle_check_medium);
        } else {
            rankText.setText(R.string.vehicle_check_high);
        }
        scoreText.setText(score + "");
    }

    /**
     * Both the cancel and back views close the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        /**
         * Called when a view has been clicked.
         *
         * @param v
         *            The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    finish();
                    break;
                case R.id.check_iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Handles fetches started by onResume after the check has finished.
     */
    private DataRequestListener<SafeCheckObject> resultListener = new DataRequestListener<SafeCheckObject>() {
        @Override
        public void onSuccessResponse(SafeCheckObject result, int id) {
            // A null or unchanged result leaves the screen as it is; isSameResult may still update
            // the permission flags.
            if (result != null && (!isSameResult(checkObject, result))) {
                checkObject = result;
                forceAlarmsOn(checkObject);
                score = computeScore(checkObject);
                progressCircle.setInnerCircleColor(colorForScore(score));
                progressCircle.postInvalidate();
                refreshScoreText();

                // Each index is passed once; updateCheckItem decides whether to remove, keep,
                // rebind or add the row.
                for (int i = 0; i < itemCount; ++i) {
                    updateCheckItem(i);
                }
                loadItemsDelayed(0);
            }
        }

        @Override
        public boolean onErrorResponse(DataRequestException error, int id) {
            // Errors are ignored
            return false;
        }
    };

    /**
     * True only for a non-null 1, the value that marks an item abnormal; a null counts as fine.
     */
    public boolean setCarConditionScore(Integer result) {
        return result != null && result == 1 ? true : false;
    }

    /**
     * Opens a web page in the in-app web view, built from the user's id, token, device id and last
     * known position. Type 2 selects the maintenance template and title, and type 1 the dealer
     * title.
     */
    private void openWebPage(int type) {
        UserMemoryCache cache = UserMemoryCache.getInstance();

        Map<String, String> variables = new HashMap<String, String>();
        variables.put("uid", cache.getUid());
        variables.put("token", cache.getToken());
        variables.put("udid", deviceUdid);

        String local = "https://h5.vendor.example/views/webview/branch/dealer.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";
        if( type == 2){
            local = "https://h5.vendor.example/views/webview/branch/maintain.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";
        }

        // The position comes from this device's cached config.
        DeviceConfig device = cache.getDevice(deviceUdid);
        if (device == null) {
            finish();
        }
        CLatLng latLng = LocationHelper.getLastPosition(device);
        if (MapUtils.isLocationValid(latLng)) {
            variables.put("lat", String.valueOf(latLng.getLatitude()));
            variables.put("lng", String.valueOf(latLng.getLongitude()));
        } else {
            // An invalid position still fills both placeholders, with empty values, so every
            // template variable has an entry when expanded.
            variables.put("lat", "");
            variables.put("lng", "");
        }

        UriTemplate template = new UriTemplate(local);
        // UriTemplate puts each value in place of its braced name and encodes it for use in a URI.
        URI uri = template.expand(variables);

        String url = uri.toString();
        // The expanded url carries the user's token, so only the template is logged
        Logger.debug(logTag, "url = " + local);

        CommonWebViewParam param = new CommonWebViewParam();
        param.setShowHeader(true);
        if( type == 1 ){
            param.setTitle(getString(R.string.eb_dealer_locale));
        } else if( type == 2 ) {
            param.setTitle(getString(R.string.eb_maintain_locale));
        }
        param.setUrl(url);
        param.setShowLoading(true);

        Intent intent = new Intent(this, CommonWebViewActivity.class);
        param.putToIntent(intent);
        startActivity(intent);
    }
}
