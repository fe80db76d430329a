// Stand-in for the Polyv VOD SDK's player view (working stand-in, a plain renderer): no decoder
// runs. setVid takes the duration from the video info that PolyvSDKUtil loads from the video
// server stand-in, or plays the downloaded file when it is there (isLocalPlay), with the duration
// of the info that the downloader kept beside it. As the SDK's play records do, the app's
// preferences keep the last position of each vid when it is released (0 once played to its end);
// with setAutoContinue(true) a vid loaded again goes on from there. The view keeps the
// position on the clock while playing, has the prepared, playing, paused and completed states with
// their listeners, seek, brightness (the window's) and volume, reports a play error for a vid that
// it cannot load, turns touches into the gesture callbacks and draws the vid and the position.
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

import java.io.File;

public class PolyvVideoView extends FrameLayout implements PolyvVideoViewListenerEvent {
    private static final int IDLE = 0, LOADING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5, ERROR = 6;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    private String vid;
    private boolean localPlay;
    private long duration;
    private long position;
    private long startedAt;
    private int volume = 100;
    private boolean openMarquee;
    private boolean autoContinue;
    private int loadCount;

    private PolyvBaseMediaController mediaController;
    private View bufferingIndicator;
    private PolyvMarqueeView marqueeView;
    private PolyvMarqueeItem marqueeItem;
    private GestureDetector gestureDetector;
    private int scrollMode;
    private boolean lastForward;

