/*
 * Plays one video full screen in landscape through a Polyv video view, taking the vid, title, a
 * local flag and the previous page path from the launching intent. onCreate wires views and
 * gesture listeners in initView and then calls play(). play() either sets the vid directly or,
 * when not local, loads the video info off the main thread in LoadVideoJson before setting it.
 * When playback is prepared, the remembered position for this vid and user is read from the time
 * history table into seekPosition, and onPause writes the current position back. Swipe and tap
 * gestures change brightness, volume, position and controller visibility unless the controller is
 * locked.
 */
package com.zenvavik.teach.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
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
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.beans.TimeHistoryBean;
import com.zenvavik.teach.db.TimeHistoryBeanDao;
import com.zenvavik.teach.polyv.FullscreenMediaController;
import com.zenvavik.teach.polyv.util.PolyvScreenUtils;
import com.zenvavik.teach.polyv.view.PolyvLoadingLayout;
import com.zenvavik.teach.polyv.view.PolyvPlayerLightView;
import com.zenvavik.teach.polyv.view.PolyvPlayerPlayErrorView;
import com.zenvavik.teach.polyv.view.PolyvPlayerProgressView;
import com.zenvavik.teach.polyv.view.PolyvPlayerVolumeView;
import com.zenvavik.teach.utils.MyTimeDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * The activity owns the player and the controller for their whole life: it releases the view in
 * play() and destroys it in onDestroy.
 */
public class FullscreenPlayActivity extends AppCompatActivity {

    private PolyvVideoView mVideoView;
    private String mTitle;
    private String mVid;
    private RelativeLayout mParentView;
    private FullscreenMediaController mController;

    // 手势快进位置与播放状态
    private int fastForwardPos = 0;
    /**
     * Holds what onActivityStop returned at the last pause; onResume resumes the video view only
     * when this is true.
     */
    private boolean isPlay = false;

    private PolyvLoadingLayout mLoadingLayout = null; // 缓冲动画
    private PolyvPlayerPlayErrorView mPlayErrorView = null; // 播放出错
    private PolyvMarqueeView mMarqueeView = null; // 跑马灯
    private LinearLayout ll_seek; // 记忆时间
    private ImageView iv_close_seek;
    private TextView tv_do_seek;
    private TextView tv_seek_time;
    /**
     * The position read from history in onPrepared, or 0 when there is no record; tapping
     * tv_do_seek seeks here.
     */
    private long seekPosition;

    // 手势配置
    private PolyvPlayerLightView mLightView = null; // 亮度view
    private PolyvPlayerVolumeView mVolumeView = null; // 音量view
    private PolyvPlayerProgressView mProgressView = null; // 进度view

    private MyTimeDbHelper mTimeHelper;
    /**
     * Defaults to true when the intent has no such extra, so play() then sets the vid directly
     * without loading video info.
     */
    private boolean isLocal;
    /**
     * The page the user came from, sent as the source page on create and as the target page on
     * destroy.
     */
    private String prePath;

