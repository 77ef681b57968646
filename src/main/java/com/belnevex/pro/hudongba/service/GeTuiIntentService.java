/*
 * Receives Getui push callbacks, stores the client id, and turns each acknowledged pass-through
 * payload into either an in-app dialog or a system notification. onReceiveMessageData acknowledges
 * the message and records the raw payload. It then moves to the main thread, where parsePayload
 * reads the JSON, updates the red-dot counters and calls showPushNotification.
 * showPushNotification picks a tab from the push type and builds an Intent whose target depends on
 * whether the app is in the foreground with the AppOps check passing. postNotification repeats
 * that test to choose the display, and tapped system notifications are routed to PushBroadCast.
 */
package com.belnevex.pro.hudongba.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.app.MainApplication;
import com.belnevex.pro.hudongba.utils.RequestUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.AppStore;
import com.belnevex.pro.hudongba.utils.RedDotUtils;
import com.belnevex.pro.hudongba.utils.StringUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执<br>
 */
public class GeTuiIntentService extends GTIntentService {

    /**
     * Static buffer shared by the whole process that collects each payload that passed the
     * feedback check, one per line; appends happen in onReceiveMessageData before the work moves
     * to the main thread.
     */
    public static StringBuilder receivedPayloads = new StringBuilder();

    /**
     * Left empty, as are the online-state, command-result and notification-message callbacks
     * below, so those events have no effect here.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    /**
     * 个推返回的cid
     *
     * @param context
     * @param cid
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        // An id that StringUtils.isEmpty rejects leaves AppStore.clientId unchanged and sends
        // nothing.
        if (!StringUtils.isEmpty(cid)) {
            //上传个推代码
            AppStore.clientId = cid;
            saveClientId(context, cid);
        }
    }

    /**
     * Reports the new cid through RequestUtils.sendRequest with the fixed argument "1".
     */
    private void saveClientId(Context context, String cid) {
        AppStore.getUserId();
        RequestUtils.sendRequest(cid, "1");
    }

    /**
     * 此方法用于接收透传消息
     *
     * @param context
     * @param msg
     */
    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        //数据透传，
        String appid = msg.getTaskId();
        String messageid = msg.getMessageId();

        byte[] payload = msg.getPayload();
        // Acknowledges the message to Getui with feedback action 90001 using its task and message
        // ids. The payload is handled only when this returns true, so a failed acknowledgement
        // drops the message.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, appid, messageid, 90001);

