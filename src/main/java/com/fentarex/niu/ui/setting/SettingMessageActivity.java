/*
 * Lets the user turn push on or off and open the system notification settings, and shows whether
 * the system allows notifications. A checkbox change is sent to the server through
 * SettingDataRequest. On success the local user record is updated; on error the box is flipped
 * back. onResume refreshes the notification state and the alarm labels each time the screen
 * returns, including after coming back from system settings. The alarm labels follow the checkbox,
 * not the system notification permission.
 */
package com.fentarex.niu.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentarex.niu.R;
import com.fentarex.niu.entity.BaseResponse;
import com.fentarex.niu.entity.UserSession;
import com.fentarex.niu.support.UserMemoryCache;
import com.fentarex.niu.support.biz.UserManager;
import com.fentarex.niu.support.data.DataRequestException;
import com.fentarex.niu.support.data.DataRequestListener;
import com.fentarex.niu.support.data.SettingDataRequest;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.NotificationsUtils;
import com.fentarex.niu.util.SysUtils;

/**
 * 消息推送设置：是否接收消息和报警推送(用户设置"push")，系统是否允许本应用通知；
 * extra "showItems"(默认true)为true时列出随推送送达的车辆报警(断电、异常震动、钥匙未拔)。
 */
public class SettingMessageActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = SettingMessageActivity.class.getSimpleName();

    private CheckBox pushBox;
    private TextView notificationStateText;
    private View alarmItems;
    private SettingDataRequest dataRequest;

    public SettingMessageActivity() {
        super(TAG, R.string.setting_message_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_message_activity);
        dataRequest = new SettingDataRequest(this, SettingMessageActivity.class);

        pushBox = (CheckBox) findViewById(R.id.setting_message_cbPush);
        notificationStateText = (TextView) findViewById(R.id.setting_message_tvNotificationState);
        alarmItems = findViewById(R.id.setting_message_llAlarms);

        // The cached user must exist. A push of null or 1 counts as on, and any other value as
        // off.
        UserSession user = UserMemoryCache.getInstance().getUser();
        // 没有记录时按开启处理，同SettingActivity
        pushBox.setChecked(user.getPush() == null || user.getPush() == 1);
        pushBox.setOnClickListener(this);
        findViewById(R.id.setting_message_notification).setOnClickListener(this);

        // Without the extra, the alarm list is shown.
        boolean showItems = getIntent().getBooleanExtra("showItems", true);
        alarmItems.setVisibility(showItems ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, since the user may change the permission in system settings and
        // come back.
        notificationStateText.setText(NotificationsUtils.isNotificationEnabled()
                ? R.string.setting_message_notification_on : R.string.setting_message_notification_off);
        updateAlarmItems();
    }

    @Override
    public void onClick(View v) {
        if (v == pushBox) {
            // By the time the click is delivered the CheckBox has already toggled, so isChecked is
            // the newly requested value.
            savePush(pushBox.isChecked() ? 1 : 0);
        } else if (v.getId() == R.id.setting_message_notification) {
            SysUtils.openNotificationSettings(this);
        }
    }

    /**
     * 推送关闭时报警也收不到
     */
    private void updateAlarmItems() {
        // All three alarm rows share one label, on or off, taken from the checkbox.
        int state = pushBox.isChecked() ? R.string.setting_message_alarm_on : R.string.setting_message_alarm_off;
        int[] ids = {R.id.setting_message_tvAlarmPower, R.id.setting_message_tvAlarmVibration, R.id.setting_message_tvAlarmKey};
        for (int id : ids) {
            ((TextView) findViewById(id)).setText(state);
        }
    }

    private void savePush(final int push) {
        dataRequest.updateProperty("push", String.valueOf(push), new DataRequestListener<BaseResponse>() {
            @Override
            public void onSuccessResponse(BaseResponse data, int requestCode) {
                // The local user record changes only after the server confirms. The labels are
                // refreshed to the value now saved.
                new UserManager().updatePush(push);
                updateAlarmItems();
            }

            // push is the requested value, so setChecked(push != 1) restores the previous state: a
            // request for 1 unchecks the box, and a request for 0 checks it again.
            @Override
            public boolean onErrorResponse(DataRequestException e, int requestCode) {
                // 服务器没有保存，恢复原来的状态
                pushBox.setChecked(push != 1);
                updateAlarmItems();
                return false;
            }
        });
    }
}
