// Stand-in for the Polyv VOD SDK's play error reasons (working stand-in, see PolyvVideoView): the
// reasons that the player view stand-in reports to IPolyvOnVideoPlayErrorListener2.
package com.easefun.polyvsdk.video;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayErrorReason {
    /** The vid is not downloaded, and the video server does not know it or can't be reached. */
    public static final int VIDEO_INFO_ERROR = 1;

    @IntDef({VIDEO_INFO_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
