/*
 * Runs a check of the vehicle whose id comes in the "udid" intent extra: it loads the check items
 * into a grid, shows the last stored result, and on a button press starts a new check whose result
 * is polled on a timer while the items are animated one after another. After startCheck succeeds,
 * a Timer posts msgPoll every 5 s and msgAdvance starts the first item. advanceAnimation spins the
 * current item's circle and starts two self-reposting loops: msgProgress scrolls the sub-item list
 * and msgScan counts up the percent text. Each spin's end shows that item's state and posts
 * msgAdvance, until the last item calls finishCheck. checkIndex, checkCompleted, pendingResult,
 * checkResult, resetPending and checkPollCount are shared across these steps, and the Timer thread
 * only posts messages to the handler.
 */
package com.fentarex.niu.ui.ebicycle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentarex.niu.R;
import com.fentarex.niu.common.http.MyUIL;
import com.fentarex.niu.common.http.MyVolley;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.EbicycleResultData;
import com.fentarex.niu.entity.EbicycleResultObject;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckData;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckDataResponse;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckItem;
import com.fentarex.niu.entity.ebicycle.EbicycleCheckSubItem;
import com.fentarex.niu.entity.ebicycle.EbicycleImgObject;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.EbicycleDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.PhoneInfoUtils;
import com.fentarex.niu.util.StringUtils;
import com.fentarex.niu.util.UIHelper;
import com.fentarex.niu.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检测中页面
 */
public class EbicycleCheckingActivity extends CommonActivity {
    private static final String logTag = EbicycleCheckingActivity.class.getSimpleName();
    private CheckItemAdapter checkItemAdapter;
    /**
     * checkResult is the result on screen, which a cancel restores; pendingResult holds a polled
     * result until the item animations show it and finishCheck moves it into checkResult.
     */
    private EbicycleResultData checkResult, pendingResult;
    private NoScrollGridView gridView;
    private ListView subCheckItemListView;
    private CheckSubItemAdapter subItemAdapter;
    /**
     * Time of the last accepted button press, used for the 800 ms debounce in the click listener.
     */
    private long lastClickTime;
    private String udid;
    /**
     * True once a result is in, either from history or from a poll. It sets the spin length, makes
     * later poll results be ignored, and decides whether finishCheck shows the abnormal-execution
     * toast.
     */
    private boolean checkCompleted;
    private Handler handler;
    /**
     * subItemHeight is measured once in initViews and is the distance of one scroll step.
     * checkPollCount is the number of polls sent in the current check and is reset on each button
     * press.
     */
    private int subItemHeight, checkPollCount;
    /**
     * A new Timer is made for each started check; stopTimer cancels it.
     */
    private Timer timer;
    /**
     * Set in onDestroy so that a late image callback does not touch the views.
     */
    private boolean destroyed;

    /**
     * 40 s, in milliseconds: the spin length of the first item while no result is in, and the
     * budget from which pollResult derives its poll limit.
     */
    private final float checkTimeout = 40 * 1000F;
    /**
     * Codes read by the handler's switch: msgAdvance moves to the next item, msgPoll asks for the
     * result, msgProgress scrolls the sub-item list, and msgScan counts up the percent text.
     */
    private final int msgAdvance = 0, msgPoll = 1, msgProgress = 2, msgScan = 3;
    /**
     * Also the number of blank rows added below the sub-items in loadSubItems, and the base of the
     * stop rule in scrollScanStatus.
     */
    private final int scanStep = 5;//滚动条显示5个
    // 全部检测完成之后，二次检测中，滚动条是否要全部重置，从第一个开始滚动？
    // false: 从当前滚动到的检测项开始滚动
    // true：全部项目从零开始滚动。
    private boolean resetPending = true;
    /**
     * advanceAnimation increments it before each item, and the button sets it back to -1 before a
     * new check.
     */
    private int[] checkIndex = new int[]{-1};//当前检测项下标，-1表示未开始

