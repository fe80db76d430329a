// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
package com.easefun.polyv.livecommon.module.config;

import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

public class PLVLiveScene {
    /** The cloud-class room takes three-screen (PPT) and plain (ALONE) channels. */
    public static boolean isCloudClassSceneSupportType(PolyvLiveChannelType type) {
        return type == PolyvLiveChannelType.PPT || type == PolyvLiveChannelType.ALONE;
    }
}
