// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
package com.easefun.polyv.livecommon.module.config;

public class PLVLiveChannelConfigFiller {
    public static void setupAccount(String userId, String appId, String appSecret) {
    }
}
