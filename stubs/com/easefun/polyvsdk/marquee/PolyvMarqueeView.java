// Stand-in for the Polyv VOD SDK's marquee view (working stand-in, see PolyvVideoView): shows the
// item's text in its size, colour and alpha while the player plays, and hides it otherwise.
package com.easefun.polyvsdk.marquee;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class PolyvMarqueeView extends TextView {

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Shows the item while playing; hides the line otherwise. */
    public void show(PolyvMarqueeItem item, boolean playing) {
        if (item == null || !playing) {
            setVisibility(GONE);
            return;
        }
        setText(item.text);
        setTextSize(item.size);
        setTextColor(Color.argb(item.textAlpha * 255 / 100, Color.red(item.color), Color.green(item.color), Color.blue(item.color)));
        if (item.hasStroke) {
            setShadowLayer(item.strokeWidth, 0, 0, item.strokeColor);
        }
        setVisibility(VISIBLE);
    }
}
