// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
// Every login succeeds, answered on the main thread. The channel's type is a setting: the system
// property "polyv.live.channelType" (PPT, ALONE or SEMINAR; default PPT).
package com.easefun.polyv.livescenes.feature.login;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

public class PLVSceneLoginManager implements IPLVSceneLoginManager {

    @Override
    public void loginLive(String appId, String appSecret, String userId, String channelId, final OnLoginListener<PolyvLiveLoginResult> listener) {
        final PolyvLiveChannelType type = PolyvLiveChannelType.valueOf(System.getProperty("polyv.live.channelType", "PPT"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(new PolyvLiveLoginResult(type));
            }
        });
    }
}
