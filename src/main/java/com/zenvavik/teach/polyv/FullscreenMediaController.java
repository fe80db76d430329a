package com.zenvavik.teach.polyv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The controls of the full-screen player: landscape only, so there is no portrait switch and back
 * leaves the screen.
 */
public class FullscreenMediaController extends PolyvPlayerMediaController {

    public FullscreenMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLandscapeOnly = true;
        mScreenView.setVisibility(GONE);
    }

    public void initConfig(RelativeLayout parentView, String title) {
        initConfig(parentView, (View) null);
        setTitle(title);
    }
}
