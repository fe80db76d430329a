/*
 * Turns a new-message broadcast into an EventBus MqMsgEvent: the "msgId" extra selects the stored
 * MQMessage, whose agent nickname and content fill the event.
 */
package com.zenvavik.teach.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvavik.teach.MainActivity;
import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;

import org.greenrobot.eventbus.EventBus;

public class MqMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MQMessageManager instance = MQMessageManager.getInstance(context);
        // The literal is compared first, so a broadcast with no action just falls through; any
        // other action does nothing.
        if ("new_msg_received_action".equals(action)) {
            // 获取新消息
            String msgId = intent.getStringExtra("msgId");
            MQMessage message = instance.getMQMessage(msgId);

            MainActivity.MqMsgEvent msgEvent = new MainActivity.MqMsgEvent();
            msgEvent.setName(message.getAgent_nickname());
            msgEvent.setContent(message.getContent());
            EventBus.getDefault().post(msgEvent);
        }
    }
}
