/*
 * Uses a rounded-rectangle outline provider with outline clipping on, so children draw only inside
 * the rounded shape.
 */
package com.zenvavik.teach.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.zenvavik.teach.utils.SizeUtils;

/**
 * A frame that clips its content (a cover image) to rounded corners.
 */
public class RoundLayout extends FrameLayout {

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 3.0 this is 6 × 3.0 + 0.5 = 18.5, truncated to 18 px.
        final int radius = SizeUtils.dip2px(context, 6);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is rebuilt from the current size whenever the outline is
                // requested, so it follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
