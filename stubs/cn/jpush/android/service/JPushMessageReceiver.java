// Stand-in for the JPush SDK's message receiver (plain; JPush is a push service). The service
// delivers each event to the app's subclass as a broadcast with action ACTION: extra "type" names
// the callback ("register", "alias", "arrived" or "opened") and extra "data" carries its argument.
// A registration id that arrives is kept for JPushInterface.getRegistrationID.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Object data = intent.getSerializableExtra("data");
        if ("register".equals(type)) onRegister(context, (String) data);
        else if ("alias".equals(type)) onAliasOperatorResult(context, (JPushMessage) data);
        else if ("arrived".equals(type)) onNotifyMessageArrived(context, (NotificationMessage) data);
        else if ("opened".equals(type)) onNotifyMessageOpened(context, (NotificationMessage) data);
    }

    public void onRegister(Context context, String registrationId) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("registrationId", registrationId).apply();
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }
}
