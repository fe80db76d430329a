// Stand-in for the Meiqia customer-chat SDK's message store (plain; Meiqia is a chat service).
// The messages the service received are held in `messages`, by id.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;

import java.util.HashMap;
import java.util.Map;

public class MQMessageManager {
    private static final MQMessageManager INSTANCE = new MQMessageManager();
    public final Map<String, MQMessage> messages = new HashMap<>();

    public static MQMessageManager getInstance(Context context) {
        return INSTANCE;
    }

    public MQMessage getMQMessage(String id) {
        return messages.get(id);
    }
}
