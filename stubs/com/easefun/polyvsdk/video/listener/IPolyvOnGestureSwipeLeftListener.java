// Stand-in for a listener of the Polyv VOD SDK's player view (working stand-in, see PolyvVideoView).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGestureSwipeLeftListener {
    void callback(boolean changePosition, int seconds, boolean end);
}
