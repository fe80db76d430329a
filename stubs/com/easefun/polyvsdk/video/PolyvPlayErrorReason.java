// Stand-in for the Polyv VOD SDK's play error reasons (working stand-in, see PolyvVideoView): the
// reasons that the player view stand-in reports to IPolyvOnVideoPlayErrorListener2.
package com.easefun.polyvsdk.video;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvPlayErrorReason {
    /** The video server does not know the vid, or its info could not be read. */
    public static final int VIDEO_INFO_ERROR = 1;
    /** The downloaded file of the vid could not be read. */
    public static final int LOCAL_FILE_ERROR = 2;

    @IntDef({VIDEO_INFO_ERROR, LOCAL_FILE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayErrorReason {
    }
}
