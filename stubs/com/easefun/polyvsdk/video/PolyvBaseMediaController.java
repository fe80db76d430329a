// Stand-in for the Polyv VOD SDK's controller base (working stand-in, see PolyvVideoView): the type
// that PolyvVideoView.setMediaController takes. The player view hands itself to the controller and
// tells it when its play state changes.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class PolyvBaseMediaController extends FrameLayout {

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setMediaPlayer(PolyvVideoView player);

    /** Called after the player view started, paused, sought, completed, stopped or failed. */
    public abstract void onPlayStateChanged();
}