    public EbicycleCheckingActivity() {
        super(logTag, R.string.ebicycle_detection_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadCheckItems, because it reads udid and creates the views
        // and the handler that the request callbacks use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebicycle_checking_activity);
        initViews();
        loadCheckItems();
    }

    private void loadCheckItems() {
        new EbicycleDataRequest(this, EbicycleCheckingActivity.class).getCheckItems(udid, new DataRequestListener<EbicycleCheckDataResponse>() {
            @Override
            public void onSuccessResponse(EbicycleCheckDataResponse t, int requestCode) {
                EbicycleCheckData checkData = t.getData();
                // With no data the grid stays empty and checkItemAdapter stays null, so the button
                // does nothing.
                if (checkData == null || checkData.getItems() == null) {
                    return;
                }
                List<EbicycleCheckItem> checkItems = checkData.getItems();
                if (checkItems != null && checkItems.size() > 0) {
                    //去掉key为102的检测项
                    for (EbicycleCheckItem item : checkItems) {
                        // Only the first item with key 102 is removed. The break ends the for-each
                        // right after the removal, so the iterator is never advanced over the
                        // changed list, which would throw ConcurrentModificationException.
                        if (item.getKey() != null && item.getKey() == 102) {
                            checkItems.remove(item);
                            break;
                        }
                    }

                    checkItemAdapter = new CheckItemAdapter(checkItems);
                    // At most 4 columns: 6 items give 4 columns in two rows, and 3 items give 3
                    // columns.
                    gridView.setNumColumns(checkItems.size() > 4 ? 4 : checkItems.size());
                    gridView.setAdapter(checkItemAdapter);
                    // The stored result is requested only after the adapter exists, because
                    // showResult reads checkItemAdapter.
                    loadCheckResult();
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                return false;
            }
        });
    }

    private void loadCheckResult() {
        new EbicycleDataRequest(this, EbicycleCheckingActivity.class).getCheckResult(udid, "0", true, new DataRequestListener<EbicycleResultObject>() {
            @Override
            public void onSuccessResponse(EbicycleResultObject t, int requestCode) {
                EbicycleResultData resultData = t.getData();
                //已经做过检测，获取最近一次检测结果
                if (resultData != null && !StringUtils.isBlank(resultData.getCheckTime())) {
                    checkCompleted = true;
                    checkResult = resultData;
                    showResult(checkResult, 100);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                return false;
            }
        });
    }

    //重新检测
    private void startCheck() {
        // On success, polling and the item animation start together: the first poll comes 5 s
        // later, and msgAdvance starts the first item at once.
        new EbicycleDataRequest(this, EbicycleCheckingActivity.class).startCheck(udid, new DataRequestListener<BaseResponse>() {
            @Override
            public void onSuccessResponse(BaseResponse t, int requestCode) {
                // The TimerTask runs on the Timer's own thread and only posts msgPoll, so
                // pollResult itself runs on the handler's thread.
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(msgPoll);
                    }
                };
                timer.schedule(task, 5000, 5000);
                handler.sendEmptyMessage(msgAdvance);
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                // When the start request fails, the label goes back to the start text, so the next
                // press starts a check again instead of taking the cancel branch. No animation has
                // begun at this point.
                TextView tvButton = (TextView) findViewById(R.id.cancel_btn);
                tvButton.setText(R.string.ebicycle_state_detection_btnText);
                return false;
            }
        });
    }

    /**
     * Inflates one view per check item up front and keeps it by position. getView ignores
     * convertView and returns the cached view, so getChild(i) always reaches the view shown for
     * item i, and the handler can update its holder directly.
     */
    private class CheckItemAdapter extends BaseAdapter {
        HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
        List<EbicycleCheckItem> items;

        public CheckItemAdapter(List<EbicycleCheckItem> items) {
            this.items = items;
            int index = 0;
            for (EbicycleCheckItem item : items) {
                ViewHolder holder = new ViewHolder();
                View view = View.inflate(EbicycleCheckingActivity.this, R.layout.ebicycle_check_item, null);
                holder.checkingCircle = view.findViewById(R.id.checking_circle);
                holder.circleBg = view.findViewById(R.id.circle_bg);
                holder.percentText = (TextView) view.findViewById(R.id.check_percent);
                holder.nameText = (TextView) view.findViewById(R.id.item_name);
                holder.statusText = (TextView) view.findViewById(R.id.check_status);
                holder.nameText.setText(item.getName());
                view.setTag(holder);
                // The cache key is the list position, so getChild(i) matches items.get(i) and
                // getCheckItemKey(i).
                viewCache.put(index, view);
                index++;
            }
        }

        public List<EbicycleCheckItem> getCheckItem() {
            return items;
        }

        /**
         * May return null; updateItemState then shows the item as unknown.
         */
        public Integer getCheckItemKey(int position) {
            return items.get(position).getKey();
        }

        public List<EbicycleCheckSubItem> getCheckItemAtIndex(int position) {
            return items.get(position).getSubItems();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getChild(int position) {
            return viewCache.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Since views are never recycled, text and backgrounds set through the holders remain
            // after the grid redraws.
            return viewCache.get(position);
        }

        private class ViewHolder {
            View checkingCircle, circleBg;
            TextView percentText, nameText, statusText;
        }

    }

    private void createHandler() {
        // Handler() binds to the looper of the thread that calls createHandler, which is the UI
        // thread from onCreate, so all messages, including those from the Timer, are handled
        // there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgAdvance:
                        // 动画继续
                        advanceAnimation();
                        break;
                    case msgPoll:
                        // 轮询结果
                        checkPollCount = pollResult();
                        break;
                    case msgProgress:
                        //滚动条滚动
                        scrollScanStatus(msg.arg1);//arg1为每个检测子项的滚动间隔
                        break;
                    case msgScan:
                        //进度条
                        CheckItemAdapter.ViewHolder holder = (CheckItemAdapter.ViewHolder) checkItemAdapter.getChild(msg.arg2).getTag();
                        String percent = holder.percentText.getText().toString();
                        try {
                            // The trailing '%' is dropped before parsing, so "35%" becomes 35.
                            // Text not in that form throws NumberFormatException, which is caught,
                            // and the loop still reposts.
                            percent = percent.substring(0, percent.length() - 1);
                            int percentNum = Integer.parseInt(percent);
                            // A 780 ms delay only comes from the 40 s first spin and adds 2 per
                            // tick: 50 ticks reach 100 after about 39 s. The 125 ms delay adds 5
                            // per tick: 20 ticks reach 100 after 2.5 s, both within their spin.
                            percentNum += msg.arg1 == 780 ? 2 : 5;
                            // The value is capped at 100 because the loop keeps firing after that
                            // point.
                            percentNum = percentNum > 100 ? 100 : percentNum;
                            holder.percentText.setText(percentNum + "%");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Message newMessage = obtainMessage();
                        newMessage.what = msgScan;
                        newMessage.arg1 = msg.arg1;
                        newMessage.arg2 = msg.arg2;
                        sendMessageDelayed(newMessage, newMessage.arg1);
                        break;
                }
            }
        };
    }

