// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
// Keeps the account that the room uses.
package com.easefun.polyv.livecommon.module.config;

public class PLVLiveChannelConfigFiller {
    static String userId, appId, appSecret;

    public static void setupAccount(String userId, String appId, String appSecret) {
        PLVLiveChannelConfigFiller.userId = userId;
        PLVLiveChannelConfigFiller.appId = appId;
        PLVLiveChannelConfigFiller.appSecret = appSecret;
    }
}
