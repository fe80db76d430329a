/*
 * Receives push SDK callbacks and forwards them to analytics, EventBus and the UI. The
 * registration id is reported as the analytics push id under "jgId", both on register and after
 * alias results that are not retried. Tag, check-tag and mobile-number results are only logged. An
 * arriving notification posts a MainActivity.NewMsgEvent with its extras and tracks
 * "AppReceivedNotification". An opened one is handled 200 ms later on mHandler: it tracks
 * "AppOpenNotification", then either raises the app's existing task and posts the
 * NotificationMessage itself, or starts MainActivity with the extras.
 */
package com.zenvavik.teach.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.utils.MyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JPushReceiver extends JPushMessageReceiver {

    /**
     * A no-argument Handler binds to the looper of the thread that builds the receiver, so the
     * delayed work for opened notifications and alias retries runs on that thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        LogUtils.e(registrationId);
        // Same "jgId" key that onAliasOperatorResult writes, so a later alias result overwrites
        // this value with the id fetched from the SDK.
        SensorsDataAPI.sharedInstance().profilePushId("jgId", registrationId);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.e(jPushMessage.toString());
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.e(jPushMessage.toString());
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.e(jPushMessage.toString());
        // Errors 6002 and 6014 (timeout, server busy) set the alias again a minute later with
        // sequence 1 and the value "uid" + user id + Android ID. Each retry's result comes back into
        // this callback. Any other result, success included, sends the current registration id again.
        if (jPushMessage.getErrorCode() == 6002 || jPushMessage.getErrorCode() == 6014) {
            mHandler.postDelayed(() -> JPushInterface.setAlias(context, 1, "uid" + MyUtils.getUserId() + DeviceUtils.getAndroidID()), 60 * 1000);
        } else {
            String registrationID = JPushInterface.getRegistrationID(context);
            SensorsDataAPI.sharedInstance().profilePushId("jgId", registrationID);
        }
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.e(jPushMessage.toString());
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        try {
            // The event is posted before the analytics payload is built, so listeners still get
            // the extras if building or tracking throws; any exception is printed and swallowed.
            MainActivity.NewMsgEvent newMsgEvent = new MainActivity.NewMsgEvent();
            newMsgEvent.setExtras(notificationMessage.notificationExtras);
            EventBus.getDefault().post(newMsgEvent);
            LogUtils.e(notificationMessage.toString());
            // Android's JSONObject.put drops a key whose value is null, so a notification without
            // title, content or id is still tracked, just without that field.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg_title", notificationMessage.notificationTitle);
            jsonObject.put("msg_content", notificationMessage.notificationContent);
            jsonObject.put("msg_id", notificationMessage.msgId);
            SensorsDataAPI.sharedInstance().track("AppReceivedNotification", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {

        // Tracking and navigation both run 200 ms later on mHandler's thread, not inside this
        // callback.
        mHandler.postDelayed(() -> {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("msg_title", notificationMessage.notificationTitle);
                jObject.put("msg_content", notificationMessage.notificationContent);
                jObject.put("msg_id", notificationMessage.msgId);
                SensorsDataAPI.sharedInstance().track("AppOpenNotification", jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to 100 tasks are scanned; on current Android versions only the caller's own tasks
            // come back, which is all the package check below needs.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // The first task whose top activity belongs to this app is brought forward and
                // gets the raw NotificationMessage over EventBus; returning here skips starting a
                // new MainActivity.
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    am.moveTaskToFront(task.id, 0);
                    EventBus.getDefault().post(notificationMessage);
                    return;
                }
            }
            final Intent resultIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the receiver context is not an Activity; SINGLE_TOP
            // delivers the intent to an existing MainActivity on top instead of creating another.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("extras", notificationMessage.notificationExtras);
            context.startActivity(resultIntent);
        }, 200);
    }
}
