/*
 * Hosts a Polyv video player inside a Flutter platform view and links it to Dart over a method
 * channel that is unique to each view id. The constructor reads the creation params, inflates the
 * layout, wires the gesture, error-retry and network listeners, and then calls play. play either
 * shows the mobile-data prompt, or releases the player and starts a background load of the video
 * info. When that load finishes, onPostExecute either sets the video source at once or shows a
 * preview whose start button sets it. Dart drives orientation, lifecycle and video switching
 * through onMethodCall, while the native side uses the same channel to report toolbar visibility,
 * completion, unlock taps and back requests; dispose tears everything down and nulls view, which
 * later callbacks check.
 */
package com.zenvavik.teach.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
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
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.zenvavik.teach.R;
import com.zenvavik.teach.polyv.PolyvPlayerMediaController;
import com.zenvavik.teach.polyv.util.PolyvNetworkDetection;
import com.zenvavik.teach.polyv.util.PolyvScreenUtils;
import com.zenvavik.teach.polyv.view.PolyvLoadingLayout;
import com.zenvavik.teach.polyv.view.PolyvPlayerLightView;
import com.zenvavik.teach.polyv.view.PolyvPlayerPlayErrorView;
import com.zenvavik.teach.polyv.view.PolyvPlayerPreviewView;
import com.zenvavik.teach.polyv.view.PolyvPlayerProgressView;
import com.zenvavik.teach.polyv.view.PolyvPlayerVolumeView;
import com.zenvavik.teach.utils.MyUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;
import java.util.Objects;

/**
 * Flutter displays the inflated layout returned by getView, not this View instance, so the
 * player's state lives in the fields below and teardown is driven by dispose.
 */
public class MyPolyvPlayer extends View implements PlatformView, MethodChannel.MethodCallHandler {

    /**
     * Root of the inflated layout. dispose sets it to null, which marks the instance as torn down
     * both for dispose itself and for LoadVideoJson.onPostExecute.
     */
    private View view;
    private PolyvVideoView mVideoView;

    private RelativeLayout mParentView;

    private MyPolyvPreView myPolyvPreView;

    private PolyvPlayerMediaController mController;
    private PolyvLoadingLayout mLoadingLayout = null;
    private PolyvPlayerPlayErrorView mPlayErrorView = null;
    private PolyvMarqueeView mMarqueeView = null;
    private PolyvPlayerLightView mLightView = null;
    private PolyvPlayerVolumeView mVolumeView = null;
    private PolyvPlayerProgressView mProgressView = null;

    private LinearLayout mFlowPlayLayout;
    private TextView mFlowPlayButton;
    private TextView mCancelFlowPlayButton;
    private LinearLayout llBuyCourse;
    private TextView tvTryTime;
    private TextView tvBuyNow;
    private View.OnClickListener mFlowButtonOnClickListener;
    private PolyvPlayerPreviewView mFirstStartView;

    private Context mContext;
    private Activity mActivity;
    //记录播放位置
    private int fastForwardPos = 0;
    /**
     * Created in initNetworkDetection, which the constructor calls before play so that play can
     * read it. It is shared with the controller, records whether mobile data has been allowed, and
     * is destroyed in dispose.
     */
    private PolyvNetworkDetection mDetection;

    /**
     * The current video id and title, which changeVideo replaces. An empty vid makes play return
     * without doing anything.
     */
    private String mVid, mVideoTitle;
    /**
     * Creation flags for trial mode, a preview with only a play button, hiding the controller's
     * top bar, and whether the first play starts at once. mAutoPlay is reused when Wi-Fi returns.
     */
    private boolean mIsTry, mOnlyPlayBtn, mHideTopBtn, mAutoPlay;
    /**
     * Trial length in seconds, as onPostExecute formats it; for example 150 becomes 2 minutes 30
     * seconds. The controller is given 0 instead when not in trial mode.
     */
    private int mTryTime;
    /**
     * The name includes the platform view id, so each player instance exchanges calls only with
     * its own Dart widget.
     */
    private final MethodChannel methodChannel;

