/*
 * Drives the on-screen controls for a PolyvVideoView: it inflates the bars, wires the back, play,
 * screen and lock taps, and refreshes the play label and time text from the video on each state
 * change. A self-posting runnable repeats that refresh while playing, at most a second apart. It
 * also enforces the trial limit by pausing at mTryTime seconds and showing the buy layout. Callers
 * set the view with setMediaPlayer, call one initConfig variant, call resetView before each load
 * so the pending try time takes effect, and call preparedView after; disable stops all ticking
 * once the screen is gone.
 */
package com.zenvavik.teach.polyv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.easefun.polyvsdk.video.PolyvBaseMediaController;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.zenvavik.teach.R;
import com.zenvavik.teach.polyv.util.PolyvNetworkDetection;
import com.zenvavik.teach.polyv.util.PolyvScreenUtils;

import java.util.Locale;

import io.flutter.plugin.common.MethodChannel;

/**
 * The player's controls over the video: back and title on top, play/pause, time and the
 * portrait/landscape switch below, and a lock that hides and blocks them. It also holds the
 * try time of a trial video: playback stops when it is reached.
 */
public class PolyvPlayerMediaController extends PolyvBaseMediaController {
    /**
     * Set by setMediaPlayer; while it is null, onPlayStateChanged does nothing.
     */
    private PolyvVideoView mVideoView;
    /**
     * Its height switches between 16:9 and match-parent on orientation changes; it may stay null.
     */
    private RelativeLayout mParentView;
    private View mBodyView;
    /**
     * When set, back taps and orientation changes are reported to Dart over this channel instead
     * of finishing the activity.
     */
    private MethodChannel mMethodChannel;
    private boolean mHideTopBar;
    private LinearLayout mBuyCourseLayout;
    private PolyvNetworkDetection mDetection;
    private LinearLayout mFlowPlayLayout;
    private TextView mCancelFlowPlayButton;
    /** A full-screen-only controller has no portrait: its back leaves the screen. */
    boolean mLandscapeOnly;

    private final View mTopBar;
    private final View mBottomBar;
    private final TextView mTitleView;
    private final TextView mPlayView;
    private final TextView mTimeView;
    final TextView mScreenView;
    private final TextView mLockView;
    private boolean mLocked;
    private boolean mDisabled;
    /**
     * Trial limit in seconds for the loaded video; 0 or less means none.
     */
    private int mTryTime;
    /**
     * Pending limit that resetView copies into mTryTime, so a new limit never cuts short the video
     * already playing.
     */
    private int mNextTryTime;

    /**
     * Posted by onPlayStateChanged itself, so the refresh repeats while the video plays.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onPlayStateChanged();
        }
    };

    public PolyvPlayerMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.polyv_controller_media, this);
        mTopBar = findViewById(R.id.ll_controller_top);
        mBottomBar = findViewById(R.id.ll_controller_bottom);
        mTitleView = findViewById(R.id.tv_controller_title);
        mPlayView = findViewById(R.id.tv_controller_play);
        mTimeView = findViewById(R.id.tv_controller_time);
        mScreenView = findViewById(R.id.tv_controller_screen);
        mLockView = findViewById(R.id.tv_controller_lock);
        findViewById(R.id.tv_controller_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first leaves landscape, unless the controller is landscape-only; otherwise
                // Dart decides through the channel, and without a channel the activity finishes.
                if (!mLandscapeOnly && PolyvScreenUtils.isLandscape(getActivity())) {
                    changeToPortrait();
                } else if (mMethodChannel != null) {
                    mMethodChannel.invokeMethod("shouldBack", null);
                } else {
                    getActivity().finish();
                }
            }
        });
        mPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPause();
            }
        });
        mScreenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PolyvScreenUtils.isLandscape(getActivity())) {
                    changeToPortrait();
                } else {
                    changeToLandscape();
                }
            }
        });
        mLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the lock only changes which bars show; updateBars applies it.
                mLocked = !mLocked;
                updateBars();
            }
        });
        // Hidden until show is called.
        setVisibility(GONE);
    }

    /** For PlayerActivity: the player's parent resizes with the orientation, the body hides in landscape. */
    public void initConfig(RelativeLayout parentView, View bodyView) {
        mParentView = parentView;
        mBodyView = bodyView;
    }

    /** For the inline player: orientation changes are told to Dart, the top bar may hide in portrait. */
    public void initConfig(RelativeLayout parentView, MethodChannel methodChannel, boolean hideTopBar, LinearLayout buyCourseLayout) {
        mParentView = parentView;
        mMethodChannel = methodChannel;
        mHideTopBar = hideTopBar;
        mBuyCourseLayout = buyCourseLayout;
    }