    private IPolyvOnPreparedListener2 onPreparedListener;
    private IPolyvOnCompletionListener2 onCompletionListener;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener;
    private IPolyvOnGestureClickListener onGestureClickListener;
    private IPolyvOnGestureDoubleClickListener onGestureDoubleClickListener;
    private IPolyvOnGestureLeftUpListener onGestureLeftUpListener;
    private IPolyvOnGestureLeftDownListener onGestureLeftDownListener;
    private IPolyvOnGestureRightUpListener onGestureRightUpListener;
    private IPolyvOnGestureRightDownListener onGestureRightDownListener;
    private IPolyvOnGestureSwipeLeftListener onGestureSwipeLeftListener;
    private IPolyvOnGestureSwipeRightListener onGestureSwipeRightListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            setState(COMPLETED);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    };

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setVid(String vid) {
        setVid(vid, 0);
    }

    /** Loads the vid off the main thread, then prepares and starts it. */
    public void setVid(final String vid, final int bitRate) {
        release();
        this.vid = vid;
        setState(LOADING);
        final int load = ++loadCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long[] info = null;
                try {
                    info = load(vid, bitRate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final long[] result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == loadCount && state == LOADING) {
                            onLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The duration in ms of the vid, and 1 when it plays from its downloaded file. */
    private static long[] load(String vid, int bitRate) throws Exception {
        File file = downloadedFile(vid, bitRate);
        if (file != null) {
            return new long[]{PolyvDownloaderManager.readVideoInfo(file).getDuration() * 1000L, 1};
        }
        Video video = PolyvSDKUtil.loadVideoJSON2Video(vid);
        return new long[]{video.getDuration() * 1000L, 0};
    }

    /** The downloaded file of the vid at that bit rate, or at any bit rate for 0; null if none. */
    private static File downloadedFile(String vid, int bitRate) {
        File dir = PolyvDownloaderManager.getDownloadDir();
        if (dir == null) {
            return null;
        }
        if (bitRate > 0) {
            File file = PolyvDownloaderManager.getDownloadFile(vid, bitRate);
            return file.isFile() ? file : null;
        }
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(vid + "_") && files[i].getName().endsWith(".mp4")) {
                return files[i];
            }
        }
        return null;
    }

    private void onLoaded(long[] info) {
        if (info == null) {
            setState(ERROR);
            if (onVideoPlayErrorListener != null) {
                onVideoPlayErrorListener.onVideoPlayError(PolyvPlayErrorReason.VIDEO_INFO_ERROR);
            }
            return;
        }
        duration = info[0];
        localPlay = info[1] == 1;
        position = autoContinue ? records().getLong(vid, 0) : 0;
        setState(PREPARED);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
        start();
    }

    public void start() {
        if (!isInPlaybackState() || state == PLAYING) {
            return;
        }
        if (state == COMPLETED) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, duration - position);
        setState(PLAYING);
    }

    public void pause() {
        if (state == PLAYING) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            setState(PAUSED);
        }
    }

    /**
     * The argument is ignored in this stub, where no audio plays and no audio focus is held; the
     * SDK's player gives up audio focus when it is true.
     */
    public void pause(boolean abandonAudioFocus) {
        pause();
    }

    public void seekTo(long msec) {
        if (!isInPlaybackState()) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (state == PLAYING) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
        } else if (state == COMPLETED && position < duration) {
            state = PAUSED;
        }
        setState(state);
    }

    /** Stops and forgets the current video, keeping its position. */
    public void release() {
        if (isInPlaybackState()) {
            records().edit().putLong(vid, state == COMPLETED ? 0 : getCurrentPosition()).apply();
        }
        handler.removeCallbacks(completion);
        loadCount++;
        vid = null;
        localPlay = false;
        duration = 0;
        position = 0;
        setState(IDLE);
    }

    public void destroy() {
        release();
        mediaController = null;
    }

    /** Pauses for the activity's onPause; returns whether it was playing. */
    public boolean onActivityStop() {
        boolean wasPlaying = isPlaying();
        pause();
        return wasPlaying;
    }

    public void onActivityResume() {
        start();
    }

    public int getCurrentPosition() {
        if (state == PLAYING) {
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return (int) position;
    }

    public int getDuration() {
        return (int) duration;
    }

    public String getCurrentVid() {
        return vid;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public boolean isInPlaybackState() {
        return state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED;
    }

    public boolean isPreparedState() {
        return isInPlaybackState();
    }

    public boolean isCompletedState() {
        return state == COMPLETED;
    }

    /** No playback here ends early, so this is never true. */
    public boolean isExceptionCompleted() {
        return false;
    }

    public boolean isLocalPlay() {
        return localPlay;
    }

    /** Brightness 0..100 of the activity's window, or of the system when the window has none. */
    public int getBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b < 0) {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127) * 100 / 255;
        }
        return Math.round(b * 100);
    }

    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(params);
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Only the number is kept, clamped to 0..100 (150 gives 100, -5 gives 0); nothing sounds in
     * this stub, whereas the SDK's volume changes what the player plays out.
     */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void setMediaController(PolyvBaseMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
    }

    /**
     * This stub shows the indicator only in the LOADING state that setVid enters, never during
     * play; the SDK's player also shows it while playback buffers.
     */
    public void setPlayerBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    /** Keeps the window out of screenshots and screen recordings. */
    public void disableScreenCAP(Activity activity, boolean disable) {
        if (disable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void setOpenMarquee(boolean open) {
        openMarquee = open;
    }

    public void setMarqueeView(PolyvMarqueeView view, PolyvMarqueeItem item) {
        marqueeView = view;
        marqueeItem = item;
    }

    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    private SharedPreferences records() {
        return getContext().getSharedPreferences("polyv_play_records", Context.MODE_PRIVATE);
    }

    private void setState(int newState) {
        state = newState;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(state == LOADING ? VISIBLE : GONE);
        }
        if (marqueeView != null) {
            marqueeView.show(openMarquee ? marqueeItem : null, state == PLAYING);
        }
        if (mediaController != null) {
            mediaController.onPlayStateChanged();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (vid != null) {
            float y = getHeight() / 2f;
            canvas.drawText(vid, 16, y, paint);
            canvas.drawText(getCurrentPosition() / 1000 + " / " + duration / 1000 + " s", 16, y + paint.getTextSize() * 1.5f, paint);
        }
    }

    // ---- gestures ----

    public void setNeedGestureDetector(boolean need) {
        gestureDetector = need ? new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = 0;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onGestureClickListener != null) {
                    onGestureClickListener.callback(false, true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onGestureDoubleClickListener != null) {
                    onGestureDoubleClickListener.callback();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollMode == 0) {
                    // 1 seeks, 2 is brightness (left half), 3 is volume (right half).
                    scrollMode = Math.abs(distanceX) >= Math.abs(distanceY) ? 1 : e1.getX() < getWidth() / 2f ? 2 : 3;
                }
                if (scrollMode == 1) {
                    lastForward = distanceX < 0;
                    swipe(true, Math.max(1, (int) Math.abs(distanceX) / 20), false);
                } else {
                    lastForward = distanceY > 0;
                    slide(true, false);
                }
                return true;
            }
        }) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollMode != 0) {
            if (scrollMode == 1) {
                swipe(false, 0, true);
            } else {
                slide(false, true);
            }
            scrollMode = 0;
        }
        return true;
    }

    private void swipe(boolean changePosition, int seconds, boolean end) {
        if (lastForward && onGestureSwipeRightListener != null) {
            onGestureSwipeRightListener.callback(changePosition, seconds, end);
        } else if (!lastForward && onGestureSwipeLeftListener != null) {
            onGestureSwipeLeftListener.callback(changePosition, seconds, end);
        }
    }

    private void slide(boolean changePosition, boolean end) {
        if (scrollMode == 2) {
            if (lastForward && onGestureLeftUpListener != null) {
                onGestureLeftUpListener.callback(changePosition, end);
            } else if (!lastForward && onGestureLeftDownListener != null) {
                onGestureLeftDownListener.callback(changePosition, end);
            }
        } else if (lastForward && onGestureRightUpListener != null) {
            onGestureRightUpListener.callback(changePosition, end);
        } else if (!lastForward && onGestureRightDownListener != null) {
            onGestureRightDownListener.callback(changePosition, end);
        }
    }

    // ---- listeners ----

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 listener) {
        onVideoPlayErrorListener = listener;
    }

    public void setOnGestureClickListener(IPolyvOnGestureClickListener listener) {
        onGestureClickListener = listener;
    }

    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener listener) {
        onGestureDoubleClickListener = listener;
    }

    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener listener) {
        onGestureLeftUpListener = listener;
    }

    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener listener) {
        onGestureLeftDownListener = listener;
    }

    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener) {
        onGestureRightUpListener = listener;
    }

    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener) {
        onGestureRightDownListener = listener;
    }

    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener) {
        onGestureSwipeLeftListener = listener;
    }

    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener) {
        onGestureSwipeRightListener = listener;
    }
}
