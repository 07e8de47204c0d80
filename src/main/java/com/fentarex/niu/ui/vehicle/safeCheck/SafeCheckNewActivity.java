/*
 * Runs an animated ten-item vehicle safety check for one device and scores it from a
 * SafeCheckObject passed in the intent. It fetches the result again when the screen returns after
 * a finished check. Tapping the check button starts the circle animation and addCheckItem, which
 * shows each applicable item for a second on a worker thread and then posts messages to
 * messageHandler: message 4 fills in the result on currentItemView, message 3 adds the next item,
 * and message 5 ends the run by moving problem items to the top, setting checkFinished and showing
 * the score. The score, the problem counters and currentItemView are shared state written by
 * updateItemView, calcScore and the handler, so all of them run on the UI thread. A later server
 * result passes through isSameResult, calcScore and refreshItem before the list is reordered
 * again.
 */
package com.fentarex.niu.ui.vehicle.safeCheck;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrotor.map.MapUtils;
import com.jalrotor.map.model.CLatLng;
import com.tendcloud.tenddata.TCAgent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.web.util.UriTemplate;

/**
 * Function: 安全评分
 *
 */
public class SafeCheckNewActivity extends BaseActivity {
    private static final String TAG = "SafeCheckNewActivity";
    /**
     * calcTotalItems decrements this for every item that isItemApplicable rejects, and the field
     * keeps its value between calls.
     */
    private int itemTotal = 10; //总的检测item是10个，计算时会减去不检测的item
    /**
     * Bound for the check sequence: addCheckItem treats checkItemCount - 1 (9) as the last item,
     * and onSuccessResponse refreshes indices 0 up to it.
     */
    private int checkItemCount = 10; //检测项的个数
    /**
     * Every call of isItemApplicable with a status of 100 adds to this, including the calls from
     * calcTotalItems and refreshItem; onResume sets it back to 0 when it requests a new result.
     */
    private int normalCount; //没有检测的item个数
    private int itemIndex = 0;

    /**
     * The item most recently inflated by addCheckItem. Message 4 updates this view, so it must not
     * be replaced before that message has been handled for the same index.
     */
    private View currentItemView;  //当前的item
    /**
     * updateItemView increments this for each abnormal result, but extractItems later overwrites
     * the displayed count with the number of abnormal views it moved.
     */
    private int problemCount; //问题数量

    private LinearLayout textContainer;
    private LinearLayout itemContainer;
    private LinearLayout percentageContainer;
    private ScrollView scrollView;
    private FrameLayout checkFrame;
    private TextView progressText;
    private CircleAnimaView circleAnimaView;
    private TextView checkedCountText;
    private TextView problemCountText;
    private TextView checkButton;
    private TextView text3;

    /**
     * Resource arrays indexed by check item 0 to 9; each index that can reach updateItemView needs
     * an entry in the normal, abnormal, content and score arrays.
     */
    private String[] checkingTitles;
    private String[] normalTitles;
    private String[] abnormalTitles;
    private String[] itemContents;
    /**
     * The points updateItemView subtracts for an abnormal item, read from the
     * vehicle_check_item_score resource.
     */
    private int[] itemScores;
    /**
     * 电量检测item的title和content
     */
    private String batteryTitle;
    /**
     * Both battery strings are filled by isItemAbnormal for item 3 when vol_low is 1 or 2, and
     * updateItemView reads them, so the check must run before the view is updated; otherwise they
     * stay null.
     */
    private String batteryContent;
    /**
     * 离线检测item的title和content
     */
    private String offlineTitle;
    /**
     * Filled by isItemAbnormal for item 4 when gps_status is 1 or 2, and read by updateItemView
     * for the offline item.
     */
    private String offlineContent;

    /**
     * Device id from the intent; it keys the repeat request, the device config lookup and the web
     * page parameters.
     */
    private String udid;

    /**
     * 不正常的item个数
     */
    private int removedCount;

    /**
     * Lets onResume skip the first resume, which comes straight after onCreate, so only later
     * returns to the screen request a fresh result.
     */
    private boolean hasResumed;
    /**
     * Set by message 5; it gates the repeat requests in onResume and every click action on
     * finished item views.
     */
    private boolean checkFinished;
    /**
     * The current result: the intent copy at first, then a server response, but only when
     * isSameResult reports a change. applyPushSettings has already adjusted it in both cases.
     */
    private SafeCheckObject checkResult;
    private EbicycleDataRequest safeCheckRequest;
    /**
     * The displayed score. updateItemView subtracts from it during the run, and onSuccessResponse
     * overwrites it with calcScore.
     */
    private int score = 100;
    /**
     * Makes the drop to 60 for a hardware fault (items 0 to 4) happen once, so later faults
     * subtract from 60 instead of resetting it.
     */
    private boolean scoreCapApplied = false;

    /**
     * 是否显示报警信息
     */
    private boolean alarmEnabled;
    /**
     * Together with alarmEnabled, decides whether alarm items 6 to 8 are checked, scored and
     * shown; initViews sets both to true.
     */
    private boolean abmoveEnabled;

    /**
     * Queried in isSameResult for the administrator and move-alarm rights of the device.
     */
    private UserManager userManager = new UserManager();

