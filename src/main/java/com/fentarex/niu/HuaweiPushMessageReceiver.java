/*
 * Receives push callbacks from the Huawei push agent and hands each to PushInterface: a new token,
 * a pass-through data message, or a tap on a push notification. Pass-through payloads arrive as
 * UTF-8 JSON bytes, are parsed into a HuaWeiPushMsgBean and copied into a PushMessage;
 * notification taps carry a JSON array of string maps in the extras that is merged into a
 * PushMessage. The receiver keeps no state between callbacks, and each forwarding call passes the
 * same second argument, 2.
 */
package com.fentarex.niu;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.fentarex.niu.entity.HuaWeiPushMsgBean;
import com.fentarex.niu.entity.PushMessage;
import com.fentarex.niu.support.PushInterface;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 华为push消息通知接收器
 */
public class HuaweiPushMessageReceiver extends PushEventReceiver {
    /**
     * Simple class name, used as the tag for every log line here.
     */
    private static final String logTag = HuaweiPushMessageReceiver.class.getSimpleName();

    /**
     * 获取token成功后的处理
     *
     * @param context
     * @param accessToken  token
     * @param extras       附加信息，含belongId
     */
    @Override
    public void onToken(Context context, String accessToken, Bundle extras) {
        String token = accessToken;
        // belongId is only read for the log line below; it is not forwarded.
        String belongId = extras.getString("belongId"); // 获取belongId
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Logger.debug(logTag, content);
        PushInterface.onRegisterSuccess(context, 2, token);
    }

    /**
     * 透传消息处理
     *
     * @param context
     * @param msg      push消息内容
     * @param extras   消息扩展信息
     * @return
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        // Any exception from decoding, parsing or copying is caught below and logged by message
        // only; the message is then dropped without reaching PushInterface.
        try {
            // 解析push消息(透传消息)
            String content = new String(msg, "UTF-8");
            Logger.debug(logTag, "收到一条透传消息： " + content);

            Gson gson = new Gson();
            // Bean fields are filled from JSON keys of the same name.
            HuaWeiPushMsgBean huaWeiPushMsgBean = gson.fromJson(content,
                    HuaWeiPushMsgBean.class);
            PushMessage pushMessage = new PushMessage();
            pushMessage.setMsg_desc(huaWeiPushMsgBean.getMsg_desc());
            pushMessage.setUdid(huaWeiPushMsgBean.getUdid());
            // The bean's alert value becomes the PushMessage description, while msg_desc is copied
            // into its own field.
            pushMessage.setDesc(huaWeiPushMsgBean.getAlert());
            pushMessage.setType(Integer.valueOf(huaWeiPushMsgBean.getType()));
            pushMessage.setUid(huaWeiPushMsgBean.getUid());
            pushMessage.setTime(huaWeiPushMsgBean.getTime());
            pushMessage.setAddtime(huaWeiPushMsgBean.getAddtime());
            // Forwarded before extras are read, so a problem reading msg_desc from extras comes
            // only after delivery.
            PushInterface.onReceivePassThroughMessage(context, 2, pushMessage);
            String msg_desc=(String) extras.get("msg_desc");
            Log.i(logTag, "onPushMsg: "+msg_desc);
        } catch (Exception e) {
            Logger.error(logTag, e.getMessage());
        }
        // false is returned whether or not parsing succeeded.
        return false;
    }

    /**
     * 接收通知栏消息点击等事件：点击时取消通知并把附加消息交给PushInterface处理
     *
     * @param context
     * @param event
     * @param extras
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Logger.debug(logTag, "onEvent");
        // Only the notification-opened and button-click events are forwarded; other event types
        // fall through to the PLUGINRSP check and then to super.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
                || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the absent-id default, so cancel is skipped when the extras carry no
            // pushNotifyId.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notificationMgr =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationMgr.cancel(notifyId);
            }
            PushMessage pushMessage = new PushMessage();
            // The guard avoids building the extras string when debug logging is off.
            if (Logger.isDebugEnabled()) {
                Logger.debug(logTag, "收到通知附加消息： " + extras);
            }

            String messageStr = extras.getString("pushMsg");
            Gson gson = new Gson();
            // An anonymous TypeToken subclass captures the generic array type Map<String,String>[]
            // so Gson can build typed maps.
            Type type = new TypeToken<Map<String, String>[]>() {
            }.getType();
            // Gson returns null for a null pushMsg, which skips the loop; an empty PushMessage is
            // still forwarded below.
            Map<String, String>[] messageContentArray = gson.fromJson(messageStr,
                    type);
            if (messageContentArray != null) {
                // Maps are merged in array order, so for a key present in several maps the last
                // one wins, e.g. [{uid:1},{uid:2,type:5}] yields uid 2 and type 5.
                for (Map<String, String> messageContentMap : messageContentArray) {
                    if (messageContentMap.containsKey("udid")) {
                        pushMessage.setUdid(messageContentMap.get("udid"));
                    }

                    if (messageContentMap.containsKey("uid")) {
                        pushMessage.setUid(messageContentMap.get("uid"));
                    }
                    if (messageContentMap.containsKey("type")) {
                        String typeStr = messageContentMap.get("type");
                        // A blank type leaves the field unset; any other value must parse as an
                        // int.
                        if (!StringUtils.isBlank(typeStr)) {
                            pushMessage.setType(Integer.parseInt(typeStr));
                        }
                    }
                    if (messageContentMap.containsKey("msg_desc")) {
                        pushMessage.setMsg_desc(messageContentMap.get("msg_desc"));
                    }
                }
            }
            // Called even when no map set any field.
            PushInterface.onNotificationOpened(context, 2, pushMessage);
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // 上报结果只读取，不做处理
            extras.getInt("reportType", -1);
            // Like the reportType read above, this value is discarded, so a PLUGINRSP event
            // changes nothing before super runs.
            extras.getBoolean("isReportSuccess", false);
        }
        // The superclass handler runs for every event, after the handling above.
        super.onEvent(context, event, extras);
    }

}
