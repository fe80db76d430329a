/*
 * Hosts a video player above one of five course content fragments and plays whichever video those
 * fragments choose. onCreate reads the launch extras, builds the views and the fragment named by
 * pageType, and wires the gesture, error and network callbacks. A fragment reports its choice
 * through onFragmentInteraction, which saves the position of the video being left, sets mVid and
 * calls play. play checks the mobile data rule, resets the player views, then loads the video info
 * off the main thread in LoadVideoJson before handing the vid to the player. Watched positions are
 * stored per vid and user, written on pause and before each switch, and read back when a video is
 * prepared.
 */
package com.zenvavik.teach;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.beans.TimeHistoryBean;
import com.zenvavik.teach.db.PlayHistoryBeanDao;
import com.zenvavik.teach.db.TimeHistoryBeanDao;
import com.zenvavik.teach.fragment.CourseGuideFragment;
import com.zenvavik.teach.fragment.KnowledgeListFragment;
import com.zenvavik.teach.fragment.MasterListFragment;
import com.zenvavik.teach.fragment.ProStreamFragment;
import com.zenvavik.teach.fragment.VideoCourseListFragment;
import com.zenvavik.teach.polyv.PolyvPlayerMediaController;
import com.zenvavik.teach.polyv.util.PolyvNetworkDetection;
import com.zenvavik.teach.polyv.util.PolyvScreenUtils;
import com.zenvavik.teach.polyv.view.PolyvLoadingLayout;
import com.zenvavik.teach.polyv.view.PolyvPlayerLightView;
import com.zenvavik.teach.polyv.view.PolyvPlayerPlayErrorView;
import com.zenvavik.teach.polyv.view.PolyvPlayerPreviewView;
import com.zenvavik.teach.polyv.view.PolyvPlayerProgressView;
import com.zenvavik.teach.polyv.view.PolyvPlayerVolumeView;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyTimeDbHelper;
import com.zenvavik.teach.utils.MyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * The activity is the listener for all five content fragments, so each of them reports a picked
 * video through one of the two onFragmentInteraction overloads below.
 */