    /**
     * Handles a re-fetched result. It ignores a null or unchanged response, adjusts the new result
     * for push settings, recomputes the whole score, refreshes each item from 0 to checkItemCount
     * - 1 and then moves abnormal items to the top with no delay.
     */
    private DataRequestListener<SafeCheckObject> safeCheckListener = new DataRequestListener<SafeCheckObject>() {
        @Override
        public void onSuccessResponse(SafeCheckObject response, int requestCode) {
            int previousScore = score;
            // checkResult was already adjusted by applyPushSettings and response was not, so with
            // push set to 0 the three alarm fields may differ and count as a change.
            if (response == null||isSameResult(checkResult, response)) {
                return;
            }
            Log.i(TAG, "onSuccessResponse: ");

            checkResult = response;
            applyPushSettings(checkResult);
            // calcScore works from scratch and replaces whatever updateItemView subtracted during
            // the animated run.
            score = calcScore(checkResult);

            progressText.setText(score + "分");
            for (int i = 0; i < checkItemCount; ++i) {
                refreshItem(i);
            }
            // Delay 0 and split 0: only abnormal items move to the top, keeping their current
            // order, and normal items stay where they are.
            showItemsAsync(0, 0);
        }

        @Override
        public boolean onErrorResponse(DataRequestException e, int requestCode) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_check_new_activity);

        Intent intent = getIntent();
        // The extra must be present, because applyPushSettings writes into it right away and the
        // check sequence reads it for every item.
        checkResult = (SafeCheckObject) intent
                .getSerializableExtra("checkResult");
        applyPushSettings(checkResult);
        udid = getIntent().getStringExtra("udid");


        // The item text and score arrays are loaded here, before any check can start, because
        // addCheckItem and updateItemView index them by item number.
        Resources res = getResources();
        checkingTitles = res.getStringArray(R.array.vehicle_check_item_title_checking);
        normalTitles = res.getStringArray(R.array.vehicle_check_item_title_normal);
        abnormalTitles = res.getStringArray(R.array.vehicle_check_item_title_abnormal);
        itemContents = res.getStringArray(R.array.vehicle_check_item_content);
        itemScores = res.getIntArray(R.array.vehicle_check_item_score);
        // The same request object is reused by onResume for every repeat request.
        safeCheckRequest = new EbicycleDataRequest(this, SafeCheckNewActivity.class);

        findViewById(R.id.check_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getResources().getString(R.string.SafeCheckNewActivity_text));