        if (result && payload != null) {
            // Decodes the bytes with the platform default charset, which on Android is UTF-8.
            final String data = new String(payload);
            receivedPayloads.append(data);
            receivedPayloads.append("\n");
            // Re-emits on the Android main thread so parsing, red-dot updates and the dialog or
            // notification all run there; any exception thrown while handling is only printed.
            Observable.just("1").observeOn(AndroidSchedulers.mainThread()).subscribe(
                    value -> {
                        handleTransmitMessage(context, data, value);
                    }, Throwable::printStackTrace
            );
        }

    }

    /**
     * 此方法实现，透传消息接收的具体操作
     *
     * @param context
     * @param data
     */
    private void handleTransmitMessage(Context context, String data, String value) {
        //解析透传消息抽取成独立方法，以便以后开发只需要在这里写解析即可
        parsePayload(context, data);
    }

    /**
     * 此方法实现，透传消息解析推送通知内容
     *
     * @param context
     * @param data
     */
    private void parsePayload(Context context, String data) {

        // pushType starts as an empty string rather than null so the switch in
        // showPushNotification still works when parsing fails; the text fields stay null in that
        // case.
        String pushType = "";
        String title = null;
        String message = null;
        String content = null;

        // The four getString calls run in order, and the first missing key throws, leaving that
        // field and later ones at their initial values; for example, a payload without "data"
        // keeps pushType and title but passes null message and content.
        try {
            JSONObject root = new JSONObject(data);
            pushType = root.getString("pushType");
            title = root.getString("title");
            message = root.getString("data");
            content = root.getString("content");

            // 更新各红点计数
            if (root.has("")) {
                // When present, the nested value is itself a JSON string and is parsed a second
                // time; each count key is optional and is copied to RedDotUtils only if present.
                JSONObject rootJson = new JSONObject(root.getString(""));
                if (rootJson.has("fans_count")) {
                    //我的粉丝推送
                    RedDotUtils.setMyFansCount(rootJson.getString("fans_count"));
                }
                if (rootJson.has("manage_count")) {
                    //活动管理推送
                    RedDotUtils.setPartyManagerCount(rootJson.getString("manage_count"));
                }
                if (rootJson.has("my_count")) {
                    //我的消息推送
                    RedDotUtils.setMyNoticeCount(rootJson.getString("my_count"));
                }
                if (rootJson.has("manager_voteArticle_count")) {
                    //管理投票推送
                    RedDotUtils.setArticleVoteCount(rootJson.getString("manager_voteArticle_count"));
                }

                try {
                    isAppInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Broadcasts the red-dot change through the application context after all counters
                // are set, and only when the nested counts object existed.
                RedDotUtils.sendMeTabDotBroadcast(MainApplication.appContext);
            }

        } catch (JSONException e) {
            // A malformed payload is only logged; a notification is still shown below with
            // whatever fields were read.
            e.printStackTrace();
        }

        // The argument order maps content to the notification text and the "data" field to the
        // link value carried in the click Intent; sound and vibration are both requested.
        showPushNotification(pushType, context, title, content, message, true, true);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    /**
     * 根据推送类型生成点击后的意图并显示通知
     *
     * @param pushtype
     * @param context
     */
    private void showPushNotification(String pushtype, Context context, String push_title, String push_message, String push_link_data, boolean bvoice, boolean bviberate) {

        // Gives an id in 100000..999999 (Math.random() in [0,1), times 900000, plus 100000,
        // truncated). It serves as both the notification id and the PendingIntent request code, so
        // separate notifications keep separate extras under FLAG_UPDATE_CURRENT.
        int notid = (int) (Math.random() * 900000 + 100000);
        Intent nfi = new Intent();
        String tab = "";
        // Every listed type maps to "recommend_tab"; any other type, including the empty string
        // from a failed parse, leaves tab empty.
        switch (pushtype) {
            case "0":
            case "1":
            case "11":
            case "2":
            case "6":
            case "3":
            case "13":
            case "4":
            case "15":
            case "16":
            case "18":
            case "19":
            case "20":
            case "21":
            case "22":
            case "23":
            case "12":
                tab = "recommend_tab";
                break;
            default:
                break;
        }


        // In the foreground with the AppOps check allowed, this builds an action-only Intent for
        // the in-app dialog. Otherwise it builds an explicit Intent to PushBroadCast, whose
        // notify_type "1" PushBroadCast reads to choose its MainActivity path.
        if (!isAppInBackground() && isNotificationOpAllowed()) {
            nfi.setAction("com.belnevex.pro.hudongba.getui_push");
            nfi.putExtra("type", "push");
            nfi.putExtra("typeValue", pushtype);
            nfi.putExtra("tab", tab);
            if (!StringUtils.isEmpty(push_link_data)) {
                nfi.putExtra("value", push_link_data);
            } else {
                nfi.putExtra("value", "");
            }
        } else {
            nfi = new Intent(context, PushBroadCast.class);
            nfi.setAction("notification_clicked");
            nfi.putExtra("notify_type", "1");
            nfi.putExtra("type", "push");
            nfi.putExtra("typeValue", pushtype);
            nfi.putExtra("tab", tab);
            if (!StringUtils.isEmpty(push_link_data)) {
                nfi.putExtra("value", push_link_data);
            } else {
                nfi.putExtra("value", "");
            }

        }
        postNotification(context, notid, nfi, push_title, push_message, bvoice, bviberate);

    }


    /**
     * 显示通知的内容
     *
     * @param context
     * @param notid
     * @param intent
     * @param title
     * @param message
     * @param bvoice
     * @param bviberate
     */
    private static void postNotification(Context context, int notid, Intent intent,
                                         String title, String message, boolean bvoice, boolean bviberate) {
        // Repeats the caller's foreground and AppOps test; when it passes, the Intent goes to
        // DialogUtil instead of the system tray.
        if (!isAppInBackground() && isNotificationOpAllowed()) {
            DialogUtil.showNotificationWindow(context, title, message, intent);
        } else {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Broadcast PendingIntent keyed by notid; FLAG_UPDATE_CURRENT replaces the extras of
            // an existing PendingIntent with the same request code and Intent.
            PendingIntent pi = PendingIntent.getBroadcast(context, notid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // On API 26 and above a notification must belong to a channel, so the high-importance
            // channel is registered before posting; registering an existing id again is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("PUSH_NOTIFY_ID", "PUSH_NOTIFY_NAME", NotificationManager.IMPORTANCE_HIGH);
                if (mNotifyMgr != null) {
                    mNotifyMgr.createNotificationChannel(notificationChannel);
                }
            }
            Notification notify = null;
            Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();

            // The single-argument builder is used on all versions, and the channel id is attached
            // separately below on API 26 and above.
            Notification.Builder builder = new Notification.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(bigStyle)
                    .setContentText(message)
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (builder != null) {
                    builder.setChannelId("PUSH_NOTIFY_ID");
                }
            }
            if (builder != null) {
                // The defaults then pick sound, vibration or both from the two flags; when both
                // are false, no defaults are set.
                notify = builder.getNotification();

                if (!bviberate & bvoice) {
                    notify.defaults = Notification.DEFAULT_SOUND;
                } else if (!bvoice & bviberate) {
                    notify.defaults = Notification.DEFAULT_VIBRATE;
                } else if (bviberate & bvoice) {
                    notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                }
                // Assigning flags overwrites the builder's flags, including the ongoing flag from
                // setOngoing(true), leaving only auto-cancel so a tap dismisses the notification.
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                if (mNotifyMgr != null) {
                    mNotifyMgr.notify(notid, notify);
                }
            }

        }

    }

    /**
     * 通过反射方式检查 AppOps 中的悬浮窗权限（操作码 24）是否允许
     *
     * @return true允许，false不允许
     */
    public static boolean isNotificationOpAllowed() {
        // Returns false when the service lookup, reflection or call fails; otherwise it returns
        // true only when checkOp for op code 24 returns 0.
        boolean result = false;
        try {
            Object mAppOps = MainApplication.appContext.getSystemService(Context.APP_OPS_SERVICE);
            if (mAppOps == null) {
                return false;
            }
            Method method = mAppOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
            if (method == null) {
                return false;
            }

            // Checks with Binder.getCallingUid() and the app package name; outside a binder
            // transaction that uid is the app's own.
            int value = (Integer) method.invoke(mAppOps, 24, Binder.getCallingUid(), MainApplication.appContext.getPackageName());

            // 0 表示允许
            result = (value == 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断应用进程当前是否不在前台
     *
     * @return true不在前台，false在前台或未找到进程
     */
    public static boolean isAppInBackground() {
        // Scans the running processes for the one named after the package, and its importance
        // decides the result; for example, IMPORTANCE_FOREGROUND gives false, and a visible or
        // cached process gives true.
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) MainApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses()) {
            if (info.processName.equals(MainApplication.appContext.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No matching process counts as foreground, which sends pushes to the in-app dialog if the
        // AppOps check also passes.
        return false;
    }
}
