/*
 * Puts a message with id "41" into the MQMessageManager store, then sends the local
 * "new_msg_received_action" broadcast carrying that id, and expects MainActivity's receiver to
 * look the message up and send the agent name and content to Dart as mqMessage.
 */
package com.zenvavik.teach.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meiqia.core.MQMessageManager;
import com.meiqia.core.bean.MQMessage;
import com.zenvavik.teach.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MqMsgReceiverTest {

    @Test
    public void newMessageReachesDartAsAgentNameAndContent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        List<String> dart = main.getFlutterEngine().getDartExecutor().sentToDart;
        // The receiver finds the message by the msgId extra, so this key and the extra must match.
        MQMessageManager.getInstance(main).messages.put("41", new MQMessage("Lily", "Hi, how can I help?"));
        // LocalBroadcastManager delivers through the main looper, so nothing reaches Dart until
        // idle runs.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("new_msg_received_action").putExtra("msgId", "41"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last one: activities that other tests left open have their receivers too.
        assertEquals("com.zenvavik/native: mqMessage {name=Lily, content=Hi, how can I help?}", dart.get(dart.size() - 1));
        controller.destroy();
    }
}
