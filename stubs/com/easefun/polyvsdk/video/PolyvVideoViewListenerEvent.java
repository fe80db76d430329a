// Stand-in for the Polyv VOD SDK's listener side of the player view (working stand-in, see
// PolyvVideoView): the setters that the app calls through this type.
package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;

public interface PolyvVideoViewListenerEvent {
    void setOnPreparedListener(IPolyvOnPreparedListener2 listener);

    void setOnCompletionListener(IPolyvOnCompletionListener2 listener);
}
