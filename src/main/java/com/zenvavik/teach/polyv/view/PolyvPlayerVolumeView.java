package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the volume while a volume gesture runs.
 */
public class PolyvPlayerVolumeView extends TextView {

    public PolyvPlayerVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the value; the gesture's end hides it. */
    public void setViewVolumeValue(int volume, boolean end) {
        setText("音量 " + volume + "%");
        setVisibility(end ? GONE : VISIBLE);
    }
}