    /** Play asks first, on mobile data without the user's leave, with the flow layout. */
    public void setPolyvNetworkDetection(PolyvNetworkDetection detection, LinearLayout flowPlayLayout, TextView flowPlayButton,
                                       TextView cancelFlowPlayButton, int fileType) {
        mDetection = detection;
        mFlowPlayLayout = flowPlayLayout;
        mCancelFlowPlayButton = cancelFlowPlayButton;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /** The next video that loads stops at tryTime seconds; 0 or less means no limit. The loaded one keeps its own. */
    public void setTryTime(int tryTime) {
        mNextTryTime = tryTime;
    }

    @Override
    public void setMediaPlayer(PolyvVideoView player) {
        mVideoView = player;
    }

    /** Refreshes the controls, stops a trial at its try time and ticks on while playing. */
    @Override
    public void onPlayStateChanged() {
        // Dropping any pending tick first means at most one is ever queued, however often this is
        // called.
        removeCallbacks(mTick);
        if (mVideoView == null || mDisabled) {
            return;
        }
        int tryMillis = mTryTime * 1000;
        // Once a trial reaches its limit while playing, the video is paused and put back exactly
        // at the limit, and the buy layout shows. No tick is posted, so nothing refreshes until
        // the next state change.
        if (mTryTime > 0 && mVideoView.isPlaying() && mVideoView.getCurrentPosition() >= tryMillis) {
            mVideoView.pause();
            mVideoView.seekTo(tryMillis);
            if (mBuyCourseLayout != null) {
                mBuyCourseLayout.setVisibility(VISIBLE);
            }
            return;
        }
        mPlayView.setText(mVideoView.isPlaying() ? "暂停" : "播放");
        mTimeView.setText(formatTime(mVideoView.getCurrentPosition()) + " / " + formatTime(mVideoView.getDuration()));
        if (mVideoView.isPlaying()) {
            // Ticks every second, but sooner near the limit so the stop lands on time: with a 30 s
            // limit at 29400 ms, the next tick comes in 600 ms. The early return above keeps this
            // delay positive.
            long next = 1000;
            if (mTryTime > 0) {
                next = Math.min(next, tryMillis - mVideoView.getCurrentPosition());
            }
            postDelayed(mTick, next);
        }
    }

    public void playOrPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else if (mDetection != null && !mVideoView.isLocalPlay() && mDetection.isMobileType() && !mDetection.isAllowMobile()) {
            mFlowPlayLayout.setVisibility(VISIBLE);
            mCancelFlowPlayButton.setVisibility(PolyvScreenUtils.isPortrait(getActivity()) ? GONE : VISIBLE);
        } else {
            mVideoView.start();
        }
    }

    public void changeToPortrait() {
        Activity activity = getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait gives the player a 16:9 height computed from the activity; landscape gives it
        // the full parent height.
        setParentHeight(PolyvScreenUtils.generateHeight16_9(activity));
        if (mBodyView != null) {
            mBodyView.setVisibility(VISIBLE);
        }
        if (mCancelFlowPlayButton != null) {
            mCancelFlowPlayButton.setVisibility(GONE);
        }
        if (mMethodChannel != null) {
            mMethodChannel.invokeMethod("showToolBar", null);
        }
        mScreenView.setText("全屏");
        updateBars();
    }

    public void changeToLandscape() {
        Activity activity = getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        PolyvScreenUtils.hideStatusBar(activity);
        setParentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        if (mBodyView != null) {
            mBodyView.setVisibility(GONE);
        }
        if (mMethodChannel != null) {
            mMethodChannel.invokeMethod("hideToolBar", null);
        }
        mScreenView.setText("竖屏");
        updateBars();
    }

    private void setParentHeight(int height) {
        if (mParentView != null) {
            ViewGroup.LayoutParams params = mParentView.getLayoutParams();
            params.height = height;
            mParentView.setLayoutParams(params);
        }
    }

    /** Locked: only the lock shows. The top bar hides in portrait when asked to. */
    private void updateBars() {
        mLockView.setText(mLocked ? "解锁" : "锁定");
        mBottomBar.setVisibility(mLocked ? GONE : VISIBLE);
        boolean hideTop = mHideTopBar && PolyvScreenUtils.isPortrait(getActivity());
        mTopBar.setVisibility(mLocked || hideTop ? GONE : VISIBLE);
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** After a video is loaded: shows its time. */
    public void preparedView() {
        onPlayStateChanged();
    }

    /** Before another video loads: unlocked, no time, the try time given for it. */
    public void resetView() {
        // Applies the try time set for this load; mNextTryTime is kept, so later loads reuse it
        // until setTryTime changes it.
        mTryTime = mNextTryTime;
        mLocked = false;
        updateBars();
        mPlayView.setText("播放");
        mTimeView.setText(formatTime(0) + " / " + formatTime(0));
    }

    public void resume() {
        onPlayStateChanged();
    }

    public void pause() {
        // Stops ticking without marking the controller disabled, so resume restarts the refresh.
        removeCallbacks(mTick);
    }

    /** The screen is gone: no more ticks. */
    public void disable() {
        // Unlike pause, this lasts: onPlayStateChanged returns early from now on, so no new tick
        // can be posted.
        mDisabled = true;
        removeCallbacks(mTick);
    }

    private Activity getActivity() {
        Activity activity = ActivityUtils.getActivityByContext(getContext());
        // Falls back to the top activity when the view's context is not an activity.
        return activity != null ? activity : ActivityUtils.getTopActivity();
    }

    /** Milliseconds as mm:ss. */
    public static String formatTime(int millis) {
        // Integer division drops the sub-second part: 75500 ms gives 75 s, shown as 01:15. Minutes
        // are not wrapped into hours, so 3725000 ms shows 62:05.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
