package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the brightness while a brightness gesture runs.
 */
public class PolyvPlayerLightView extends TextView {

    public PolyvPlayerLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the value; the gesture's end hides it. */
    public void setViewLightValue(int brightness, boolean end) {
        setText("亮度 " + brightness + "%");
        setVisibility(end ? GONE : VISIBLE);
    }
}
