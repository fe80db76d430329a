/*
 * A centered vertical column of a spinner above a text label, built in code with no layout file.
 */
package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;

/**
 * The buffering indicator: the player view shows it while it loads a video.
 */
public class PolyvLoadingLayout extends LinearLayout {
    public PolyvLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation with center gravity stacks the two children in the middle of
        // whatever size the parent gives.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        // Opaque white (alpha FF), so the text draws with no transparency.
        text.setTextColor(0xFFFFFFFF);
        addView(text);
    }

    public void bindVideoView(PolyvVideoView videoView) {
    }
}