    private int pollResult() {
        // checkTimeout/5000 = 8, so at most 9 polls (counts 0 to 8) go out, one every 5 s. After
        // that the timer is stopped and the check times out.
        if (checkPollCount <= (int) (checkTimeout / 5000)) {
            //获取检测结果
            new EbicycleDataRequest(this, EbicycleCheckingActivity.class).getCheckResult(udid, "1", false, new DataRequestListener<EbicycleResultObject>() {
                @Override
                public void onSuccessResponse(EbicycleResultObject t, int requestCode) {
                    EbicycleResultData resultData = t.getData();
                    //拿到结果
                    if (!checkCompleted && resultData != null && !StringUtils.isBlank(resultData.getCheckTime()) && resultData.getRt() != null && resultData.getRt() == 1) {
                        checkCompleted = true;
                        stopTimer();
                        // The queued scan, scroll and advance messages of the first, long spin are
                        // dropped before msgAdvance restarts the items at 3 s each.
                        removeMessages();
                        /** 请求的数据，先保存。若没有第一个动画结束，不显示数据*/
                        pendingResult = resultData;
                        handler.sendEmptyMessage(msgAdvance);
                    }
                }

                @Override
                public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                    // A failed poll ends polling for this check, as a timeout does: the items go
                    // on, and finishCheck then reports the abnormal tip because checkCompleted
                    // stayed false.
                    stopTimer();
                    if (!checkCompleted) {
                        handler.sendEmptyMessage(msgAdvance);
                    }
                    return false;
                }
            });
            // The count rises when a request is sent, not when its response arrives.
            checkPollCount++;
        } else {
            //超时！
            stopTimer();
            // After a timeout, checkCompleted stays false, so the items go on with no data, and
            // finishCheck then shows the abnormal tip.
            handler.sendEmptyMessage(msgAdvance);
        }
        return checkPollCount;
    }

    private void advanceAnimation() {
        int checkItemCount = checkItemAdapter.getCount();
        // At the last item this does nothing; the end of that item's spin calls finishCheck
        // instead.
        if (checkIndex[0] < checkItemCount - 1) {//还未到最后一个检测项
            checkIndex[0]++;
            // 如果检测完成，且重置标志为真，说明检测项目需重新开始。
            if (checkCompleted && resetPending) {
                // The increment is undone so that the item in progress restarts. For example, if
                // the result comes while item 0 spins, the index goes 0 to 1 to 0, and every item
                // from 0 is reset. The clamp handles an index that would drop below 0.
                checkIndex[0]--;
                checkIndex[0] = checkIndex[0] < 0 ? 0 : checkIndex[0];
                // 重置之前的所有状态。
                for (int i = checkIndex[0]; i < checkItemCount; i++) {
                    CheckItemAdapter.ViewHolder holder = (CheckItemAdapter.ViewHolder) checkItemAdapter.getChild(i).getTag();
                    holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_unchecked_chart));
                    holder.statusText.setText(getString(R.string.ebicycle_wait));
                    // Clearing the listener before clearAnimation keeps the cancelled spin's
                    // onAnimationEnd from updating the item or posting another advance.
                    Animation blinkAnim = holder.checkingCircle.getAnimation();
                    if (blinkAnim != null) {
                        // 如果有任何动画正在执行，停止并取消动画Listener。
                        blinkAnim.setAnimationListener(null);
                        holder.checkingCircle.clearAnimation();
                    }
                    holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
                }
                // The reset happens only once per started check; the button sets the flag again.
                resetPending = false;
            }

            final CheckItemAdapter.ViewHolder holder = (CheckItemAdapter.ViewHolder) checkItemAdapter.getChild(checkIndex[0]).getTag();
            float animTime;
            // Once a result is in, every item spins for 3 s. Before that, item 0 spins for the
            // full 40 s while the polls run, and any later item spins for 3 s.
            if (checkCompleted) {
                animTime = 3000;
            } else {
                animTime = checkIndex[0] == 0 ? checkTimeout : 3000;
            }
            // The angle is 360 per second of duration, so the circle turns once per second at a
            // steady rate: 3 s gives 1080 degrees and 40 s gives 14400 degrees.
            RotateAnimation anim = new RotateAnimation(0F, 360F * (animTime / 1000), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration((long) animTime);
            anim.setInterpolator(new LinearInterpolator());//不停顿的动画
            anim.setRepeatCount(0);//0不重复

            // The index is copied because checkIndex[0] moves on before this listener fires.
            final int curIndex = checkIndex[0];
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The spin runs on the screen's clock and the polls on real time, so the end of
                    // the first item's spin is no timeout: while no result is in, the polls decide
                    // (a result, or their end, sends msgAdvance).
                    if (curIndex == 0 && !checkCompleted) {
                        return;
                    }
                    // 当前动画结束，显示该项结果
                    updateItemState(holder, pendingResult, curIndex, 100);

                    if (curIndex >= checkItemCount - 1) {//检测完毕并且到最后一个位置了
                        finishCheck();
                    } else {//当前检测项不是最后一个项目
                        handler.sendEmptyMessage(msgAdvance);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_unchecked_chart));
            holder.statusText.setText(getString(R.string.ebicycle__scan_two));
            holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
            holder.checkingCircle.setVisibility(View.VISIBLE);
            holder.checkingCircle.startAnimation(anim);

            // Stops the previous item's scroll loop before a new one starts.
            handler.removeMessages(msgProgress);
            Message message = handler.obtainMessage();
            message.what = msgProgress;
            int detectCount = 0;
            if (checkCompleted && resetPending) {
                detectCount = Math.max(subItemAdapter.getRealCount() - subItemAdapter.getLoopCount(), 0);
            } else {
                // Fills the scroll list with this item's sub-items; their count sets the scroll
                // interval below.
                loadSubItems(checkIndex[0]);
                detectCount = subItemAdapter.getRealCount();
            }

            // An item with no sub-items gets no scroll loop.
            if (detectCount > 0) {
                // 每个子项的滚动间隔
                message.arg1 = (int) ((animTime - (int) Math.min(animTime / (detectCount * 2 + 1), scanStep * 100)) / detectCount);
                handler.sendMessage(message);
            }

            handler.removeMessages(msgScan);
            Message msg = Message.obtain();
            msg.what = msgScan;
            // 780 ms only for the 40 s first spin, otherwise 125 ms; the msgScan handler reads
            // this value back to pick its step.
            msg.arg1 = animTime == checkTimeout ? 780 : 125;
            msg.arg2 = curIndex;
            handler.sendMessageDelayed(msg, msg.arg1);
        }
    }

    /**
     * Picks the item's state from the result map by the item's own key. If any of its sub-items
     * has value 0, the code becomes 14. Code 11 shows normal, 12 to 14 show abnormal, and null or
     * any other code shows unknown. It then stops the spin, hides the circle and sets the percent
     * text.
     */
    private void updateItemState(CheckItemAdapter.ViewHolder holder, EbicycleResultData resultData, int index, int percent) {
        Integer checkItemKey = checkItemAdapter.getCheckItemKey(index);
        if (resultData != null && checkItemKey != null && resultData.getItems() != null) {
            Integer rt = resultData.getItems().get(checkItemKey);

            Map<Integer, Integer> pinfo = resultData.getItems();
            List<EbicycleCheckSubItem> subItems = checkItemAdapter.getCheckItemAtIndex(index);
            for (EbicycleCheckSubItem subItem : subItems != null ? subItems : new ArrayList<EbicycleCheckSubItem>()) {
                // For example, an item whose own value is 11 but one of whose sub-items maps to 0
                // is shown as abnormal.
                if (pinfo.get(subItem.getKey()) != null && pinfo.get(subItem.getKey()) == 0) {
                    rt = 14;
                    break;
                }
            }

            if(rt == null){
                holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
                holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_state_unknown));
                holder.statusText.setText(getString(R.string.ebicycle_unknown));
            } else {
                switch (rt) {
                    case 11:
                        //正常
                        holder.circleBg.setBackgroundResource(R.drawable.ebicycle_circle_bg_normal);
                        holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_state_health));
                        holder.statusText.setText(R.string.ebicycle_normal);
                        break;
                    case 14:
                    case 13:
                    case 12:
                        holder.circleBg.setBackgroundResource(R.drawable.ebicycle_circle_bg_abnormal);
                        holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_state_text_abnormal));
                        holder.statusText.setText(R.string.ebicycle_abnormal);
                        break;
                    default:
                        holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
                        holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_state_unknown));
                        holder.statusText.setText(getString(R.string.ebicycle_unknown));
                        break;
                }
            }
        } else {
            holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
            holder.statusText.setTextColor(getResources().getColor(R.color.ebicycle_state_unknown));
            holder.statusText.setText(getString(R.string.ebicycle_unknown));
        }
        Animation blinkAnim = holder.checkingCircle.getAnimation();
        if (blinkAnim != null) {
            // 如果有任何动画正在执行，停止它们动画。
            blinkAnim.setAnimationListener(null);
            holder.checkingCircle.clearAnimation();
        }
        // INVISIBLE keeps the circle's space in the layout, so the item keeps its size.
        holder.checkingCircle.setVisibility(View.INVISIBLE);
        holder.percentText.setText(percent + "%");
        // The views are cached, so the redraw shows the new holder state.
        checkItemAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the sub-item list one step per call and reposts itself every interval while enough
     * rows remain below the selection. It changes row statuses through setScanning and setScaned,
     * depending on which of the three scan texts each row has.
     */
    private void scrollScanStatus(int interval) {
        int count = subItemAdapter.getCount();
        int selectedIndex = subItemAdapter.getSelectedPosition();
        int normalSpace = count - selectedIndex;
        //判断多余的空间（还剩几个检测项：7个:5个空+2个）
        if (count > scanStep && normalSpace >= scanStep + 2) {
            String scanStatus;
            String scanThree = getString(R.string.ebicycle__scan_three);
            String scanTwo = getString(R.string.ebicycle__scan_two);
            String scanOne = getString(R.string.ebicycle__scan_one);
            // At selection 0 the first rows step through their texts without scrolling until rows
            // 0 and 1 both show scan_one; then the list scrolls. Any other selection scrolls on
            // every call.
            switch (selectedIndex) {
                case 0:
                    scanStatus = subItemAdapter.getScanStatus(selectedIndex);
                    if (scanThree.equals(scanStatus)) {
                        subItemAdapter.setScanning(selectedIndex);
                        subItemAdapter.notifyDataSetChanged();
                    } else if (scanTwo.equals(scanStatus)) {
                        subItemAdapter.setScaned(selectedIndex);
                        if (scanThree.equals(subItemAdapter.getScanStatus(selectedIndex + 1))) {
                            subItemAdapter.setScanning(selectedIndex + 1);
                        }
                        subItemAdapter.notifyDataSetChanged();
                    } else if (scanOne.equals(scanStatus)) {
                        if (scanTwo.equals(subItemAdapter.getScanStatus(selectedIndex + 1))) {
                            subItemAdapter.setScaned(selectedIndex + 1);
                            if (scanThree.equals(subItemAdapter.getScanStatus(selectedIndex + 2))) {
                                subItemAdapter.setScanning(selectedIndex + 2);
                            }
                            subItemAdapter.notifyDataSetChanged();
                        } else if (scanOne.equals(subItemAdapter.getScanStatus(selectedIndex + 1))) {
                            //选中项移动一个位置
                            selectedIndex = selectedIndex + 1;
                            if (scanTwo.equals(subItemAdapter.getScanStatus(selectedIndex + 1))) {
                                subItemAdapter.setScaned(selectedIndex + 1);
                            }
                            if (scanThree.equals(subItemAdapter.getScanStatus(selectedIndex + 2))) {
                                subItemAdapter.setScanning(selectedIndex + 2);
                            }
                            subItemAdapter.notifyDataSetChanged();//填充数据
                            // The scroll takes half the interval, but at most 1000 ms once the
                            // interval exceeds 2000 ms: 666 gives 333 ms, and 9875 gives 1000 ms.
                            subCheckItemListView.smoothScrollBy(subItemHeight, interval > 2000 ? 1000 : interval / 2);
                            subItemAdapter.setSelectedPosition(selectedIndex);
                        }
                    }
                    break;
                default:
                    //选中项移动一个位置
                    selectedIndex = selectedIndex + 1;
                    // Blank padding rows have empty status text, so this check leaves them blank.
                    if (subItemAdapter.getScanStatus(selectedIndex + 1).length() > 0) {
                        subItemAdapter.setScaned(selectedIndex + 1);
                    }
                    if (subItemAdapter.getScanStatus(selectedIndex + 2).length() > 0) {
                        subItemAdapter.setScanning(selectedIndex + 2);
                    }
                    subItemAdapter.notifyDataSetChanged();//填充数据
                    subCheckItemListView.smoothScrollBy(subItemHeight, interval > 2000 ? 1000 : interval / 2);
                    subItemAdapter.setSelectedPosition(selectedIndex);
                    break;
            }
            // Counts the steps taken on this list.
            subItemAdapter.setLoopCount(subItemAdapter.getLoopCount() + 1);

            Message message = handler.obtainMessage();
            message.what = msgProgress;
            message.arg1 = interval;
            handler.sendMessageDelayed(message, interval);
        }
    }

    /**
     * Builds name and status pairs: each sub-item row starts with the scan_three text, followed by
     * scanStep blank rows so that the last real rows can scroll to the top. For example, 3
     * sub-items give 8 rows, of which rows 3 to 7 are blank.
     */
    private void loadSubItems(int position) {
        EbicycleCheckItem item = (EbicycleCheckItem) checkItemAdapter.getItem(position);
        String[][] data = null;
        List<EbicycleCheckSubItem> subItems = item.getSubItems();
        String scanThree = getString(R.string.ebicycle__scan_three);
        if (subItems != null && !subItems.isEmpty()) {
            data = new String[subItems.size() + scanStep][2];
            int size = subItems.size();
            for (int i = 0; i < size; i++) {
                EbicycleCheckSubItem subItem = subItems.get(i);
                data[i][0] = subItem.getName();
                data[i][1] = scanThree;
            }
        } else {
            data = new String[scanStep][2];
        }

        //填充空数据，因为要从上至下滚动，所以要在检测子项列表下面添加空项，使得ListView滚动到对应位置上。
        for (int i = 0; i < scanStep; i++) {
            // Filling from the end makes exactly the last scanStep rows blank, whatever the
            // sub-item count.
            data[data.length - 1 - i][0] = "";
            data[data.length - 1 - i][1] = "";
        }

        subItemAdapter.setData(data);
        subItemAdapter.notifyDataSetChanged();//填充数据
        // Each item's list starts at its top.
        subCheckItemListView.setSelection(0);
    }

    /**
     * Renders a whole result: it clears the scan list, sets every grid item through
     * updateItemState, lists the abnormal sub-items grouped by item, and sets the overall state
     * and date. A null result shows every item as unknown and the no-result text.
     */
    private void showResult(EbicycleResultData resultData, int progress) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.check_item_abnormal);
        layout.removeAllViews();
        // A new adapter clears any rows left from the scan.
        subItemAdapter = new CheckSubItemAdapter(this, scanStep);
        subCheckItemListView.setSelection(0);
        subCheckItemListView.setAdapter(subItemAdapter);

        int checkItemCount = checkItemAdapter.getCount();
        if (checkItemCount > 0) {
            for (int i = 0; i < checkItemCount; i++) {
                CheckItemAdapter.ViewHolder holder = (CheckItemAdapter.ViewHolder) checkItemAdapter.getChild(i).getTag();
                updateItemState(holder, resultData, i, progress);
            }
            // LinkedHashMap keeps the items in grid order. Groups are keyed by item name, so two
            // items with the same name share one group.
            LinkedHashMap<String, ArrayList<String>> abnormalItem = new LinkedHashMap<String, ArrayList<String>>();
            if (resultData != null && resultData.getItems() != null) {
                Map<Integer, Integer> map = resultData.getItems();
                if (map != null && !map.isEmpty()) {
                    List<EbicycleCheckItem> items = checkItemAdapter.getCheckItem();
                    for (EbicycleCheckItem item : items) {
                        List<EbicycleCheckSubItem> subItems = item.getSubItems();
                        if (subItems == null) {
                            continue;
                        }
                        for (EbicycleCheckSubItem subItem : subItems) {
                            if (map.get(subItem.getKey()) != null && map.get(subItem.getKey()) == 0) {
                                ArrayList<String> list = abnormalItem.get(item.getName());
                                if (list == null) {
                                    list = new ArrayList<String>();
                                    abnormalItem.put(item.getName(), list);
                                }
                                list.add(subItem.getName());
                            }
                        }
                    }
                }

                // 有异常项则显示列表
                if (!abnormalItem.isEmpty()) {
                    //设置字体颜色
                    int textColor2 = getResources().getColor(R.color.ebicycle_state_text_abnormal);
                    int textColor3 = getResources().getColor(R.color.care_normal_text_color);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView textView;
                    for (Map.Entry<String, ArrayList<String>> entry : abnormalItem.entrySet()) {
                        textView = createTextView(15, textColor2, params);
                        textView.setText(entry.getKey());
                        layout.addView(textView);
                        ArrayList<String> subItemList = entry.getValue();
                        for (String subItem1 : subItemList) {
                            textView = createTextView(13, textColor3, params);
                            textView.setText(subItem1);
                            layout.addView(textView);
                        }
                    }
                }
            }

            // 所有项都正常则显示ebicycle_good
            boolean isNormal = false;
            // The state is normal only when every value in the map is 1 or 11. For example, {11,
            // 1} is normal, while {11, 13} or a null value is not.
            if (resultData != null && resultData.getItems() != null && !resultData.getItems().isEmpty()) {
                int count = 0;
                int totalCount = resultData.getItems().values().size();
                Collection<Integer> res = resultData.getItems().values();
                for (Integer i : res) {
                    if (i != null && (i == 1 || i == 11)) {
                        count++;
                    }
                }
                isNormal = count == totalCount;
            }

            TextView stateTV = (TextView) findViewById(R.id.ebicycle_state);
            TextView checkTimeTV = (TextView) findViewById(R.id.check_time);

            // An abnormal sub-item list wins, then all normal, then unknown. An item value of 12
            // with no sub-item at 0 therefore ends as unknown, not abnormal.
            if (!abnormalItem.isEmpty()) {
                stateTV.setText(getString(R.string.ebicycle_abnormal));
                stateTV.setTextColor(getResources().getColor(R.color.ebicycle_state_text_abnormal));
            } else if (isNormal) {
                stateTV.setText(getString(R.string.ebicycle_good));
                stateTV.setTextColor(getResources().getColor(R.color.ebicycle_state_health));
            } else {
                stateTV.setText(getString(R.string.ebicycle_unknown));
                stateTV.setTextColor(getResources().getColor(R.color.ebicycle_state_unknown));
            }

            if (resultData != null && !StringUtils.isBlank(resultData.getCheckTime())) {
                // Takes the text before the first whitespace, splits it on '-', and passes the
                // first three parts as year, month and day; at least three parts are needed.
                String[] checkTimes = resultData.getCheckTime().split("\\s")[0].split("-");
                checkTimeTV.setText(String.format(getString(R.string.ebicycle_year_month_day), checkTimes[0], checkTimes[1], checkTimes[2]));
            } else {
                checkTimeTV.setText(R.string.eb_check_no_result);
            }
        }
    }

    /**
     * Builds one single-line row of the abnormal list. Size 15 is used for item headers, which get
     * 10 dp above and 5 dp below; sub-item rows get no padding.
     */
    private TextView createTextView(int textSize, int textColor, LinearLayout.LayoutParams params) {
        TextView CheckCompletedTextView = new TextView(this);
        CheckCompletedTextView.setTextColor(textColor);
        CheckCompletedTextView.setTextSize(textSize);
        CheckCompletedTextView.setLayoutParams(params);
        CheckCompletedTextView.setSingleLine();
        if (textSize == 15) {
            //设置间距
            int padding = UIHelper.convertDpToPxInt(this, 5);
            CheckCompletedTextView.setPadding(0, padding * 2, 0, padding);
        }
        return CheckCompletedTextView;
    }

    private void stopTimer() {
        if (timer != null) {
            // The Timer field is kept after cancel, and cancelling an already cancelled Timer does
            // nothing, so repeated calls are harmless.
            timer.purge();
            timer.cancel();
        }
    }

    private void removeMessages() {
        // Drops queued messages of all four kinds, which ends the scroll and percent loops. Spins
        // already running are not stopped.
        handler.removeMessages(msgPoll);
        handler.removeMessages(msgAdvance);
        handler.removeMessages(msgProgress);
        handler.removeMessages(msgScan);
    }

    /**
     * Shows the image whose URL was cached for this udid at once, then asks for the current URL
     * and loads it only if it differs from the cached one.
     */
    private void loadImageUrl(final String udid) {
        if (StringUtils.isEmpty(udid)) {
            return;
        }
        final SharedPreferences prefs = getSharedPreferences("eb_img_url_store", Context.MODE_PRIVATE);
        // The key is made per udid; loadImage writes the same form.
        final String EB_CHECK_IMG_URL = "eb_check_img_url_" + udid;
        final String cachedUrl = prefs.getString(EB_CHECK_IMG_URL, null);
        if (!StringUtils.isEmpty(cachedUrl)) {
            loadImage(cachedUrl, null, prefs);
        }
        // Unlike the check requests, this one is built with EbicycleMainActivity.class.
        new EbicycleDataRequest(this, EbicycleMainActivity.class).getEbImgUrl(udid, new DataRequestListener<EbicycleImgObject.EbicycleImg>() {
            @Override
            public void onSuccessResponse(EbicycleImgObject.EbicycleImg t, int requestCode) {
                String rightImgUrl = t.getRightImgUrl(1, EbicycleCheckingActivity.this);
                String url = t.getImgUrl(1, EbicycleCheckingActivity.this);
                // The request for the current URL is skipped when it equals the cached URL.
                if (!StringUtils.isEmpty(url) && !url.equals(cachedUrl)) {
                    loadImage(url, rightImgUrl, prefs);
                }
            }

            @Override
            public boolean onErrorResponse(DataRequestException exception, int requestCode) {
                return false;
            }
        });
    }

    /**
     * Shows the loaded bitmap unless the activity is destroyed. It stores the URL only when it
     * equals rightImageUrl and a bitmap came back. The call for the cached URL passes null as the
     * right URL, so it never rewrites the cache.
     */
    private void loadImage(final String imageUrl, final String rightImageUrl, final SharedPreferences prefs) {
        MyUIL.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null && !destroyed) {
                    ((ImageView) findViewById(R.id.eb_iv_img)).setImageBitmap(loadedImage);
                }
                if (StringUtils.isEmpty(imageUrl) || StringUtils.isEmpty(rightImageUrl) || !imageUrl.equals(rightImageUrl)) {
                    return;
                }
                if (loadedImage != null) {
                    final String EB_CHECK_IMG_URL = "eb_check_img_url_";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(EB_CHECK_IMG_URL + udid, imageUrl);
                    editor.apply();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void initViews() {
        // udid must be set here, before any request uses it.
        udid = getIntent().getStringExtra("udid");
        loadImageUrl(udid);
        gridView = (NoScrollGridView) findViewById(R.id.grid_view);
        subCheckItemListView = (ListView) findViewById(R.id.sub_check_item_list_view);
        subItemAdapter = new CheckSubItemAdapter(this, scanStep);
        subCheckItemListView.setAdapter(subItemAdapter);

        View subItem = View.inflate(this, R.layout.ebicycle_scan_sub_item, null);
        // A size of 0 in mode 0, which is UNSPECIFIED, lets the row measure at its natural height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
        subItem.measure(spec, spec);
        subItemHeight = subItem.getMeasuredHeight();

        ViewGroup.LayoutParams params = subCheckItemListView.getLayoutParams();
        // The list shows four rows and takes half the screen width.
        params.height = subItemHeight * 4;
        params.width = PhoneInfoUtils.getScreenWidth(this) / 2;
        subCheckItemListView.setLayoutParams(params);

        // The list parent's second child consumes every touch and is sized to the list, so the
        // user cannot scroll the list by hand.
        View parent = ((ViewGroup) subCheckItemListView.getParent()).getChildAt(1);
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) parent.getLayoutParams();
        params2.height = subItemHeight * 4;
        parent.setLayoutParams(params2);

        // The handler must exist before startCheck or a poll uses it.
        createHandler();

        final TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the items load, the button does nothing.
                if (checkItemAdapter == null) {
                    return;
                }
                long currentTime = System.currentTimeMillis();
                // Presses less than 800 ms after the last accepted one are ignored.
                if (currentTime - lastClickTime < 800) {
                    return;
                }
                lastClickTime = currentTime;

                // 滚动到第一项
                findViewById(R.id.scroll_view).scrollTo(0, 0);

                // In-flight requests under this activity's tag are cancelled, and the timer and
                // all messages stop, before either branch runs.
                MyVolley.cancelAllRequest(EbicycleCheckingActivity.class.getSimpleName());
                stopTimer();
                // 移除所有消息
                removeMessages();
                //重新开始动画
                checkIndex[0] = -1;
                checkPollCount = 0;
                String text = cancelButton.getText().toString();
                // The button's label decides the action: the start text starts a new check, and
                // the cancel text shows the last completed result again.
                if (getString(R.string.ebicycle_state_detection_btnText).equals(text)) {
                    int checkItemCount = checkItemAdapter.getCount();
                    // An adapter with no items makes the code reload them instead of starting.
                    if (checkItemCount <= 0) {
                        loadCheckItems();
                    } else {
                        //检测项全部重置
                        final int color = getResources().getColor(R.color.ebicycle_unchecked_chart);
                        final String wait = getString(R.string.ebicycle_wait);
                        for (int i = 0; i < checkItemCount; i++) {
                            CheckItemAdapter.ViewHolder holder = (CheckItemAdapter.ViewHolder) checkItemAdapter.getChild(i).getTag();
                            holder.circleBg.setBackgroundResource(R.drawable.ebicycle_checking_circle_bg);
                            holder.percentText.setText("0%");
                            holder.statusText.setTextColor(color);
                            holder.statusText.setText(wait);
                        }
                        // checkCompleted goes back to false so that polls are accepted again.
                        // resetPending set to true makes the first msgAdvance after a result
                        // restart the items.
                        checkCompleted = false;
                        // 重置标志赋值为真。
                        resetPending = true;

                        // 移除检测结果
                        ((LinearLayout) findViewById(R.id.check_item_abnormal)).removeAllViews();
                        cancelButton.setText(R.string.ebicycle_state_cancel_btnText);
                        startCheck();

                        TextView stateTV = (TextView) findViewById(R.id.ebicycle_state);
                        stateTV.setText(R.string.eb_checking);
                        stateTV.setTextColor(getResources().getColor(R.color.ebicycle_state_unknown));
                        TextView checkTimeTV = (TextView) findViewById(R.id.check_time);
                        checkTimeTV.setText("");
                    }
                } else if (getString(R.string.ebicycle_state_cancel_btnText).equals(text)) {
                    // checkResult is the last completed result, which may be null; showResult then
                    // shows unknown states and the no-result text.
                    showResult(checkResult, 100);
                    showToast(getString(R.string.eb_check_cancel_tip));
                    cancelButton.setText(R.string.ebicycle_state_detection_btnText);
                }
            }
        });
    }

    /**
     * Runs when the last item's spin ends. It stops all requests, polling and loops, shows the
     * abnormal tip when no result came in, and makes pendingResult, which may be null, the shown
     * result.
     */
    private void finishCheck() {
        MyVolley.cancelAllRequest(EbicycleCheckingActivity.class.getSimpleName());
        stopTimer();
        removeMessages();
        if (!checkCompleted) {
            showToast(getString(R.string.eb_check_execute_abnormal));
        }
        checkCompleted = true;
        checkResult = pendingResult;
        showResult(pendingResult, 100);
        ((TextView) findViewById(R.id.cancel_btn)).setText(R.string.ebicycle_state_detection_btnText);
        //重置滚动列表项
        subItemAdapter = new CheckSubItemAdapter(EbicycleCheckingActivity.this, scanStep);
        subCheckItemListView.setSelection(0);
        subCheckItemListView.setAdapter(subItemAdapter);
    }

    @Override
    protected void onDestroy() {
        // The timer and queued messages would otherwise keep firing after the views are gone.
        destroyed = true;
        stopTimer();
        removeMessages();
        super.onDestroy();
    }

}
