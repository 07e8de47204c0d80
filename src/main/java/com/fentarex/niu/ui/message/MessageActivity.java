/*
 * Hosts two MessageFragment tabs and keeps the title-bar edit button and the bottom edit bar in
 * step with whichever fragment is showing. onCreate reuses fragments the manager already holds
 * under the tags "system" and "activity", registers this activity as their callback, and picks the
 * first tab by checking a radio button. Checking the button triggers the tab listener and
 * showFragment. currentFragment is the state every click handler works on. showFragment leaves
 * edit mode before it switches, so the edit bar always belongs to the visible list. The fragments
 * report how many messages are selected through checkListSize, which enables or disables delete.
 */
package com.fentarex.niu.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.support.PushInterface;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

/**
 * 消息中心：系统消息(category 1，可按设备udid过滤)和活动消息两个标签页，各是一个{@link MessageFragment}。
 * <p>
 * 标题栏右侧"编辑"进入编辑模式，底部出现"全选"和"删除"。
 * 可选extra "udid"：只看这台设备的系统消息；从通知打开(action {@link PushInterface#ACTION_NOTIFICATION_OPENED})
 * 时活动消息(type 90)打开活动标签页。
 */
public class MessageActivity extends CommonActivity implements MessageFragment.MessageInterface {

    private static final String TAG = MessageActivity.class.getSimpleName();

    public static final int CATEGORY_SYSTEM = 1;
    public static final int CATEGORY_ACTIVITY = 2;

    /** 活动消息的推送类型 */
    private static final int TYPE_ACTIVITY = 90;

    private MessageFragment systemFragment;
    private MessageFragment activityFragment;
    private MessageFragment currentFragment;

    private TextView editText;
    private View editBar;
    private TextView selectAllText;
    private TextView deleteText;

    public MessageActivity() {
        super(TAG, R.string.message_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        // A missing or blank "udid" extra becomes UDID_ALL, so both fragments get a filter value.
        String udid = getIntent().getStringExtra("udid");
        if (StringUtils.isBlank(udid)) {
            udid = MessageFragment.UDID_ALL;
        }

        editText = (TextView) findViewById(R.id.message_tvEdit);
        editBar = findViewById(R.id.message_llEditBar);
        selectAllText = (TextView) findViewById(R.id.message_tvSelectAll);
        deleteText = (TextView) findViewById(R.id.message_tvDelete);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.message_rgTabs);

        // After recreation the fragment manager brings fragments back under these tags. Looking
        // them up first keeps the restored instances instead of adding second copies.
        systemFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("system");
        if (systemFragment == null) {
            systemFragment = MessageFragment.newInstance(CATEGORY_SYSTEM, udid);
        }
        activityFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("activity");
        if (activityFragment == null) {
            activityFragment = MessageFragment.newInstance(CATEGORY_ACTIVITY, udid);
        }
        // Set on found and new instances alike, so either fragment can report its selection count
        // back here.
        systemFragment.setMessageInterface(this);
        activityFragment.setMessageInterface(this);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the visible fragment's own edit state. currentFragment is set by
                // the end of onCreate, so it is not null when the button is tapped.
                setEditMode(!currentFragment.getAdapterExitor());
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFragment.setAllSelector(true);
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a delete, the button is disabled with a count of 0 until the fragment
                // reports a new selection.
                currentFragment.delete();
                checkListSize(0);
            }
        });
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(checkedId == R.id.message_rbActivity ? activityFragment : systemFragment);
            }
        });

        int checkedId = R.id.message_rbSystem;
        if (PushInterface.ACTION_NOTIFICATION_OPENED.equals(getIntent().getAction())) {
            PushMessage pushMessage = PushMessage.fromIntent(getIntent());
            // The type is compared only after a null check, because unboxing a null Integer for ==
            // would throw.
            if (pushMessage != null && pushMessage.getType() != null
                    && pushMessage.getType() == TYPE_ACTIVITY) {
                checkedId = R.id.message_rbActivity;
            }
        }
        ((RadioButton) findViewById(checkedId)).setChecked(true);
        // setChecked fires the listener only when the checked id changes. If the layout already
        // has the system button checked, no callback runs and currentFragment is still null, so
        // the system tab is shown directly here.
        if (currentFragment == null) {
            showFragment(systemFragment);
        }
    }

    private void showFragment(MessageFragment fragment) {
        // Re-selecting the fragment that is already showing does nothing, so no second transaction
        // is built.
        if (fragment == currentFragment) {
            return;
        }
        // Edit mode is left on the outgoing fragment before it is hidden, so the edit bar and
        // title never describe a hidden list.
        if (currentFragment != null && currentFragment.getAdapterExitor()) {
            setEditMode(false);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Each fragment is added once with its tag and afterwards only shown or hidden, so its
        // list is kept between tab switches.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.message_flContent, fragment, fragment == systemFragment ? "system" : "activity");
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 进入或退出编辑模式
     */
    private void setEditMode(boolean edit) {
        // The fragment is asked only when its state differs. setAdapterEditor returns the state it
        // actually entered, and the title, edit bar and log follow that value rather than the
        // requested one.
        if (currentFragment.getAdapterExitor() != edit) {
            edit = currentFragment.setAdapterEditor(edit);
        }
        Logger.debug(TAG, "edit mode = " + edit);
        editText.setText(edit ? R.string.message_edit_done : R.string.message_edit);
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Entering or leaving edit mode starts with delete disabled until the fragment reports a
        // selection.
        checkListSize(0);
    }

    /**
     * 选中的消息数变化时由MessageFragment回调：没有选中时"删除"不可用
     */
    @Override
    public void checkListSize(int length) {
        // Any positive count enables delete. Zero or a negative count disables it.
        deleteText.setEnabled(length > 0);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; a second press closes the screen.
        if (currentFragment != null && currentFragment.getAdapterExitor()) {
            setEditMode(false);
            return;
        }
        super.onBackPressed();
    }
}