        // Only a resume that follows a finished check asks for a new result, and the response
        // arrives in safeCheckListener.
        if (hasResumed && checkFinished) {
            safeCheckRequest.getSafeCheckResult(udid, safeCheckListener, false);
            normalCount=0;
        } else {
            hasResumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getResources().getString(R.string.SafeCheckNewActivity_text));
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.tv_progress);
        circleAnimaView = (CircleAnimaView) findViewById(R.id.circleanimaview);
        itemContainer = (LinearLayout) findViewById(R.id.check_item_container);
        percentageContainer = (LinearLayout) findViewById(R.id.ll_percentage);
        checkFrame = (FrameLayout) findViewById(R.id.frameLayout_check);
        scrollView = (ScrollView) findViewById(R.id.scrollview_check);
        checkedCountText = (TextView) findViewById(R.id.tv_check_number);
        problemCountText = (TextView) findViewById(R.id.tv_problem);
        textContainer = (LinearLayout) findViewById(R.id.ll_text);
        text3 = (TextView) findViewById(R.id.tv_text3);
        checkButton = (TextView) findViewById(R.id.tv_check);
        // Both flags start enabled. calcScore, calcTotalItems, isItemAbnormal, refreshItem and the
        // sequencing in addCheckItem all branch on them.
        alarmEnabled = true;
        abmoveEnabled = true;
    }

    /**
     * When the cached user has push set to 0, forces the three alarm fields to 1 so the move,
     * battery and forget items count as flagged. With no other flagged field, calcScore then gives
     * 100 - 10 - 8 - 7 - 8 = 67. The object is changed in place, and a user must be cached because
     * getUser() is dereferenced.
     */
    private void applyPushSettings(SafeCheckObject result) {
        Integer push = UserMemoryCache.getInstance().getUser().getPush();
        if (push != null && push == 0) {
            result.setAlm_abmove(1);
            result.setAlm_battery(1);
            result.setAlm_forget(1);
        }
    }

    private void setListeners() {
        // Starts a new run. It reveals the list, hides the button so it can't be tapped mid-run
        // and clears the earlier items.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SafeCheckNewActivity.this, getResources().getString(R.string.talking_data_event_29));

                scrollView.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.INVISIBLE);
                itemIndex = 0;
                itemContainer.removeAllViews();

                // The animation lasts one second per counted item, matching the one-second wait
                // per item in addCheckItem; for example, 8 items give 8000 ms. calcTotalItems also
                // bumps normalCount for each status of 100.
                circleAnimaView.runAnima(calcTotalItems() * 1000, percentageContainer, checkFrame, scrollView, textContainer, itemContainer, checkResult, SafeCheckNewActivity.this);

                startCheck();
            }
        });
    }

	/*-----------------------item view填充----------------------------------------------------------------*/

    /**
     * 开始检查
     */
    private void startCheck() {
        // Items are chained, with each item's worker asking for the next one, so only index 0 is
        // added here.
        addCheckItem(0);
    }

    /**
     * 添加检测项
     */
    private void addCheckItem(final int index) {
        // The view is inflated and tagged before the applicability check, so currentItemView
        // points at it even when the item is then skipped.
        currentItemView = LayoutInflater.from(this).inflate(
                R.layout.check_new_item, null);
        currentItemView.setTag(R.id.vehicle_item_index, index);
        final TextView titleTextView = (TextView) currentItemView
                .findViewById(R.id.tv_check_title);
        final TextView contentTextView = (TextView) currentItemView.findViewById(R.id.check_details);
        final ImageView imageView = (ImageView) currentItemView.findViewById(R.id.iv_check_item_img);
        final GifView gifView = (GifView) currentItemView.findViewById(R.id.gifview);  //gif图

        Log.i(TAG, "addCheckItem: " + index);
        // Skipped items recurse straight to the next index on the UI thread, and the view inflated
        // above is discarded. A skipped last item posts message 5 itself.
        if (!isItemApplicable(index, checkResult)) {
            if (index == checkItemCount - 1) {
                messageHandler.sendEmptyMessage(5);
            } else {
                addCheckItem(index + 1);
            }
        } else {
            // true means no problem. The value is stored as the check_details tag that
            // updateItemView, extractItems and refreshItem read.
            boolean result = isItemAbnormal(index, checkResult);
            currentItemView.setTag(R.id.check_details, result);
            // An index past the title array gets no view and no worker, so the sequence stops
            // there.
            if (index < checkingTitles.length) {
                titleTextView.setText(checkingTitles[index]);
                contentTextView.setVisibility(View.INVISIBLE);

                gifView.setMovieResource(R.raw.gif_check_item); //加动态图

                // The newest item goes on top, so during the run the list reads from the latest
                // item down to item 0.
                itemContainer.addView(currentItemView, 0);

                // The worker only waits one second and posts messages; all view work happens in
                // messageHandler on the UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (index <= checkItemCount - 1) {
                                // Message 4 is posted before message 3, so the handler updates
                                // currentItemView for this index before addCheckItem for the next
                                // index inflates a new view.
                                Message message = new Message();
                                message.what = 4;
                                message.arg1 = index;
                                messageHandler.sendMessage(message);

                                // With alarms off, item 5 jumps straight to item 9 and skips 6 to
                                // 8; with move alarms off, item 7 jumps to 9 and skips 8.
                                if (index == 5 && !alarmEnabled) {
                                    Message message1 = new Message();
                                    message1.what = 3;
                                    message1.arg1 = 9;
                                    messageHandler.sendMessage(message1);
                                } else if (index == 7 && !abmoveEnabled) {
                                    Message message2 = new Message();
                                    message2.what = 3;
                                    message2.arg1 = 9;
                                    messageHandler.sendMessage(message2);
                                } else {
                                    Message message3 = new Message();
                                    message3.what = 3;
                                    message3.arg1 = index + 1;
                                    messageHandler.sendMessage(message3);
                                }
                            }
                            // When item 9 (checkItemCount - 1) is shown, its worker posts message
                            // 5; when it is skipped, addCheckItem posts it instead.
                            // It is queued after message 3 for index 10, which is handled first.
                            if (index == checkItemCount - 1) {
                                Log.i("SafeCheckNewActivity", "run: 全部检测完成");
                                Message message = new Message();
                                message.what = 5;
                                messageHandler.sendMessage(message);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }

	/*-----------------------正常检测项刷新----------------------------------------------------------------*/

    /**
     * 判断检测项是否需要检测，状态为100时计入没有检测的item个数
     *
     * @param index 检测项索引
     * @return 状态不是99或100时返回true
     */
    private boolean isItemApplicable(final int index, final SafeCheckObject result) {
        Integer status;
        // Item 5 has no field of its own, and any index outside 0 to 9 falls to the default, so
        // both always count as applicable.
        switch (index) {
            case 0:
                status = result.getController_status();
                break;

            case 1:
                status = result.getSwitch_status();
                break;

            case 2:
                status = result.getHall_status();
                break;

            case 3:
                status = result.getVol_low();
                break;

            case 4:
                status = result.getGps_status();
                break;

            case 5:
                status = 0;
                break;

            case 6:
                status = result.getAlm_battery();
                break;

            case 7:
                status = result.getAlm_forget();
                break;

            case 8:
                status = result.getAlm_abmove();
                break;

            case 9:
                status = result.getSafe_zone();
                break;

            default:
                status = 0;
                break;
        }
        if (status == 100) {
            normalCount++;
        }
        return status != 99 && status != 100;
    }


    /**
     * 添加结果判断
     *
     * @return false 有问题 true 没问题
     */
    private boolean isItemAbnormal(final int index, final SafeCheckObject result) {
        // A status of 1 counts as a problem for every item, and for items 3 and 4 a status of 2
        // does too; a null status counts as no problem.
        Integer status = null;
        boolean flag = false;
        switch (index) {
            case 0:
                status = result.getController_status();
                break;

            case 1:
                status = result.getSwitch_status();
                break;

            case 2:
                status = result.getHall_status();
                break;

            case 3:
                status = result.getVol_low();
                break;

            case 4:
                status = result.getGps_status();
                break;

            case 5:
                // Item 5 reflects the user's push setting rather than a result field: push 1 is
                // fine, push 0 is a problem, and a missing value leaves status null, which counts
                // as fine.
                Integer push = UserMemoryCache.getInstance().getUser().getPush();
                if (push != null && push == 1) {
                    status = 0;
                } else if (push != null && push == 0) {
                    status = 1;
                }
                break;

            case 6:
                // With alarms off, items 6 to 8 are forced to status 0 and so report no problem;
                // item 8 also needs move alarms on.
                if (alarmEnabled) {
                    status = result.getAlm_battery();
                } else {
                    status = 0;
                }
                break;

            case 7:
                if (alarmEnabled) {
                    status = result.getAlm_forget();
                } else {
                    status = 0;
                }
                break;

            case 8:
                if (alarmEnabled && abmoveEnabled) {
                    status = result.getAlm_abmove();
                } else {
                    status = 0;
                }
                break;

            case 9:
                status = result.getSafe_zone();
                break;

            default:
                break;
        }
        // Items 3 and 4 also pick the title and content that updateItemView will show, so levels 1
        // and 2 get different texts. Item 4 at level 1 uses its own title with the shared content.
        if (index == 3) {
            if (status == 1) {
                batteryTitle = getResources().getString(R.string.vehicle_check_battery_title_abnormal1);
                batteryContent = getResources().getString(R.string.vehicle_check_battery_content1);
                return flag;
            }
            if (status == 2) {
                batteryTitle = getResources().getString(R.string.vehicle_check_battery_title_abnormal2);
                batteryContent = getResources().getString(R.string.vehicle_check_battery_content2);
                return flag;
            }
        }
        if (index == 4) {
            if (status == 1) {
                offlineTitle = getResources().getString(R.string.vehicle_check_offline_title1);
                offlineContent = itemContents[4];
                return flag;
            }
            if (status == 2) {
                offlineTitle = abnormalTitles[4];
                offlineContent = itemContents[4];
                return flag;
            }
        }
        Log.i("TZLS", "isNormal: " + status);

        // Any status other than 1 reaches this point as no problem, for example 0, null, or 2 on
        // an item other than 3 and 4.
        if (status == null || status != 1) {
            flag = true;
        }
        return flag;
    }

	/*-----------------------检测结果显示----------------------------------------------------------------*/

    /**
     * 根据检测结果更新item视图
     */
    private void updateItemView(int index, View itemView) {

        // The check_details tag must already hold a Boolean; addCheckItem and refreshItem set it
        // before calling this.
        boolean isNormal = (boolean) itemView.getTag(R.id.check_details);
        TextView titleTextView = (TextView) itemView.findViewById(R.id.tv_check_title);
        View scoreContainer = itemView.findViewById(R.id.ll_score);
        TextView stateTextView = (TextView) itemView.findViewById(R.id.tv_error_state);
        TextView scoreTextView = (TextView) itemView.findViewById(R.id.tv_score);
        TextView contentTextView = (TextView) itemView.findViewById(R.id.check_details);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_check_item_img);
        TextView repairTextView = (TextView) itemView.findViewById(R.id.tv_repair);
        GifView gifView = (GifView) itemView.findViewById(R.id.gifview);
        gifView.setVisibility(View.GONE);
        // The count is the container's current child count, so during the run it equals the number
        // of items shown so far, including the one just added.
        checkedCountText.setText("已检测" + itemContainer.getChildCount() + "项");

        if (isNormal) {
            titleTextView.setText(normalTitles[index]);
            scoreContainer.setVisibility(View.GONE);
            contentTextView.setVisibility(View.GONE);
            // 正常时设置正常图标
            imageView.setImageResource(R.drawable.safe_check_item_ok_image);
            imageView.setVisibility(View.VISIBLE);
        } else {
            //下面的情况出现时变成60分
            if (!scoreCapApplied && (index == 0 || index == 1 || index == 2 || index == 3 || index == 4)) {
                scoreCapApplied = true;
                score = 60;
            }

            score -= itemScores[index];
            titleTextView.setText(abnormalTitles[index]);
            contentTextView.setText(itemContents[index]);
            contentTextView.setVisibility(View.VISIBLE);

            problemCount++;
            problemCountText.setText(problemCount + "");
            // Hardware items 0 to 2 offer the repair page, while the battery and offline items
            // replace the generic texts with the ones chosen in isItemAbnormal.
            if (index == 0 || index == 1 || index == 2) {
                repairTextView.setVisibility(View.VISIBLE);
                repairTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到维修页面
                        if (checkFinished) {
                            // Clicks do nothing until the run has finished; flag 2 selects the
                            // maintenance page.
                            openWebPage(2);
                        }
                    }
                });
            } else if (index == 3) {
                imageView.setImageResource(R.drawable.safe_check_new_error_image);
                imageView.setVisibility(View.VISIBLE);
                titleTextView.setText(batteryTitle);
                contentTextView.setText(batteryContent);
            } else if (index == 4) {
                imageView.setImageResource(R.drawable.safe_check_new_error_image);
                imageView.setVisibility(View.VISIBLE);
                titleTextView.setText(offlineTitle);
                contentTextView.setText(offlineContent);
            } else if (index == 5 || index == 6 || index == 7 || index == 8) {
                scoreContainer.setVisibility(View.VISIBLE);
                stateTextView.setVisibility(View.VISIBLE);
                scoreTextView.setVisibility(View.VISIBLE);
                stateTextView.setText("开启");
                // These labels mirror the deductions in calcScore for push (10), battery (8),
                // forget (7) and move (8) alarms, so a change to one needs the other.
                if (index == 5) {
                    scoreTextView.setText("+10");
                } else if (index == 6) {
                    scoreTextView.setText("+8");
                } else if (index == 7) {
                    scoreTextView.setText("+7");
                } else if (index == 8) {
                    scoreTextView.setText("+8");
                }
                scoreContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the message settings only after the run, and the showItems extra
                        // passes alarmEnabled.
                        if (checkFinished) {
                            Intent intent = new Intent(SafeCheckNewActivity.this, SettingMessageActivity.class);
                            intent.putExtra("showItems", alarmEnabled);
                            startActivity(intent);
                        }
                    }
                });
            } else if (index == 9) {
                scoreContainer.setVisibility(View.VISIBLE);
                stateTextView.setVisibility(View.VISIBLE);
                scoreTextView.setVisibility(View.VISIBLE);
                stateTextView.setText("设置");
                // The safe zone label matches the 7 points calcScore deducts for it.
                scoreTextView.setText("+7");
                scoreContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (checkFinished) {
                            Intent intent = new Intent(SafeCheckNewActivity.this, SafeRegionListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

	/*-----------------------重新排列检测项---------------------------------------------------------------*/

    /**
     * 顺序显示item
     * 刷新顺序，先将不正常的显示出来，再将正常的显示出来
     *
     * @param delay 刷新顺序延时
     * @param split 大于1时正常的item也重新排列到后面
     */
    private void showItemsAsync(final long delay, final int split) {
        // The background step only sleeps and returns null, so the reordering in onPostExecute
        // runs on the UI thread after delay milliseconds.
        new AsyncTask<String, Object, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                showItems(integer);
            }

            protected void showItems(Integer res) {
                List<View> abnormalViews = new ArrayList<View>();
                // Normal views are collected only when split is above 1; otherwise they stay in
                // place and only abnormal views move.
                List<View> normalViews = split > 1 ? new ArrayList<View>() : null;
                extractItems(abnormalViews, normalViews);
                for (View abnormalView : abnormalViews) {
                    itemContainer.addView(abnormalView, 0);
                }

                if (normalViews != null) {
                    for (View normalView : normalViews) {
                        itemContainer.addView(normalView);
                    }
                }

                // Only the delayed call from message 5 scrolls back to the top; the refresh from
                // onSuccessResponse passes no delay.
                if (delay > 0) {
                    // 自动滑到顶部
                    ObjectAnimator animator = ObjectAnimator.ofInt(scrollView,
                            "scrollY", 	scrollView.getScrollY(), 0);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(500);
                    animator.start();
                }
            }
        }.execute("");

    }

	/*-----------------------将不正常的显示出来，再将正常的显示出来----------------------------------------------*/

    /**
     * 将不正常的取出来，
     *
     * @param abnormalItems 不正常的item
     * @param normalItems 正常的item，为null时正常的item留在原处
     */
    private void extractItems(List<View> abnormalItems, List<View> normalItems) {

        // Children are walked from last to first, so removing child i leaves the indices still to
        // visit unchanged.
        final int total = itemContainer.getChildCount();
        removedCount = 0;
        for (int i = total - 1; i >= 0; --i) {
            View item = itemContainer.getChildAt(i);
            try {
                // A child without a Boolean check_details tag fails the unboxing and is left where
                // it is.
                boolean result = (boolean) item.getTag(R.id.check_details);
                if (!result) {
                    itemContainer.removeView(item);
                    removedCount++;
                    // With no normal list, abnormal views are gathered bottom-up and inserted at
                    // the top one by one, which keeps their order. For example, children [9, 8, 5,
                    // 3, 0] with 5 and 0 abnormal give [5, 0, 9, 8, 3].
                    if (normalItems == null) {
                        abnormalItems.add(item);    //出现问题的项显示在前面
                    } else {
                        // With a normal list, both groups come out in ascending index order. The
                        // same children [9, 8, 5, 3, 0] give the abnormal list [0, 5] and the
                        // normal list [3, 8, 9], and showItems builds [0, 5, 3, 8, 9].
                        abnormalItems.add(0, item);
                    }
                    Log.i("TZL", "removeItems: " + i);
                } else if (normalItems != null) {
                    itemContainer.removeView(item);
                    normalItems.add(item);
                }
            } catch (NullPointerException e) {

            }

        }
        // The shown problem count becomes the number of abnormal views just moved, which replaces
        // the value written from problemCount.
        problemCountText.setText(removedCount + "");
    }

	/*-----------------------打开经销商/维修页面---------------------------------------------------------------*/

    private void openWebPage(int flag) {
        // Builds the page address from the user's uid and token, the udid and the device's last
        // position. Flag 2 chooses the maintenance page and any other flag the dealer page.
        final UserMemoryCache memoryCache = UserMemoryCache.getInstance();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("uid", memoryCache.getUid());
        hashMap.put("token", memoryCache.getToken());
        hashMap.put("udid", udid);


        String dealerUriTemplate = "https://h5.vendor.example/views/webview/branch/dealer.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";
        String maintainUriTemplate = "https://h5.vendor.example/views/webview/branch/maintain.html?uid={uid}&token={token}&lat={lat}&lng={lng}&udid={udid}";

        String uriTemplate = dealerUriTemplate;
        if (flag == 2) {
            uriTemplate = maintainUriTemplate;
        }

        DeviceConfig config = memoryCache.getDevice(udid);
        if (config == null) {
            finish();
        }
        // The device's last known position supplies lat and lng. When it isn't valid, both
        // placeholders get empty strings so every template variable still has a value.
        CLatLng latLng = LocationHelper.getLastPosition(config);
        //设备经纬度
        if (MapUtils.isLocationValid(latLng)) {
            hashMap.put("lat", String.valueOf(latLng.getLatitude()));
            hashMap.put("lng", String.valueOf(latLng.getLongitude()));
        } else {
            hashMap.put("lat", "");
            hashMap.put("lng", "");
        }

        // Spring's UriTemplate fills each braced name from the map by key.
        String url = new UriTemplate(uriTemplate).expand(hashMap).toString();
        Logger.debug(TAG, "url = " + url);

        CommonWebViewParam webViewParam = new CommonWebViewParam();
        webViewParam.setShowHeader(true);
        // Flag 1 titles the page as the dealer locator and flag 2 as maintenance; any other flag
        // leaves the title unset and keeps the dealer address.
        if (flag == 1) {
            webViewParam.setTitle(getString(R.string.eb_dealer_locale));
        } else if (flag == 2) {
            webViewParam.setTitle(getString(R.string.eb_maintain_locale));
        }
        webViewParam.setUrl(url);
        webViewParam.setShowLoading(true);
        Intent intent = new Intent(SafeCheckNewActivity.this, CommonWebViewActivity.class);
        webViewParam.putToIntent(intent);
        startActivity(intent);
    }

    /*-----------------------获取要检测的项数---------------------------------------------------------------*/

    /**
     * 设置需要检测的item的数量
     *
     * @return 要检测的数量
     */
    private int calcTotalItems() {
        // Lowers itemTotal for each of items 0 to 9 that isItemApplicable rejects, then drops the
        // alarm items that won't run: 3 when alarms are off, or 1 when only move alarms are off.
        // For example, two items at status 99 with all alarms on give 10 - 2 = 8.
        for (int index = 0; index < 10; index++) {
            if (!isItemApplicable(index, checkResult)) {
                itemTotal--;
            }
        }
        if (!alarmEnabled) {
            return itemTotal - 3;
        } else if (!abmoveEnabled) {
            return itemTotal - 1;
        }

        return itemTotal;
    }

    /**
     * 刷新单个检测项
     *
     * @param index 检测项索引
     */
    private void refreshItem(int index) {
        // Every child is scanned.
        final int childCount = itemContainer.getChildCount();

        // 当开启了以下功能被关闭刷新时也要移除
        if ((index >= 6 && index <= 8 && !alarmEnabled) || (index == 8 && !abmoveEnabled)) {
            // Removes the first view tagged with this index and stops at once, so childCount is
            // never used again after the removal.
            for (int i = 0; i < childCount; ++i) {
                View itemView = itemContainer.getChildAt(i);
                int vehicle_item_index = (int) itemView.getTag(R.id.vehicle_item_index);
                if (vehicle_item_index == index) {
                    itemContainer.removeView(itemView);
                    break;
                }
            }
        } else {
            // 不需要检测的项跳过
            if (!isItemApplicable(index, checkResult)) {
                return;
            }

            // The new result is compared with the view's stored tag. An unchanged item returns
            // early, a changed one reuses its view, and an item with no view yet is inflated and
            // appended at the bottom.
            boolean result = isItemAbnormal(index, checkResult);
            View indexView = null;

            for (int i = 0; i < childCount; ++i) {
                View itemView = itemContainer.getChildAt(i);
                try {
                    int index_tag = (int) itemView.getTag(R.id.vehicle_item_index);
                    if (index_tag == index) {
                        try {
                            boolean boo = (boolean) itemView.getTag(R.id.check_details);
                            if (result == boo) {
                                return;
                            }
                            // 结果有变化时更新这个item
                            indexView = itemView;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            indexView = itemView;
                            Logger.error(TAG, "这个地方有错误错误信息：" + e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "这个地方有错误错误信息：" + e);
                }
            }

            // A newly appended view stays below the others until showItemsAsync moves the abnormal
            // ones to the top.
            if (indexView == null) {
                indexView = View.inflate(this, R.layout.check_new_item, null);
                // 设置索引
                indexView.setTag(R.id.vehicle_item_index, index);

                itemContainer.addView(indexView);
            }

            // The tag is set before updateItemView, which reads it. For an abnormal result,
            // updateItemView also lowers score and raises problemCount.
            indexView.setTag(R.id.check_details, result);
            TextView titleTextView = (TextView) indexView.findViewById(R.id.tv_check_title);
            TextView contentTextView = (TextView) indexView.findViewById(R.id.check_details);
            titleTextView.setText(result ? normalTitles[index] : abnormalTitles[index]);
            contentTextView.setText(result ? "" : itemContents[index]);
            updateItemView(index, indexView);
        }
    }

	/*-----------------------消息处理---------------------------------------------------------------*/

    Handler messageHandler = new Handler() {
        // The no-argument Handler constructor runs while the activity is constructed, so this
        // handler uses the main thread's looper. Every message, including those posted by the item
        // workers, is handled there in queue order.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Adds a placeholder item with the animated gif on top and reveals the score area
                // of the item it pushed down to second place.
                case 1: {
                    View checkNewItemView = LayoutInflater.from(SafeCheckNewActivity.this).inflate(R.layout.check_new_item, null);
                    GifView view = (GifView) checkNewItemView.findViewById(R.id.gifview);
                    view.setMovieResource(R.raw.gif_check_item);    //把gif加到里面
                    //添加到最前面
                    itemContainer.addView(checkNewItemView, 0);

                    if (itemContainer.getChildCount() > 1) {
                        View item = itemContainer.getChildAt(1);
                        View score = item.findViewById(R.id.ll_score);
                        View gifView = item.findViewById(R.id.gifview);
                        score.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.GONE);
                    }
                    Log.i("TZL", "handleMessage: "+itemContainer.getChildCount());
                    break;
                }

                case 2: {
                    // Reads child 0 without a check, so at least one item must be in the list.
                    View item = itemContainer.getChildAt(0);
                    View score = item.findViewById(R.id.ll_score);
                    View gifView = item.findViewById(R.id.gifview);
                    score.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);
                    Log.i("dfdvfdfvfd", "handleMessage: nono");
                    break;
                }

                case 3:
                    // arg1 is the next item index: index + 1 normally, or 9 after an alarm skip.
                    addCheckItem(msg.arg1);
                    break;
                case 4:

                    // Relies on currentItemView still being the view inflated for arg1, which
                    // holds because message 4 is queued before the matching message 3.
                    updateItemView(msg.arg1, currentItemView);
                    break;
                case 5:
                    // The reorder happens 500 ms later with split 2, putting abnormal items first
                    // and then normal ones, both in ascending index order, and scrolls to the top.
                    // checkFinished and the score text take effect at once.
                    showItemsAsync(500, 2);
                    checkFinished = true;
                    progressText.setText(score + "分");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断两次返回的报警的对象是否相等
     *
     * @param oldResult 上次返回的对象
     * @param newResult 本次返回的对象
     * @return 报警的各项是否有变化
     */
    private boolean isSameResult(SafeCheckObject oldResult, SafeCheckObject newResult) {
        // Results count as the same only when the fault arrays match element by element (or are
        // both null) and the GPS, insurance, alarm and safe-zone values match. Controller, switch,
        // hall and vol_low are not compared here.
        boolean isSame = false;

        boolean isDA = userManager.isDeviceAdministrator(udid);
        boolean hasRight = userManager.hasAbmoveSetRight(udid);

        // Two null results count as the same, and exactly one null counts as different.
        if (oldResult == null && newResult == null) {
            isSame = true;
        } else if (oldResult == null && newResult != null) {
            isSame = false;
        } else if (oldResult != null && newResult == null) {
            isSame = false;
        } else {
            String[] oldFault = oldResult.getFault();
            String[] newFault = newResult.getFault();

            // The lengths are checked before the loop, so newFault[i] stays in range; two null
            // arrays skip the loop and count as equal.
            if (oldFault == null && newFault != null) {
                isSame = false;
            } else if (oldFault != null && newFault == null) {
                isSame = false;
            } else if (oldFault != null && newFault != null && oldFault.length != newFault.length) {
                isSame = false;
            } else {
                // 两个都有异常并且异常个数一样，或两个都没有异常
                isSame = true;
                for (int i = 0; oldFault != null && i < oldFault.length; ++i) {
                    // The first branch catches a null on only one side, and the two equals calls
                    // then compare the strings in both directions.
                    if ((oldFault[i] != null && newFault[i] == null)
                            || (oldFault[i] == null && newFault[i] != null)) {
                        isSame = false;
                        break;
                    } else if (oldFault[i] != null && !oldFault[i].equals(newFault[i])) {
                        isSame = false;
                        break;
                    } else if (newFault[i] != null && !newFault[i].equals(oldFault[i])) {
                        isSame = false;
                        break;
                    }
                }

                if (isSame) {
                    // Each Integer pair is compared with intValue after the null checks, because
                    // == on two Integer objects compares references. The first difference returns
                    // false at once.
                    Integer oldGpsStatus = oldResult.getGps_status();
                    Integer newGpsStatus = newResult.getGps_status();
                    if ((oldGpsStatus == null && newGpsStatus != null)
                            || (oldGpsStatus != null && newGpsStatus == null)
                            || (oldGpsStatus != null && newGpsStatus != null && oldGpsStatus.intValue() != newGpsStatus.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldIns_theft = oldResult.getIns_theft();
                    Integer newIns_theft = newResult.getIns_theft();
                    if ((oldIns_theft == null && newIns_theft != null)
                            || (oldIns_theft != null && newIns_theft == null)
                            || (oldIns_theft != null && newIns_theft != null && oldIns_theft.intValue() != newIns_theft.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldIns_accident = oldResult.getIns_accident();
                    Integer newIns_accident = newResult.getIns_accident();
                    if ((oldIns_accident == null && newIns_accident != null)
                            || (oldIns_accident != null && newIns_accident == null)
                            || (oldIns_accident != null && newIns_accident != null && oldIns_accident.intValue() != newIns_accident.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldIns_liability = oldResult.getIns_liability();
                    Integer newIns_liability = newResult.getIns_liability();
                    if ((oldIns_liability == null && newIns_liability != null)
                            || (oldIns_liability != null && newIns_liability == null)
                            || (oldIns_liability != null && newIns_liability != null && oldIns_liability.intValue() != newIns_liability.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldAlm_battery = oldResult.getAlm_battery();
                    Integer newAlm_battery = newResult.getAlm_battery();
                    if ((oldAlm_battery == null && newAlm_battery != null)
                            || (oldAlm_battery != null && newAlm_battery == null)
                            || (oldAlm_battery != null && newAlm_battery != null && oldAlm_battery.intValue() != newAlm_battery.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldAlm_forget = oldResult.getAlm_forget();
                    Integer newAlm_forget = newResult.getAlm_forget();
                    if ((oldAlm_forget == null && newAlm_forget != null)
                            || (oldAlm_forget != null && newAlm_forget == null)
                            || (oldAlm_forget != null && newAlm_forget != null && oldAlm_forget.intValue() != newAlm_forget.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldAlm_abmove = oldResult.getAlm_abmove();
                    Integer newAlm_abmove = newResult.getAlm_abmove();
                    if ((oldAlm_abmove == null && newAlm_abmove != null)
                            || (oldAlm_abmove != null && newAlm_abmove == null)
                            || (oldAlm_abmove != null && newAlm_abmove != null && oldAlm_abmove.intValue() != newAlm_abmove.intValue())) {
                        isSame = false;
                        return isSame;
                    }

                    Integer oldsz = oldResult.getSafe_zone();
                    Integer newsz = newResult.getSafe_zone();
                    if ((oldsz == null && newsz != null) || (oldsz != null && newsz == null)
                            || (oldsz != null && newsz != null && oldsz.intValue() != newsz.intValue())) {
                        isSame = false;
                        return isSame;
                    }
                }
            }
        }

        return isSame;
    }

    /**
     * 根据检测结果计算分数
     *
     * @param result 检测结果
     * @return 分数
     */
    private int calcScore(final SafeCheckObject result) {
        // This local score hides the field, and the caller assigns the result. A controller fault
        // gives 100 - 44 = 56, and an extra switch fault makes it 56 - 4 = 52.
        int score = 100;

        boolean flag = false;
        if (result == null) {
            return score;
        }

        if (isFlagOn(result.getController_status())) {
            score = 100 - 44;
            flag = true;
        }
        // The first hardware fault among switch, hall, battery level and GPS sets the base to 60
        // before its own 4-point deduction, and later ones deduct only 4. For example, hall and
        // GPS faults give 60 - 4 - 4 = 52.
        if (isFlagOn(result.getSwitch_status())) {
            if (!flag) {
                flag = true;
                score = 60;
            }
            score -= 4;
        }
        if (isFlagOn(result.getHall_status())) {
            if (!flag) {
                flag = true;
                score = 60;
            }
            score -= 4;
        }

        // Battery level and GPS also count at status 2, as in isItemAbnormal.
        if (isFlagOn(result.getVol_low()) || result.getVol_low() == 2) {
            if (!flag) {
                flag = true;
                score = 60;
            }
            score -= 4;
        }

        if (isFlagOn(result.getGps_status()) || result.getGps_status() == 2) {
            // GPS keeps the base at 60 when no fault came before it, without setting flag; nothing
            // after it reads flag.
            score = flag ? score : 60;
            score -= 4;
        }

        Integer push = UserMemoryCache.getInstance().getUser().getPush();
        //当push推送为0的时候，扣10分
        if (push != null && push == 0) {
            // This matches the problem state of item 5 in isItemAbnormal and its +10 label.
            score -= 10;
        }
        //当notifications开启的时候
        if (alarmEnabled) {
            // The alarm deductions use the same alarmEnabled and abmoveEnabled gates as
            // isItemAbnormal, so the score agrees with the item states.
            if (isFlagOn(result.getAlm_battery())) {
                score -= 8;
            }
            if (isFlagOn(result.getAlm_forget())) {
                score -= 7;
            }
            if (abmoveEnabled) {
                if (isFlagOn(result.getAlm_abmove())) {
                    score -= 8;
                }
            }
        }

        // The safe zone counts whatever the alarm flags are. Without a hardware fault the lowest
        // score is 100 - 10 - 8 - 7 - 8 - 7 = 60.
        if (isFlagOn(result.getSafe_zone())) {
            score -= 7;
        }


        return score;
    }

    /**
     * Only a status of exactly 1 counts as on, so 0, 2, 99, 100 and null are all off.
     */
    private boolean isFlagOn(final Integer status) {
        return status != null && status == 1;
    }

}