    /**
     * The reverse of prePath in the two tracking calls, so entering and leaving this page are
     * recorded as opposite moves.
     */
    private static final String PAGE_PATH = "/video_play";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_play);
        Intent intent = getIntent();
        mVid = intent.getStringExtra("vid");
        mTitle = intent.getStringExtra("title");
        isLocal = intent.getBooleanExtra("isLocal", true);
        prePath = intent.getStringExtra("prePath");

        // 获取daoSession
        mTimeHelper = MyTimeDbHelper.getInstance(((MyApplication) getApplication()).getDaoSession());

        // Must run before initPlayErrorView and play(), because the view fields stay null until
        // initView looks them up.
        initView();
        initPlayErrorView();
        PolyvScreenUtils.hideStatusBar(this);
        PolyvScreenUtils.generateHeight16_9(this);
        // The controller is switched to landscape and shown before play() hides and resets it for
        // the new video.
        mController.changeToLandscape();
        mController.show();
        play();
        // sensorsdata 页面打点
        MyUtils.sensorsPageTrack(prePath, PAGE_PATH);
    }

    private void initPlayErrorView() {
        mPlayErrorView.setRetryPlayListener(new PolyvPlayerPlayErrorView.IRetryPlayListener() {
            @Override
            public void onRetry() {
                // Retrying repeats the whole play() path, so the old playback is released and a
                // non-local video's info is loaded again.
                play();
            }
        });
    }

    private void initView() {
        mParentView = findViewById(R.id.rl_parent);
        mVideoView = findViewById(R.id.player);
        mMarqueeView = findViewById(R.id.polyv_marquee_view);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mPlayErrorView = findViewById(R.id.polyv_player_play_error_view);
        mController = findViewById(R.id.polyv_player_media_controller);
        mLightView = findViewById(R.id.polyv_player_light_view);
        mVolumeView = findViewById(R.id.polyv_player_volume_view);
        mProgressView = findViewById(R.id.polyv_player_progress_view);
        ll_seek = findViewById(R.id.ll_seek);
        iv_close_seek = findViewById(R.id.iv_close_seek);
        tv_seek_time = findViewById(R.id.tv_seek_time);
        tv_do_seek = findViewById(R.id.tv_do_seek);

        // The listener makes the panel clickable, so taps on the panel are taken by it and only
        // tracked, not passed to the views below.
        ll_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        iv_close_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_seek.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tv_do_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the player is prepared, a tap only records the click and the panel stays
                // visible.
                if (mVideoView.isPreparedState()) {
                    ll_seek.setVisibility(View.GONE);
                    mVideoView.seekTo(seekPosition);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mController.initConfig(mParentView, mTitle);
        mVideoView.setMediaController(mController);
        mVideoView.setNeedGestureDetector(true);
        mVideoView.setPlayerBufferingIndicator(mLoadingLayout);
        mLoadingLayout.bindVideoView(mVideoView);
        mVideoView.disableScreenCAP(this, true);
        // The marquee is turned on only when a user id is present; an empty or null id leaves it
        // off.
        mVideoView.setOpenMarquee(!TextUtils.isEmpty(MyUtils.getUserId()));
        // The marquee text includes the logged-in account read from stored preferences.
        mVideoView.setMarqueeView(mMarqueeView, new PolyvMarqueeItem().setStyle(1).setDuration(10000)
                .setText("视频版权@示例学堂，登录用户 " + MyUtils.getString("flutter.user_account") + " [本条仅自己可见]")
                .setSize(13).setColor(Color.WHITE).setTextAlpha(70)
                .setInterval(1000).setLifeTime(1000).setTweenTime(1000)
                .setHasStroke(true).setBlurStroke(true).setStrokeWidth(3).setStrokeColor(Color.GRAY).setReappearTime(3000)
                .setStrokeAlpha(70));

        mVideoView.setAutoContinue(true);
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                mController.preparedView();
                mProgressView.setViewMaxValue(mVideoView.getDuration());
                // The remembered point of this vid for this user, where the seek panel's tv_do_seek goes.
                List<TimeHistoryBean> times = mTimeHelper.searchWhere(TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()),
                        TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                // Only the first matching record is used; with no record seekPosition becomes 0,
                // so the seek panel goes to the start.
                seekPosition = times.size() > 0 ? times.get(0).getTime() : 0;
            }
        });
        mVideoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
                // The error view gets the player along with the reason, and its retry button leads
                // back to play() through initPlayErrorView.
                mPlayErrorView.show(playErrorReason, mVideoView);
                return true;
            }
        });
        mVideoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                // Each up callback on the left side adds 5 to the brightness and caps it at 100;
                // for example 97 becomes 102 and is then set to 100.
                int brightness = 5 + mVideoView.getBrightness(FullscreenPlayActivity.this);
                if (brightness > 100) {
                    brightness = 100;
                }
                mVideoView.setBrightness(FullscreenPlayActivity.this, brightness);
                mLightView.setViewLightValue(brightness, end);
            }
        });
        mVideoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                // Each down callback takes 5 off and stops at 0; for example 3 becomes -2 and is
                // then set to 0.
                int brightness = mVideoView.getBrightness(FullscreenPlayActivity.this) - 5;
                if (brightness < 0) {
                    brightness = 0;
                }
                mVideoView.setBrightness(FullscreenPlayActivity.this, brightness);
                mLightView.setViewLightValue(brightness, end);
            }
        });
        mVideoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                // Each up callback on the right side raises the volume by 10, capped at 100; for
                // example 95 gives 105, which is then set to 100.
                int volume = 10 + mVideoView.getVolume();
                if (volume > 100) {
                    volume = 100;
                }
                mVideoView.setVolume(volume);
                mVolumeView.setViewVolumeValue(volume, end);
            }
        });
        mVideoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                // Each down callback lowers it by 10, stopping at 0; for example 4 gives -6, which
                // is then set to 0.
                int volume = mVideoView.getVolume() - 10;
                if (volume < 0) {
                    volume = 0;
                }
                mVideoView.setVolume(volume);
                mVolumeView.setViewVolumeValue(volume, end);
            }
        });
        mVideoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean changePosition, int seconds, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                // A fastForwardPos of 0 means no swipe is in progress, so the first callback of a
                // swipe starts from the current playback position.
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }

                if (end) {
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0;
                    }
                    // A negative target has already been raised to 0 above, so the seek never goes
                    // before the start; playback restarts if the video had completed.
                    mVideoView.seekTo(fastForwardPos);
                    if (mVideoView.isCompletedState()) {
                        mVideoView.start();
                    }
                    // Resetting to 0 ends the swipe, so the next swipe starts again from the
                    // current position.
                    fastForwardPos = 0;
                } else {
                    // A target at or below 0 is stored as -1 rather than 0, so the next callback
                    // does not take it as "no swipe" and reload the current position. For example,
                    // at 3000 with 5 seconds, 3000 - 5000 = -2000 becomes -1, and the end callback
                    // then seeks to 0.
                    fastForwardPos -= seconds * 1000;
                    if (fastForwardPos <= 0) {
                        fastForwardPos = -1;
                    }
                }
                mProgressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), end, false);
            }
        });
        mVideoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean changePosition, int seconds, boolean end) {
                if (mController.isLocked()) {
                    return;
                }
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }

                if (end) {
                    // The target is capped at the duration, so a swipe past the end lands on the
                    // last position.
                    if (fastForwardPos > mVideoView.getDuration()) {
                        fastForwardPos = mVideoView.getDuration();
                    }
                    // If the video has not completed, the player seeks to the target. If it has
                    // completed, it seeks and starts again only when the target is short of the
                    // end. With a 60000 duration and a target of 60000 after completion, nothing
                    // happens.
                    if (!mVideoView.isCompletedState()) {
                        mVideoView.seekTo(fastForwardPos);
                    } else if (mVideoView.isCompletedState() && fastForwardPos != mVideoView.getDuration()) {
                        mVideoView.seekTo(fastForwardPos);
                        mVideoView.start();
                    }
                    fastForwardPos = 0;
                } else {
                    // Each callback moves the target forward by seconds × 1000 and caps it at the
                    // duration.
                    fastForwardPos += seconds * 1000;
                    if (fastForwardPos > mVideoView.getDuration()) {
                        fastForwardPos = mVideoView.getDuration();
                    }
                }
                mProgressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), end, true);
            }
        });
        mVideoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                // Taps are ignored unless the player is in a playback state or has ended with an
                // exception.
                if (!mVideoView.isInPlaybackState() && !mVideoView.isExceptionCompleted()) {
                    return;
                }
                if (mController != null) {
                    if (mController.isShowing()) {
                        mController.hide();
                    } else {
                        mController.show();
                    }
                }
            }
        });
        mVideoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener() {
            @Override
            public void callback() {
                if (!mVideoView.isInPlaybackState() && !mVideoView.isExceptionCompleted()) {
                    return;
                }
                // A double tap toggles play and pause only when the controller is not locked.
                if (mController != null && !mController.isLocked()) {
                    mController.playOrPause();
                }
            }
        });
    }

    private void play() {
        // With no vid nothing is released or reset, and the screen stays as onCreate left it.
        if (TextUtils.isEmpty(mVid)) {
            return;
        }
        // The old playback and the controller, progress, loading and error views are all cleared
        // before the new vid is set, so a retry starts from a blank state.
        mVideoView.release();
        mController.hide();
        mController.resetView();
        mProgressView.resetMaxValue();
        mLoadingLayout.setVisibility(View.GONE);
        mPlayErrorView.hide();
        if (isLocal) {
            mVideoView.setVid(mVid);
        } else {
            // Each call starts a new task, so each retry on a non-local video fetches its info
            // again.
            new LoadVideoJson(mVid).execute();
        }
    }

    /**
     * An inner class, so onPostExecute can reach the activity's player and error view on the main
     * thread.
     */
    private class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {
        /**
         * Keeps the vid passed in when the task was created, which hides the activity's field of
         * the same name.
         */
        private final String mVid;

        LoadVideoJson(String vid) {
            mVid = vid;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... params) {
            // Any exception while loading leaves video null, for which onPostExecute shows the
            // error view.
            Video video = null;
            try {
                // 获取视频信息
                video = PolyvSDKUtil.loadVideoJSON2Video(mVid);
            } catch (Exception e) {
                // The exception is only printed; the null return is what tells onPostExecute that
                // loading failed.
                e.printStackTrace();
            }
            return video;
        }

        @Override
        protected void onPostExecute(PolyvVideoVO v) {
            super.onPostExecute(v);
            // A load that ends after the screen is gone is dropped.
            if (isDestroyed()) {
                return;
            }
            if (v == null) {
                mPlayErrorView.show(PolyvPlayErrorReason.VIDEO_INFO_ERROR, mVideoView);
                return;
            }
            // The value from getDfNum is passed to setVid together with the vid.
            int df = v.getDfNum();
            mVideoView.setVid(mVid, df);
        }
    }

    // 锁屏时屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mController != null && mController.isLocked()) {
            return true;
        }
        // Every other key, and the back key while the controller is unlocked, gets the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPlay) {
            mVideoView.onActivityResume();
        }
        // The controller is resumed whether or not the video is.
        mController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is kept so that onResume can tell whether to resume playback.
        isPlay = mVideoView.onActivityStop();
        mController.pause();
        // 记忆当前历史时间点
        if (mVideoView.getCurrentPosition() > 0) {
            // A record that already exists for this vid and user is updated in place; otherwise a
            // new one is inserted. A position of 0 writes nothing, so an older saved point stays
            // in place.
            if (mTimeHelper.searchWhere(TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()), TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId())).size() > 0) {
                mTimeHelper.update(mVideoView.getCurrentPosition(), TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()), TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
            } else {
                TimeHistoryBean time = new TimeHistoryBean();
                time.setTime(mVideoView.getCurrentPosition());
                time.setVid(mVideoView.getCurrentVid());
                time.setUserId(MyUtils.getUserId());
                mTimeHelper.insertOrReplace(time);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sensorsdata 页面打点
        MyUtils.sensorsPageTrack(PAGE_PATH, prePath);
        // The player is destroyed after the leave event is tracked, and the controller is disabled
        // after that.
        mVideoView.destroy();
        mController.disable();
    }
}