public class PlayerActivity extends FragmentActivity implements CourseGuideFragment.OnFragmentInteractionListener,
        ProStreamFragment.OnFragmentInteractionListener, VideoCourseListFragment.OnFragmentInteractionListener,
        KnowledgeListFragment.OnFragmentInteractionListener, MasterListFragment.OnFragmentInteractionListener {
    private static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Page path sent to the analytics helper: prePath to this page when the screen is created, and
     * this page back to prePath when it is destroyed.
     */
    private static final String PAGE_PATH = "/video_play";

    /**
     * Values of the "pageType" extra; initView adds the matching fragment to body_view for each
     * one.
     */
    public static final int PAGE_TYPE_GUIDE = 0;
    public static final int PAGE_TYPE_STREAM = 1;
    public static final int PAGE_TYPE_VIDEO = 2;
    public static final int PAGE_TYPE_KNOWLEDGE = 3;
    public static final int PAGE_TYPE_MASTER = 4;

    /**
     * Read from the intent with a default of -1, which matches no case in initView, so the body
     * then stays empty.
     */
    private int mPageType;
    private String mJsonStr;
    private String mTitle;
    private String mCover;
    private String mChannelId;
    private String mCourseId;

    private MyHistoryDbHelper mHelper;
    private MyTimeDbHelper mTimeHelper;

    /**
     * Target position of a horizontal drag in the same unit as getCurrentPosition; 0 means no drag
     * is in progress, and both swipe listeners reset it to 0 when a drag ends.
     */
    private int fastForwardPos = 0;
    /**
     * Set in onPause from what onActivityStop returns, and checked in onResume to decide whether
     * the player is resumed.
     */
    private boolean isPlay = false;

    /**
     * Page the caller came from, used only for the analytics page events in onCreate and
     * onDestroy.
     */
    private String prePath;
    /**
     * Stored position of the current vid for the current user, loaded in onPrepared and used as
     * the seek target of tv_do_seek; 0 when nothing is stored.
     */
    private long seekPosition;

    private RelativeLayout mParentView;
    private FrameLayout mBodyView;
    private PolyvVideoView mVideoView;
    private PolyvMarqueeView mMarqueeView;
    private PolyvLoadingLayout mLoadingLayout;
    private PolyvPlayerPlayErrorView mPlayErrorView;
    private PolyvPlayerPreviewView mFirstStartView;
    private PolyvPlayerMediaController mController;
    private PolyvPlayerLightView mLightView;
    private PolyvPlayerVolumeView mVolumeView;
    private PolyvPlayerProgressView mProgressView;
    private LinearLayout mFlowPlayLayout;
    private LinearLayout ll_seek;
    private ImageView iv_close_seek;
    private TextView tv_seek_time;
    private TextView tv_do_seek;
    private TextView mFlowPlayButton;
    private TextView mCancelFlowPlayButton;
    private PolyvNetworkDetection mDetection;
    private View.OnClickListener mFlowButtonOnClickListener;

    /**
     * Passed only to the stream fragment; it defaults to true when the extra is absent.
     */
    private boolean canSwitch = true;
    /**
     * Vid chosen by a fragment; play does nothing while it is null or empty, so nothing loads
     * until a fragment reports a video.
     */
    private String mVid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        // The extras must be read before initView, because initView picks and builds the fragment
        // from them.
        mPageType = intent.getIntExtra("pageType", -1);
        mJsonStr = intent.getStringExtra("jsonStr");
        mTitle = intent.getStringExtra("title");
        mCover = intent.getStringExtra("cover");
        mChannelId = intent.getStringExtra("channelId");
        mCourseId = intent.getStringExtra("courseId");
        prePath = intent.getStringExtra("prePath");
        canSwitch = intent.getBooleanExtra("canSwitch", true);

        // Both history helpers share the application's DAO session; the cast assumes the
        // application class is MyApplication.
        MyApplication application = (MyApplication) getApplication();
        mHelper = MyHistoryDbHelper.getInstance(application.getDaoSession());
        mTimeHelper = MyTimeDbHelper.getInstance(application.getDaoSession());

        // initView has to come first, since initPlayErrorView and initNetworkDetection use views
        // and the controller that it looks up.
        initView();
        initPlayErrorView();
        initNetworkDetection(0);
        // The player is sized to a 16:9 height and the controller starts in portrait before any
        // video is chosen.
        PolyvScreenUtils.generateHeight16_9(this);
        mController.changeToPortrait();
        MyUtils.sensorsPageTrack(prePath, PAGE_PATH);
    }

    /**
     * Creates the network watcher and hands it, together with the mobile data prompt views, to the
     * controller, then reacts to changes of network type while a video is shown.
     */
    private void initNetworkDetection(int fileType) {
        mDetection = new PolyvNetworkDetection(this);
        mController.setPolyvNetworkDetection(mDetection, mFlowPlayLayout, mFlowPlayButton, mCancelFlowPlayButton, fileType);
        mDetection.setOnNetworkChangedListener(new PolyvNetworkDetection.IOnNetworkChangedListener() {
            @Override
            public void onChanged(int newNetworkType) {
                // Local playback uses no network, so changes of network type are ignored for it.
                if(mVideoView.isLocalPlay()){
                    return;
                }
                // On mobile data without permission, only a video that is playing is paused and
                // the prompt shown; a paused or idle player is left as it is.
                if(mDetection.isMobileType()) {
                    if (!mDetection.isAllowMobile() && mVideoView.isPlaying()) {
                        mVideoView.pause(true);
                        mFlowPlayLayout.setVisibility(View.VISIBLE);
                        // The cancel button, which turns the screen back to portrait, is only
                        // useful in landscape, so it is hidden in portrait.
                        if(PolyvScreenUtils.isPortrait(PlayerActivity.this)) {
                            mCancelFlowPlayButton.setVisibility(View.GONE);
                        } else {
                            mCancelFlowPlayButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if(mDetection.isWifiType()) {
                    // Only acts if the mobile data prompt is up: it resumes a player that already
                    // has playback state, or otherwise starts a fresh load through play without
                    // auto start.
                    if (mFlowPlayLayout.getVisibility() == View.VISIBLE) {
                        mFlowPlayLayout.setVisibility(View.GONE);
                        if (mVideoView.isInPlaybackState()) {
                            mVideoView.start();
                        } else {
                            play(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * A retry calls play(true), so the video starts at once instead of showing the start preview
     * again.
     */
    private void initPlayErrorView() {
        mPlayErrorView.setRetryPlayListener(new PolyvPlayerPlayErrorView.IRetryPlayListener() {
            @Override
            public void onRetry() {
                play(true);
            }
        });
    }

    /**
     * Looks up all views, adds the content fragment, and wires the player to its controller,
     * marquee, error view and gesture callbacks.
     */
    private void initView() {
        mParentView = this.findViewById(R.id.rl_parent);
        mBodyView = this.findViewById(R.id.body_view);
        mVideoView = this.findViewById(R.id.player);
        mMarqueeView = this.findViewById(R.id.polyv_marquee_view);
        mLoadingLayout = this.findViewById(R.id.loading_layout);
        mPlayErrorView = this.findViewById(R.id.polyv_player_play_error_view);
        mFirstStartView = this.findViewById(R.id.first_start_view);
        mController = this.findViewById(R.id.polyv_player_media_controller);
        mLightView = this.findViewById(R.id.polyv_player_light_view);
        mVolumeView = this.findViewById(R.id.polyv_player_volume_view);
        mProgressView = this.findViewById(R.id.polyv_player_progress_view);
        mFlowPlayLayout = this.findViewById(R.id.flow_play_layout);
        mFlowPlayButton = this.findViewById(R.id.flow_play_button);
        mCancelFlowPlayButton = this.findViewById(R.id.cancel_flow_play_button);
        ll_seek = this.findViewById(R.id.ll_seek);
        iv_close_seek = this.findViewById(R.id.iv_close_seek);
        tv_seek_time = this.findViewById(R.id.tv_seek_time);
        tv_do_seek = this.findViewById(R.id.tv_do_seek);
        ll_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消耗点击事件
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
                // The seek only runs once the player is prepared; before that the tap leaves the
                // panel open and does nothing.
                if (mVideoView.isPreparedState()) {
                    ll_seek.setVisibility(View.GONE);
                    mVideoView.seekTo(seekPosition);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each page type passes a different set of extras to its fragment; with a type outside 0
        // to 4 no fragment is added and the empty transaction is still committed.
        switch (mPageType) {
            case PAGE_TYPE_GUIDE:
                transaction.add(R.id.body_view, CourseGuideFragment.newInstance(mJsonStr, mTitle, mCover));
                break;
            case PAGE_TYPE_STREAM:
                transaction.add(R.id.body_view, ProStreamFragment.newInstance(mJsonStr, mTitle, mChannelId, mCover, canSwitch));
                break;
            case PAGE_TYPE_VIDEO:
                transaction.add(R.id.body_view, VideoCourseListFragment.newInstance(mJsonStr, mTitle, mCover, mCourseId));
                break;
            case PAGE_TYPE_KNOWLEDGE:
                transaction.add(R.id.body_view, KnowledgeListFragment.newInstance(mJsonStr, mTitle));
                break;
            case PAGE_TYPE_MASTER:
                transaction.add(R.id.body_view, MasterListFragment.newInstance(mJsonStr, mTitle));
                break;
        }
        transaction.commit();

        // The controller gets the parent and body layouts, which it can use when it switches
        // between portrait and landscape.
        mController.initConfig(mParentView, mBodyView);
        mVideoView.setMediaController(mController);
        mVideoView.setNeedGestureDetector(true);
        mVideoView.setPlayerBufferingIndicator(mLoadingLayout);
        mLoadingLayout.bindVideoView(mVideoView);
        mVideoView.disableScreenCAP(this, true);
        // The marquee is switched on only when a user id is stored, and its text includes the
        // account value read by MyUtils.getString.
        mVideoView.setOpenMarquee(!TextUtils.isEmpty(MyUtils.getUserId()));
        mVideoView.setMarqueeView(mMarqueeView, new PolyvMarqueeItem().setStyle(1)
                .setDuration(10000)
                .setText("视频版权@示例课堂，登录用户 " + MyUtils.getString("flutter.user_account") + " [本条仅自己可见]")
                .setSize(13)
                .setColor(Color.WHITE)
                .setTextAlpha(70)
                .setInterval(1000)
                .setLifeTime(1000)
                .setTweenTime(1000)
                .setHasStroke(true)
                .setBlurStroke(true)
                .setStrokeWidth(3)
                .setStrokeColor(Color.GRAY)
                .setReappearTime(3000)
                .setStrokeAlpha(70));
        mVideoView.setAutoContinue(true);
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                // After preparation the controller updates its view and the drag progress view
                // takes the video duration as its maximum.
                mController.preparedView();
                mProgressView.setViewMaxValue(mVideoView.getDuration());
                // The remembered point of this vid for this user, where the seek panel's tv_do_seek goes.
                List<TimeHistoryBean> times = mTimeHelper.searchWhere(TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()),
                        TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
                // Only the first matching row is used; with no row the seek target is 0, the start
                // of the video.
                seekPosition = times.size() > 0 ? times.get(0).getTime() : 0;
            }
        });
        mVideoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
                // Every play error is shown in the error view with its reason, and the listener
                // returns true.
                mPlayErrorView.show(playErrorReason, mVideoView);
                return true;
            }
        });
        mVideoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                Log.d(TAG, String.format("LeftUp %b %b brightness %d", changePosition, end, mVideoView.getBrightness(PlayerActivity.this)));
                if(mController.isLocked()){
                    return;
                }
                // Each upward step on the left side adds 5 to the brightness, capped at 100: 97
                // becomes 100, not 102; all four brightness and volume gestures do nothing while
                // the controller is locked.
                int brightness = mVideoView.getBrightness(PlayerActivity.this) + 5;
                if (brightness > 100) {
                    brightness = 100;
                }
                mVideoView.setBrightness(PlayerActivity.this, brightness);
                mLightView.setViewLightValue(brightness, end);
            }
        });
        mVideoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                Log.d(TAG, String.format("LeftDown %b %b brightness %d", changePosition, end, mVideoView.getBrightness(PlayerActivity.this)));
                if(mController.isLocked()){
                    return;
                }
                // Each downward step on the left side takes 5 off the brightness, floored at 0: 3
                // becomes 0.
                int brightness = mVideoView.getBrightness(PlayerActivity.this) - 5;
                if (brightness < 0) {
                    brightness = 0;
                }
                mVideoView.setBrightness(PlayerActivity.this, brightness);
                mLightView.setViewLightValue(brightness, end);
            }
        });
        mVideoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                Log.d(TAG, String.format("RightUp %b %b volume %d", changePosition, end, mVideoView.getVolume()));
                if(mController.isLocked()){
                    return;
                }
                // The right side changes the volume in steps of 10 with a cap of 100: 95 becomes
                // 100.
                int volume = mVideoView.getVolume() + 10;
                if (volume > 100)
                    volume = 100;
                mVideoView.setVolume(volume);
                mVolumeView.setViewVolumeValue(volume, end);
            }
        });
        mVideoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean changePosition, boolean end) {
                Log.d(TAG, String.format("RightDown %b %b volume %d", changePosition, end, mVideoView.getVolume()));
                if(mController.isLocked()){
                    return;
                }
                // Volume goes down in steps of 10 with a floor of 0: 4 becomes 0.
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
                Log.d(TAG, String.format("SwipeLeft %b %b", changePosition, end));
                if(mController.isLocked()){
                    return;
                }
                // The first callback of a drag takes the current position as its start point;
                // later callbacks move the target from there.
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }

                // At the end of the drag the held -1 becomes 0, so a drag past the start seeks to
                // the beginning; a completed video is then restarted from there.
                if (end) {
                    if (fastForwardPos < 0) {
                        fastForwardPos = 0;
                    }
                    mVideoView.seekTo(fastForwardPos);
                    if (mVideoView.isCompletedState()) {
                        mVideoView.start();
                    }
                    fastForwardPos = 0;
                } else {
                    // Drag left steps back by seconds * 1000 per callback. From 30000 with a
                    // step of 5 this gives 25000. Once the target reaches or passes zero it is
                    // held at -1, not 0, because 0 means "no drag in progress" and would reload
                    // the current position on the next callback.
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
                Log.d(TAG, String.format("SwipeRight %b %b", changePosition, end));
                if(mController.isLocked()){
                    return;
                }
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }
                if (end) {
                    // At the end of the drag the target is clamped to the duration once more
                    // before seeking.
                    if (fastForwardPos > mVideoView.getDuration()) {
                        fastForwardPos = mVideoView.getDuration();
                    }
                    // A completed video is only sought and restarted when the target is below the
                    // duration: a drag that ends at the end of a finished video changes nothing.
                    if (!mVideoView.isCompletedState()) {
                        mVideoView.seekTo(fastForwardPos);
                    } else if (mVideoView.isCompletedState() && fastForwardPos != mVideoView.getDuration()) {
                        mVideoView.seekTo(fastForwardPos);
                        mVideoView.start();
                    }
                    fastForwardPos = 0;
                } else {
                    // Drag right adds seconds * 1000 per callback and is capped at the
                    // duration. From 30000 with a step of 5 this gives 35000.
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
                // A tap toggles the controller only while the player has playback state or has
                // ended through an exception; in any other state taps are ignored.
                if ((mVideoView.isInPlaybackState() || mVideoView.isExceptionCompleted()) && mController != null) {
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
                // A double tap plays or pauses under the same state check, and not while the
                // controller is locked.
                if ((mVideoView.isInPlaybackState() || mVideoView.isExceptionCompleted()) && mController != null && !mController.isLocked()) {
                    mController.playOrPause();
                }
            }
        });

        // Tapping the mobile data button grants permission to the network watcher before calling
        // play, so play gets past its mobile data check and starts at once.
        mFlowButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetection.allowMobile();
                mFlowPlayLayout.setVisibility(View.GONE);
                play(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        mFlowPlayButton.setOnClickListener(mFlowButtonOnClickListener);
        // Cancel only turns the screen back to portrait; the prompt stays up and no playback
        // starts.
        mCancelFlowPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.changeToPortrait();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * Starts loading mVid: it stops early when no vid is set or when mobile data is not allowed,
     * and otherwise resets the player and its views before the info load. When startNow is false,
     * the video waits behind the start preview.
     */
    private void play(boolean startNow) {
        if(TextUtils.isEmpty(mVid)){
            return;
        }
        if (mDetection.isMobileType() && !mDetection.isAllowMobile()) {
            // The button listener is set again here, so the prompt shown by play always leads back
            // to play(true) through mFlowButtonOnClickListener.
            mFlowPlayButton.setOnClickListener(mFlowButtonOnClickListener);
            mFlowPlayLayout.setVisibility(View.VISIBLE);
            if(PolyvScreenUtils.isPortrait(PlayerActivity.this)) {
                mCancelFlowPlayButton.setVisibility(View.GONE);
            } else {
                mCancelFlowPlayButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The previous video is released and every overlay hidden, so no state from the old vid is
        // left while the new info loads.
        mVideoView.release();
        mController.hide();
        mController.resetView();
        mFirstStartView.hide();
        mProgressView.resetMaxValue();
        mLoadingLayout.setVisibility(View.GONE);
        mPlayErrorView.hide();
        // A new task is run for each call; its result is delivered back on the main thread in
        // onPostExecute.
        new LoadVideoJson(mVid, startNow).execute();
    }

    /**
     * Back is consumed while the controller is locked, and in landscape it only turns the screen
     * to portrait; in any other case the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mController != null && mController.isLocked()){
                return true;
            } else if (PolyvScreenUtils.isLandscape(this) && mController != null) {
                mController.changeToPortrait();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is resumed only if it reported playing when the activity was last paused.
        if (isPlay) {
            mVideoView.onActivityResume();
        }
        mController.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the player and remembers whether it was playing, then saves the current
        // position for the vid and user.
        isPlay = mVideoView.onActivityStop();
        mController.pause();
        recordTime();
    }

    /**
     * Saves the player's current position under the current vid and user id, updating the row if
     * one exists and inserting one if not.
     */
    private void recordTime() {
        // A position of 0 is never stored, so a video closed at the start keeps whatever point was
        // saved before.
        if(mVideoView.getCurrentPosition()>0){
            List<TimeHistoryBean> beans = mTimeHelper.searchWhere(
                    TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()),
                    TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
            if(beans.size()>0){
                mTimeHelper.update(mVideoView.getCurrentPosition(),
                        TimeHistoryBeanDao.Properties.Vid.eq(mVideoView.getCurrentVid()),
                        TimeHistoryBeanDao.Properties.UserId.eq(MyUtils.getUserId()));
            } else {
                TimeHistoryBean timeHistoryBean = new TimeHistoryBean();
                timeHistoryBean.setTime(mVideoView.getCurrentPosition());
                timeHistoryBean.setVid(mVideoView.getCurrentVid());
                timeHistoryBean.setUserId(MyUtils.getUserId());
                mTimeHelper.insertOrReplace(timeHistoryBean);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page event runs in reverse of onCreate, from this page back to prePath, before the
        // player, controller and network watcher are shut down.
        MyUtils.sensorsPageTrack(PAGE_PATH, prePath);
        mVideoView.destroy();
        mController.disable();
        mDetection.destroy();
    }

    /**
     * Called by a fragment with a chosen vid; recordTime runs first because it reads the vid still
     * loaded in the player, so the old video's position is saved before mVid changes.
     */
    @Override
    public void onFragmentInteraction(String vid, String title, boolean isLoading) {
        recordTime();
        mVid = vid;
        mFirstStartView.setTitle(title);
        mController.setTitle(title);
        play(isLoading);
    }

    /**
     * Same switch as the other overload, but it also stores the entry in the play history before
     * switching.
     */
    @Override
    public void onFragmentInteraction(PlayHistoryBean historyBean, boolean isLoading) {
        recordTime();
        // The history row is matched on course type, class type, course id, unite id and user id
        // together, so each such group holds one entry at most.
        List<PlayHistoryBean> beans = mHelper.searchWhere(
                PlayHistoryBeanDao.Properties.CourseType.eq(historyBean.getCourseType()),
                PlayHistoryBeanDao.Properties.ClassType.eq(historyBean.getClassType()),
                PlayHistoryBeanDao.Properties.CourseId.eq(historyBean.getCourseId()),
                PlayHistoryBeanDao.Properties.UniteId.eq(historyBean.getUniteId()),
                PlayHistoryBeanDao.Properties.UserId.eq(historyBean.getUserId()));
        if(beans.size()>0){
            // An existing row gets the new vid and title and the flag true; the bean's other
            // fields are written only when a new row is inserted.
            mHelper.update(historyBean.getVid(),
                    historyBean.getTitle(),
                    true,
                    PlayHistoryBeanDao.Properties.CourseType.eq(historyBean.getCourseType()),
                    PlayHistoryBeanDao.Properties.ClassType.eq(historyBean.getClassType()),
                    PlayHistoryBeanDao.Properties.CourseId.eq(historyBean.getCourseId()),
                    PlayHistoryBeanDao.Properties.UniteId.eq(historyBean.getUniteId()),
                    PlayHistoryBeanDao.Properties.UserId.eq(historyBean.getUserId()));
        } else {
            mHelper.insertOrReplace(historyBean);
        }
        // The vid, title and start mode come from the bean, and the rest follows the same path as
        // the vid overload.
        mVid = historyBean.getVid();
        mFirstStartView.setTitle(historyBean.getTitle());
        mController.setTitle(historyBean.getTitle());
        play(isLoading);
    }

    /**
     * Loads video info for one vid on a background thread and then, on the main thread, hands the
     * vid to the player or to the start preview.
     */
    private class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {
        /**
         * The task keeps its own vid, so a result always belongs to the vid it was started for,
         * even after the activity's mVid has changed.
         */
        private final String mVid;
        private final boolean mStartNow;

        LoadVideoJson(String vid, boolean startNow) {
            mVid = vid;
            mStartNow = startNow;
        }

        @Override
        protected PolyvVideoVO doInBackground(String... unuse) {
            Video video = null;
            try {
                // Any exception from the load is printed and turns into a null result, which
                // onPostExecute shows as a video info error.
                video = PolyvSDKUtil.loadVideoJSON2Video(mVid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return video;
        }

        @Override
        protected void onPostExecute(PolyvVideoVO video) {
            super.onPostExecute(video);
            // A load that ends after the screen is gone is dropped.
            if (isDestroyed())
                return;
            // If the load failed, the error view offers a retry over the player that play reset.
            if (video == null) {
                mPlayErrorView.show(PolyvPlayErrorReason.VIDEO_INFO_ERROR, mVideoView);
                return;
            }
            // The value from getDfNum is passed as the bit rate to setVid in both branches.
            final int bitRate = video.getDfNum();
            // With startNow the player gets the vid at once; otherwise the preview is shown and
            // the vid is set only when its start is tapped.
            if (mStartNow) {
                mVideoView.setVid(mVid, bitRate);
            } else {
                mFirstStartView.setCallback(new PolyvPlayerPreviewView.Callback() {
                    @Override
                    public void onClickStart() {
                        mVideoView.setVid(mVid, bitRate);
                    }
                });
                mFirstStartView.show(mVid);
            }
        }
    }
}
