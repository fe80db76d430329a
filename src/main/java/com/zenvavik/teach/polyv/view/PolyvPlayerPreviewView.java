/*
 * Inflates a cover with a title and a start button; pressing start hides the cover and then tells
 * the callback, which may be unset. The title is set apart from show, so it can change whether or
 * not the cover is visible.
 */
package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavik.teach.R;

/**
 * Stands before a video that doesn't start at once: shows its title and a start button.
 */
public class PolyvPlayerPreviewView extends RelativeLayout {
    private TextView titleView;
    private Callback callback;

    public PolyvPlayerPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.polyv_player_preview_view, this);
        titleView = findViewById(R.id.tv_preview_title);
        findViewById(R.id.iv_preview_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first means the cover goes away even when no callback is set.
                hide();
                if (callback != null) {
                    callback.onClickStart();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows the preview of the vid. */
    public void show(String vid) {
        // Only visibility changes here; the title shown is whatever setTitle last set.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface Callback {
        void onClickStart();
    }
}
