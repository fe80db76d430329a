// Stand-in for the SensorsData analytics SDK (plain): nothing is sent; what is tracked is recorded
// in `tracked`, so a run can read it.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    public final List<String> tracked = new ArrayList<>();

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
        tracked.add(eventName + " " + properties);
    }

    public void profilePushId(String pushTypeKey, String pushId) {
        tracked.add(pushTypeKey + " " + pushId);
    }
}