    /**
     * Six-second countdown that hides the try-time hint. It is restarted each time a video source
     * is set, and cancelled on detach and on dispose.
     */
    private CountDownTimer mTimer;

    /**
     * Every creation param is required: a missing key throws NullPointerException from
     * requireNonNull, and a value of the wrong type throws ClassCastException on the cast. The top
     * activity captured here is later used for brightness changes.
     */
    MyPolyvPlayer(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        super(context);
        mContext = context;
        mActivity = ActivityUtils.getTopActivity();
        view = LayoutInflater.from(context).inflate(R.layout.my_polyv_player_layout, null);

        mVid = (String) Objects.requireNonNull(params.get("vid"));
        mVideoTitle = (String) Objects.requireNonNull(params.get("vidTitle"));
        mIsTry = (boolean) Objects.requireNonNull(params.get("isTryFree"));
        mOnlyPlayBtn = (boolean) Objects.requireNonNull(params.get("onlyPlayButton"));
        mHideTopBtn = (boolean) Objects.requireNonNull(params.get("hideTopBar"));
        mTryTime = (int) Objects.requireNonNull(params.get("tryTime"));
        mAutoPlay = (boolean) Objects.requireNonNull(params.get("autoPlay"));

        // The handler is registered before initView so that the channel already exists when it is
        // passed to the controller and to the listeners.
        methodChannel = new MethodChannel(messenger, "com.zenvavik/native_views_" + id);
        methodChannel.setMethodCallHandler(this);

        // The order matters: initView assigns the views and mController, initNetworkDetection
        // creates mDetection, and only after both can play read them.
        initView();
        initPlayErrorView();
        initNetworkDetection(0);
        PolyvScreenUtils.generateHeight16_9(mActivity);
        mController.changeToPortrait();
        // With autoPlay false, play still loads the video info but then shows the preview instead
        // of setting the source.
        play(mAutoPlay);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The countdown is cancelled on detach so its onFinish cannot update the try-time views
        // afterwards. This View itself is never attached (getView returns the inflated layout), so
        // dispose cancels it too.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Finds every child view, configures the controller and video view, and registers the player,
     * gesture and button listeners. It must run before initPlayErrorView, initNetworkDetection and
     * play, which rely on these fields.
     */
    private void initView() {
        //6秒后隐藏试看时长提示
        mTimer = new CountDownTimer(6 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the hint text disappears and only the relabelled buy
                // button stays in the buy-course row.
                if (tvTryTime != null) {
                    tvTryTime.setVisibility(View.GONE);
                    tvBuyNow.setText("购买解锁");
                }
            }
        };
        mVideoView = view.findViewById(R.id.my_polyv_player);
        mParentView = view.findViewById(R.id.my_polyv_rl_parent);
        mFirstStartView = view.findViewById(R.id.my_polyv_first_start_view);
        myPolyvPreView = view.findViewById(R.id.my_polyv_pre_view);
        mController = view.findViewById(R.id.my_polyv_player_media_controller);
        mLoadingLayout = view.findViewById(R.id.my_polyv_loading_layout);
        mPlayErrorView = view.findViewById(R.id.my_polyv_player_play_error_view);
        mMarqueeView = view.findViewById(R.id.my_polyv_marquee_view);
        mLightView = view.findViewById(R.id.my_polyv_player_light_view);
        mVolumeView = view.findViewById(R.id.my_polyv_player_volume_view);
        mProgressView = view.findViewById(R.id.my_polyv_player_progress_view);

        mFlowPlayLayout = view.findViewById(R.id.my_polyv_flow_play_layout);
        mFlowPlayButton = view.findViewById(R.id.my_polyv_flow_play_button);
        mCancelFlowPlayButton = view.findViewById(R.id.my_polyv_cancel_flow_play_button);
        llBuyCourse = view.findViewById(R.id.ll_buy_course);
        tvTryTime = view.findViewById(R.id.tv_try_time);
        tvBuyNow = view.findViewById(R.id.tv_buy_now);


        mController.initConfig(mParentView, methodChannel, mHideTopBtn, llBuyCourse);
        // A null or empty title is passed to the controller as an empty string.
        if (!TextUtils.isEmpty(mVideoTitle))
            mController.setTitle(mVideoTitle);
        else
            mController.setTitle("");
        mController.setTryTime(mIsTry ? mTryTime : 0);
        mVideoView.setMediaController(mController);
        mVideoView.setNeedGestureDetector(true);
        mVideoView.setPlayerBufferingIndicator(mLoadingLayout);
        mLoadingLayout.bindVideoView(mVideoView);
        // The marquee is enabled only when a user id is stored, and its text embeds the stored
        // account name. It runs for 10 seconds, with a reappear time of 3000 in the same units.
        mVideoView.setOpenMarquee(!TextUtils.isEmpty(MyUtils.getUserId()));
        mVideoView.setMarqueeView(mMarqueeView, new PolyvMarqueeItem().setStyle(1).setDuration(10000)//跑马灯播放时间10s
                .setText("视频版权@示例课堂，登录用户 " + MyUtils.getString("flutter.user_account") + " [本条仅自己可见]").setSize(13)
                .setColor(Color.WHITE).setTextAlpha(70).setInterval(1000).setLifeTime(1000)
                .setTweenTime(1000).setHasStroke(true).setBlurStroke(true).setStrokeWidth(3)
                .setStrokeColor(Color.GRAY).setReappearTime(3000).setStrokeAlpha(70));
        // Once the video is prepared, the progress overlay's maximum is set to the duration, so
        // swipe previews are scaled against the whole video.
        mVideoView.setOnPreparedListener(new IPolyvOnPreparedListener2() {
            @Override
            public void onPrepared() {
                mController.preparedView();
                mProgressView.setViewMaxValue(mVideoView.getDuration());
            }
        });
        // Shows the error view with the reported reason. Its retry button calls play(true), as set
        // up in initPlayErrorView.
        mVideoView.setOnVideoPlayErrorListener(new IPolyvOnVideoPlayErrorListener2() {
            @Override
            public boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason) {
                mPlayErrorView.show(playErrorReason, mVideoView);
                return true;
            }
        });
        // On completion Dart is told to show its toolbar and that playback finished. The video
        // view keeps its completed state, which the swipe handlers check before restarting.
        mVideoView.setOnCompletionListener(new IPolyvOnCompletionListener2() {
            @Override
            public void onCompletion() {
                methodChannel.invokeMethod("showToolBar", null);
                methodChannel.invokeMethod("playFinished", null);
            }
        });
        // Left-side vertical gestures change brightness in steps of 5, clamped to 0..100; for
        // example 98 + 5 gives 100, and the handler below gives 3 - 5 = 0. Both do nothing while
        // the controller is locked.
        mVideoView.setOnGestureLeftUpListener(new IPolyvOnGestureLeftUpListener() {
            @Override
            public void callback(boolean changeStatus, boolean isCompleteState) {
                if (mController.isLocked())
                    return;
                int brightness = mVideoView.getBrightness(mActivity) + 5;
                if (brightness > 100)
                    brightness = 100;
                mVideoView.setBrightness(mActivity, brightness);
                mLightView.setViewLightValue(brightness, isCompleteState);
            }

        });
        mVideoView.setOnGestureLeftDownListener(new IPolyvOnGestureLeftDownListener() {

            @Override
            public void callback(boolean changeStatus, boolean isCompleteState) {
                if (mController.isLocked())
                    return;
                int brightness = mVideoView.getBrightness(mActivity) - 5;
                if (brightness < 0)
                    brightness = 0;
                mVideoView.setBrightness(mActivity, brightness);
                mLightView.setViewLightValue(brightness, isCompleteState);
            }
        });
        // Right-side gestures change volume in steps of 10, clamped to 0..100; for example 95 + 10
        // gives 100 and 5 - 10 gives 0. isCompleteState tells the overlay whether the finger has
        // lifted.
        mVideoView.setOnGestureRightUpListener(new IPolyvOnGestureRightUpListener() {
            @Override
            public void callback(boolean changeStatus, boolean isCompleteState) {
                if (mController.isLocked())
                    return;
                int volume = mVideoView.getVolume() + 10;
                if (volume > 100)
                    volume = 100;
                mVideoView.setVolume(volume);
                mVolumeView.setViewVolumeValue(volume, isCompleteState);
            }
        });
        mVideoView.setOnGestureRightDownListener(new IPolyvOnGestureRightDownListener() {
            @Override
            public void callback(boolean changeStatus, boolean isCompleteState) {
                if (mController.isLocked())
                    return;
                int volume = mVideoView.getVolume() - 10;
                if (volume < 0)
                    volume = 0;
                mVideoView.setVolume(volume);
                mVolumeView.setViewVolumeValue(volume, isCompleteState);
            }
        });
        // fastForwardPos holds the seek target built up during a drag. A value of 0 means no drag
        // is in progress, so the first callback of a drag seeds it from the current position.
        mVideoView.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean changeStatus, int delta, boolean isCompleteState) {
                if (mController.isLocked()) {
                    return;
                }
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }
                if (isCompleteState == true) {//手指离开屏幕后，视频跳转到设定位置开始播放
                    // A negative target from overshooting is clamped to the start before seeking.
                    // A completed video is also started again after the seek.
                    if (fastForwardPos < 0)
                        fastForwardPos = 0;
                    mVideoView.seekTo(fastForwardPos);
                    if (mVideoView.isCompletedState()) {
                        mVideoView.start();
                    }
                    // Reset to 0 so that the next drag reseeds from the playback position.
                    fastForwardPos = 0;
                } else {
                    // Each callback moves the target back by delta times 1000; for example 30000
                    // with delta 5 gives 25000. Reaching 0 or below stores -1, so the next
                    // callback does not mistake it for the unseeded 0 and reseed from the current
                    // position.
                    fastForwardPos -= delta * 1000;
                    if (fastForwardPos <= 0)
                        fastForwardPos = -1;//减slide
                }
                // On release this runs after the reset, so the overlay receives 0 as the position.
                mProgressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), isCompleteState, false);
            }
        });
        mVideoView.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean changeStatus, int delta, boolean isCompleteState) {
                if (mController.isLocked()) {
                    return;
                }
                if (fastForwardPos == 0) {
                    fastForwardPos = mVideoView.getCurrentPosition();
                }
                if (isCompleteState == true) {
                    // On release the target is capped at the duration. A completed video is sought
                    // and restarted only when the target lies before the end, so a forward swipe
                    // on a finished video leaves it finished.
                    if (fastForwardPos > mVideoView.getDuration())
                        fastForwardPos = mVideoView.getDuration();//加slide
                    if (mVideoView.isCompletedState() == false) {
                        mVideoView.seekTo(fastForwardPos);//正常状态
                    } else {//播放完成状态
                        if (mVideoView.isCompletedState() && fastForwardPos != mVideoView.getDuration()) {//播放完成进度条往回滑动
                            mVideoView.seekTo(fastForwardPos);
                            mVideoView.start();
                        }
                    }
                    fastForwardPos = 0;
                } else {
                    // Each unit of delta moves the target forward by 1000; for example 30000 + 5 *
                    // 1000 = 35000, capped at the duration.
                    fastForwardPos += delta * 1000;
                    if (fastForwardPos > mVideoView.getDuration())
                        fastForwardPos = mVideoView.getDuration();//加slide
                }
                mProgressView.setViewProgressValue(fastForwardPos, mVideoView.getDuration(), isCompleteState, true);
            }
        });
        // Taps toggle the controller only when the video is in a playback state or ended
        // abnormally. Hiding the controller always asks Dart to hide its toolbar; showing it asks
        // Dart to show the toolbar in portrait and hide it in landscape.
        mVideoView.setOnGestureClickListener(new IPolyvOnGestureClickListener() {
            @Override
            public void callback(boolean changeStatus, boolean isCompleteState) {
                if ((mVideoView.isInPlaybackState() || mVideoView.isExceptionCompleted()) && mController != null) {
                    if (mController.isShowing()) {
                        methodChannel.invokeMethod("hideToolBar", null);
                        mController.hide();
                    } else {
                        if (ScreenUtils.isPortrait())
                            methodChannel.invokeMethod("showToolBar", null);
                        else
                            methodChannel.invokeMethod("hideToolBar", null);
                        mController.show();
                    }
                }
            }
        });
        // A double tap toggles play and pause under the same state check, and is ignored while the
        // controller is locked.
        mVideoView.setOnGestureDoubleClickListener(new IPolyvOnGestureDoubleClickListener() {
            @Override
            public void callback() {
                if ((mVideoView.isInPlaybackState() || mVideoView.isExceptionCompleted()) && mController != null) {
                    if (!mController.isLocked())
                        mController.playOrPause();
                }
            }
        });
        // Shared by play and the flow prompt. Accepting mobile data records the permission in
        // mDetection, so the check in play passes and the video loads and starts immediately.
        mFlowButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //允许使用移动网络观看，置为true
                mDetection.allowMobile();
                mFlowPlayLayout.setVisibility(GONE);
                play(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // Cancel hides only the cancel button and switches back to portrait; the prompt layout
        // itself stays visible.
        mCancelFlowPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mCancelFlowPlayButton.setVisibility(GONE);
                mController.changeToPortrait();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mFlowPlayButton.setOnClickListener(mFlowButtonOnClickListener);
        myPolyvPreView.onlyPlayBtn(mOnlyPlayBtn);
        //解锁试用课程
        llBuyCourse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Native code only reports the tap; Dart decides how the trial is unlocked.
                methodChannel.invokeMethod("unlockTry", null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    // 网络检测
    private void initNetworkDetection(int mode) {
        // mode is passed on unchanged to the controller, and the constructor passes 0. A new
        // detection object replaces any previous one.
        mDetection = new PolyvNetworkDetection(mContext);
        mController.setPolyvNetworkDetection(mDetection, mFlowPlayLayout, mFlowPlayButton, mCancelFlowPlayButton, mode);
        mDetection.setOnNetworkChangedListener(new PolyvNetworkDetection.IOnNetworkChangedListener() {
            @Override
            public void onChanged(int currentNetworkType) {
                if (mVideoView.isLocalPlay()) {//本地视频不监听
                    return;
                }
                // Switching to mobile data without permission pauses the video only if it is
                // playing, and shows the prompt. The cancel button is offered only in landscape.
                if (mDetection.isMobileType()) {
                    if (!mDetection.isAllowMobile() && mVideoView.isPlaying()) {
                        mVideoView.pause(true);//暂停播放
                        mFlowPlayLayout.setVisibility(View.VISIBLE);
                        if (ScreenUtils.isPortrait()) {
                            mCancelFlowPlayButton.setVisibility(GONE);
                        } else {
                            mCancelFlowPlayButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (mDetection.isWifiType()) {
                    // Back on Wi-Fi, anything happens only if the prompt was showing. A loaded
                    // video then resumes; otherwise play is retried with the original autoPlay
                    // flag.
                    if (mFlowPlayLayout.getVisibility() == View.VISIBLE) {
                        mFlowPlayLayout.setVisibility(GONE);
                        if (mVideoView.isInPlaybackState()) {//继续播放
                            mVideoView.start();
                        } else {
                            play(mAutoPlay);
                        }
                    }
                }
            }
        });
    }

    /**
     * Retry always reloads and starts immediately, whatever autoPlay was.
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
     * The single entry for every load: it is called from the constructor, retry, accepting the
     * flow prompt, Wi-Fi returning and changeVideo.
     */
    private void play(boolean startNow) {
        if (TextUtils.isEmpty(mVid))
            return;

        //不是允许使用移动网络观看状态
        if (mDetection.isMobileType() && !mDetection.isAllowMobile()) {
            //显示请求界面
            mFlowPlayButton.setOnClickListener(mFlowButtonOnClickListener);
            // Without mobile permission nothing is released or loaded. The accept listener is
            // attached again and the prompt is shown, and accepting it calls play(true).
            mFlowPlayLayout.setVisibility(View.VISIBLE);
            if (ScreenUtils.isPortrait()) {
                mCancelFlowPlayButton.setVisibility(GONE);
            } else {
                mCancelFlowPlayButton.setVisibility(View.VISIBLE);
            }

            return;
        }

        // The previous video and every overlay are cleared before the asynchronous load, so no old
        // preview, error or progress value is left showing while the info is fetched.
        mVideoView.release();//重置MediaPlayer
        mController.hide();//隐藏 控制条按钮
        mController.resetView();
        mFirstStartView.hide();//隐藏 第一次播放界面
        myPolyvPreView.hide();
        mProgressView.resetMaxValue();
        mLoadingLayout.setVisibility(GONE);
        mPlayErrorView.hide();
        methodChannel.invokeMethod("showToolBar", null);
        // Each call starts its own task carrying the vid and startNow captured at this moment, so
        // a later changeVideo does not change the vid an earlier task will set.
        new LoadVideoJson(mVid, startNow).execute();
    }

    @Override
    public void dispose() {
        // view is cleared at the end, so a second dispose does nothing, and a video info load
        // that ends afterwards is dropped.
        if (view != null) {
            if (mTimer != null)
                mTimer.cancel();
            // The channel handler is removed before the player and controller are destroyed, so no
            // Dart call reaches them during teardown.
            methodChannel.setMethodCallHandler(null);
            mVideoView.destroy();
            mController.disable();
            mDetection.destroy();
            view = null;
        }
    }

    /**
     * Every branch answers the result, with 0 as a plain acknowledgement, and unknown methods get
     * notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("isPortrait")) {
            result.success(ScreenUtils.isPortrait());
        } else if (call.method.equals("changeToPortrait")) {
            // While the controller is locked, orientation requests are acknowledged but ignored. A
            // request for the orientation the screen already has also does nothing.
            if (null != mController && mController.isLocked()) {
                result.success(0);
                return;
            }
            if (ScreenUtils.isLandscape() && null != mController)
                mController.changeToPortrait();
            result.success(0);
        } else if (call.method.equals("changeToLandscape")) {
            if (null != mController && mController.isLocked()) {
                result.success(0);
                return;
            }
            if (ScreenUtils.isPortrait() && null != mController)
                mController.changeToLandscape();
            result.success(0);
        } else if (call.method.equals("onResume")) {
            // onResume acts only when the video is not playing, and onPause only when it is, so
            // repeated lifecycle calls do nothing extra.
            if (!mVideoView.isPlaying()) {
                mVideoView.onActivityResume();
                mController.resume();
            }
            result.success(0);
        } else if (call.method.equals("onPause")) {
            if (mVideoView.isPlaying()) {
                mVideoView.onActivityStop();
                mController.pause();
            }
            result.success(0);
        } else if (call.method.equals("changeVideo")) {
            // Needs vid, title and tryTime, and a missing tryTime throws on unboxing to int. The
            // trial flag stays as it was at creation, and play(true) reloads at once unless the
            // mobile-data prompt steps in.
            String vid = call.argument("vid");
            String title = call.argument("title");
            int tryTime = call.argument("tryTime");
            mVid = vid;
            mVideoTitle = title;
            mTryTime = tryTime;
            mController.setTitle(title);
            mController.setTryTime(mIsTry ? tryTime : 0);
            play(true);
            result.success(0);
        } else {
            result.notImplemented();
        }
    }

    // 通过id 获取视频 JSON 对象
    private class LoadVideoJson extends AsyncTask<String, Void, PolyvVideoVO> {

        /**
         * Shadows the outer mVid, so the source is set with the vid this task was created for.
         */
        private final String mVid;

        /**
         * True sets the source as soon as the info arrives; false shows the preview and waits for
         * its start button.
         */
        private final boolean mStartNow;

        LoadVideoJson(String vid, boolean startNow) {
            this.mVid = vid;
            this.mStartNow = startNow;
        }

        /**
         * Runs off the main thread. Any exception is printed and turned into null, which
         * onPostExecute reports as a video info error.
         */
        @Override
        protected PolyvVideoVO doInBackground(String... params) {
            Video v = null;
            try {
                v = PolyvSDKUtil.loadVideoJSON2Video(mVid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }

        @Override
        protected void onPostExecute(PolyvVideoVO video) {
            super.onPostExecute(video);

            // Skips all UI work if dispose ran while the info was loading.
            if (view == null)
                return;
            // A failed load was already swallowed in doInBackground; the error view offers a retry.
            if (video == null) {
                mPlayErrorView.show(PolyvPlayErrorReason.VIDEO_INFO_ERROR, mVideoView);
                return;
            }

            // 根据是否立即播放设置视频源
            int bitRate = video.getDfNum();
            // The bit rate comes from the loaded info and is also captured by the preview start
            // callbacks.
            if (mStartNow) {
                if (null != methodChannel) {
                    methodChannel.invokeMethod("hideToolBar", null);
                    if (mIsTry) {
                        llBuyCourse.setVisibility(View.VISIBLE);
                        if (mTryTime > 0) {
                            // The try time in seconds becomes the hint text: 90 gives 1 minute 30
                            // seconds, and 120 gives 2 minutes with no seconds part. A value of 0
                            // or less shows a generic trial message.
                            int minutes = mTryTime / 60;
                            int seconds = mTryTime % 60;

                            if (seconds > 0)
                                tvTryTime.setText("试看" + minutes + "分钟" + seconds + "秒, 观看完整版请");
                            else
                                tvTryTime.setText("试看" + minutes + "分钟, 观看完整版请");
                        } else
                            tvTryTime.setText("试看中，购买即可享受完整内容");
                    } else
                        llBuyCourse.setVisibility(View.GONE);
                }
                //直接播放
                mVideoView.setVid(mVid, bitRate);
                //重新开始试看提示倒计时
                if (mTimer != null) {
                    // cancel followed by start restarts the six-second hint countdown from the
                    // beginning.
                    mTimer.cancel();
                    mTimer.start();
                }
            } else {
                if (null != methodChannel) {
                    methodChannel.invokeMethod("showToolBar", null);
                    // The preview's start button sets the source and restarts the hint countdown,
                    // as the immediate path does; its back button asks Dart to navigate back.
                    myPolyvPreView.setCallback(new MyPolyvPreView.Callback() {
                        @Override
                        public void onClickStart() {
                            methodChannel.invokeMethod("hideToolBar", null);
                            mVideoView.setVid(mVid, bitRate);
                            //重新开始试看提示倒计时
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer.start();
                            }
                        }

                        @Override
                        public void onClickBack() {
                            methodChannel.invokeMethod("shouldBack", null);
                        }
                    });
                    // The preview shows this task's vid and the current title, and the trial hint
                    // below is filled in before the user presses start.
                    myPolyvPreView.show(mVid, mVideoTitle);
                    if (mIsTry) {
                        llBuyCourse.setVisibility(View.VISIBLE);
                        if (mTryTime > 0) {
                            int minutes = mTryTime / 60;
                            int seconds = mTryTime % 60;

                            if (seconds > 0)
                                tvTryTime.setText("试看" + minutes + "分钟" + seconds + "秒, 观看完整版请");
                            else
                                tvTryTime.setText("试看" + minutes + "分钟, 观看完整版请");
                        } else
                            tvTryTime.setText("试看中，购买即可享受完整内容");
                    } else
                        llBuyCourse.setVisibility(View.GONE);
                } else {
                    // The first-start view's button only sets the source; it changes neither the
                    // toolbar nor the countdown.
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
}
