/*
 * Inflates an error panel whose text names the current vid and the raw play error reason. show
 * fills that text and makes the panel visible; the retry button goes through hide before calling
 * the listener, which may be unset.
 */
package com.zenvavik.teach.polyv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.zenvavik.teach.R;

/**
 * Says why a video can't play and offers a retry.
 */
public class PolyvPlayerPlayErrorView extends LinearLayout {
    private TextView messageView;
    private IRetryPlayListener retryPlayListener;

    public PolyvPlayerPlayErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate with this as root attaches the layout's views to this panel, so the findViewById
        // calls below find them here.
        inflate(context, R.layout.polyv_player_play_error_view, this);
        messageView = findViewById(R.id.tv_play_error);
        findViewById(R.id.tv_retry_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before onRetry lets a retry that fails again call show from inside the
                // listener and leave the panel visible.
                hide();
                if (retryPlayListener != null) {
                    retryPlayListener.onRetry();
                }
            }
        });
    }

    public void show(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason, PolyvVideoView videoView) {
        // The reason prints as its int, e.g. vid abc with reason 3 gives the prefix then (abc, 3);
        // videoView must not be null.
        messageView.setText("视频加载失败 (" + videoView.getCurrentVid() + ", " + playErrorReason + ")");
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setRetryPlayListener(IRetryPlayListener listener) {
        retryPlayListener = listener;
    }

    public interface IRetryPlayListener {
        void onRetry();
    }
}
