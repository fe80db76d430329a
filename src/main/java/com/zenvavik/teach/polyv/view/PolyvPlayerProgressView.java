package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvavik.teach.polyv.PolyvPlayerMediaController;

/**
 * Shows the target position and the duration while a seek swipe runs.
 */
public class PolyvPlayerProgressView extends TextView {
    private int maxValue;

    public PolyvPlayerProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void resetMaxValue() {
        maxValue = 0;
        setVisibility(GONE);
    }

    /** Shows the target (forward or back); the swipe's end hides it. Nothing shows before prepared. */
    public void setViewProgressValue(int position, int duration, boolean end, boolean forward) {
        if (maxValue == 0) {
            return;
        }
        setText((forward ? "快进 " : "快退 ") + PolyvPlayerMediaController.formatTime(Math.max(position, 0))
                + " / " + PolyvPlayerMediaController.formatTime(duration));
        setVisibility(end ? GONE : VISIBLE);
    }
}
