/*
 * Tests the inline Polyv player that MainActivity's Flutter engine builds through its
 * platform-views registry, playing sample videos served by a local StaticServer whose address the
 * player reads from the system property polyv.server. Each test creates a view with the creation
 * params the Flutter UI would pass and waits until the PolyvVideoView plays the expected vid. It
 * then drives the view through calls on channel com.zenvavik/native_views_<id>, clicks and taps,
 * connectivity broadcasts and main-looper time, and checks visibility, texts, positions and the
 * messages sent back to Dart. Playback time advances only through idleFor, so the trial cutoffs
 * land on exact positions such as 5000 ms.
 */
package com.zenvavik.teach.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.zenvavik.teach.TestSupport.idle;
import static com.zenvavik.teach.TestSupport.network;
import static com.zenvavik.teach.TestSupport.tap;
import static com.zenvavik.teach.TestSupport.text;
import static com.zenvavik.teach.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.R;
import com.zenvavik.teach.StaticServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The inline player as the Flutter UI builds it through MainActivity's engine, over the sample videos. */
@RunWith(RobolectricTestRunner.class)
public class MyPolyvPlayerTest {
    private StaticServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The same executor takes calls as if they came from Dart and records, in sentToDart, what the
     * views send back.
     */
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        // Port 0 leaves the port choice to the server; baseUrl reports the address actually used.
        server = new StaticServer(new File("start/server"), 0);
        // The player reads this property when it loads video info; the failed-load test relies on
        // this by changing it before creating the view and again before retrying.
        System.setProperty("polyv.server", server.baseUrl());
        // Wi-Fi is set so that autoplay is not held; the mobile-data test shows that playback
        // pauses on mobile data.
        network(ConnectivityManager.TYPE_WIFI);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        dart = main.getFlutterEngine().getDartExecutor();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void autoPlayPlaysAtOnceElseAfterThePreviewsStart() throws Exception {
        // The create arguments are id, vid, isTry, tryTime, autoPlay and onlyPlayButton; with
        // autoPlay set, playback starts at once and the preview overlay stays gone.
        View now = create(1, "v1001", false, 0, true, true);
        waitPlaying(now, "v1001");
        assertEquals(View.GONE, now.findViewById(R.id.my_polyv_pre_view).getVisibility());

        // autoPlay false shows the preview with its start button instead, and onlyPlayButton true
        // hides the preview's back button.
        View later = create(2, "v1002", false, 0, false, true);
        waitFor(() -> later.findViewById(R.id.my_polyv_pre_view).getVisibility() == View.VISIBLE);
        assertFalse(video(later).isPlaying());
        assertEquals(View.GONE, later.findViewById(R.id.my_polyv_pre_back).getVisibility());
        later.findViewById(R.id.my_polyv_pre_start).performClick();
        waitPlaying(later, "v1002");
        assertEquals(View.GONE, later.findViewById(R.id.my_polyv_pre_view).getVisibility());
    }

    @Test
    public void changeVideoSwitchesVideoAndTitle() throws Exception {
        View player = create(1, "v1001", false, 0, true, false);
        waitPlaying(player, "v1001");
        // A successful call replies "success: " followed by its result, here 0.
        assertEquals("success: 0", call(1, "changeVideo", args("vid", "v1002", "title", "第2讲", "tryTime", 0)));
        waitPlaying(player, "v1002");
        assertEquals("第2讲", text(player, R.id.tv_controller_title));
    }

    @Test
    public void trialStopsAtItsTryTimeAndTheBannerSendsUnlockTry() throws Exception {
        // A trial with tryTime 5: after 7 s of looper time, playback must have stopped at exactly
        // 5000 ms and the try-time hint must be hidden.
        View player = create(1, "v1001", true, 5, true, false);
        waitPlaying(player, "v1001");
        View banner = player.findViewById(R.id.ll_buy_course);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_try_time).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(video(player).isPlaying());
        assertEquals(5000, video(player).getCurrentPosition());
        assertEquals(View.GONE, player.findViewById(R.id.tv_try_time).getVisibility());
        // Stopped at the try time, neither resuming nor the play button gets past it.
        call(1, "onResume", null);
        player.findViewById(R.id.tv_controller_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(video(player).isPlaying());
        assertEquals(5000, video(player).getCurrentPosition());
        assertEquals("购买解锁", text(player, R.id.tv_buy_now));
        banner.performClick();
        assertEquals("com.zenvavik/native_views_1: unlockTry", last(1).get(0));
    }

    @Test
    public void theBuyPromptLeavesThePlayButtonReachable() throws Exception {
        View player = create(1, "v1001", true, 0, true, false);
        waitPlaying(player, "v1001");
        // These use tap through the activity rather than performClick. The test checks that, with
        // the buy prompt up, the play button still pauses the trial and the banner still sends
        // unlockTry.
        tap(main, video(player));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(main, player.findViewById(R.id.tv_controller_play));
        assertFalse(video(player).isPlaying());
        tap(main, player.findViewById(R.id.ll_buy_course));
        assertEquals(List.of("com.zenvavik/native_views_1: unlockTry"), last(1));
    }

    @Test
    public void aVideoThatIsNoTrialPlaysPastTryTimeToItsEnd() throws Exception {
        // isTry false means tryTime 4 is ignored. changeVideo passes no isTryFree, so v1002 with
        // tryTime 3 plays on too, reaches completion within 121 s, and never shows the buy banner.
        View player = create(1, "v1001", false, 4, true, false);
        waitPlaying(player, "v1001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(video(player).isPlaying());
        call(1, "changeVideo", args("vid", "v1002", "title", "第2讲", "tryTime", 3));
        waitPlaying(player, "v1002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(video(player).isCompletedState());
        assertEquals(View.GONE, player.findViewById(R.id.ll_buy_course).getVisibility());
    }

    @Test
    public void aChangeHeldOnMobileDataKeepsTheOldTrialsLimitUntilTheNewVideoLoads() throws Exception {
        View player = create(1, "v1001", true, 3, true, false);
        waitPlaying(player, "v1001");
        // Switching to mobile data and broadcasting the change pauses playback. The changeVideo
        // that follows is held, so the current vid is still v1001 and the old 3 s limit keeps
        // resume at 3000 ms. Only the flow play button loads v1002, whose tryTime 0 sets no stop
        // within the next 5 s.
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(video(player).isPlaying());
        call(1, "changeVideo", args("vid", "v1002", "title", "第2讲", "tryTime", 0));
        assertEquals("v1001", video(player).getCurrentVid());
        call(1, "onResume", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(video(player).isPlaying());
        assertEquals(3000, video(player).getCurrentPosition());
        player.findViewById(R.id.my_polyv_flow_play_button).performClick();
        waitPlaying(player, "v1002");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void completionSendsShowToolBarAndPlayFinishedAndPreviewBackSendsShouldBack() throws Exception {
        View player = create(1, "v1001", false, 0, true, false);
        waitPlaying(player, "v1001");
        // The v1001 sample completes within 96 s; completion sends showToolBar and then
        // playFinished, in that order, on view 1's channel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(96));
        assertTrue(video(player).isCompletedState());
        assertEquals(List.of("com.zenvavik/native_views_1: showToolBar", "com.zenvavik/native_views_1: playFinished"), last(2));

        View preview = create(2, "v1002", false, 0, false, false);
        waitFor(() -> preview.findViewById(R.id.my_polyv_pre_view).getVisibility() == View.VISIBLE);
        // The preview title is the vidTitle param, which create sets to "title " plus the vid.
        assertEquals("title v1002", text(preview, R.id.my_polyv_pre_title));
        preview.findViewById(R.id.my_polyv_pre_back).performClick();
        assertEquals(List.of("com.zenvavik/native_views_2: shouldBack"), last(1));
    }

    @Test
    public void orientationCallsTurnTheScreenKeepingThePlayerAndPauseResume() throws Exception {
        View player = create(1, "v1001", false, 0, true, false);
        waitPlaying(player, "v1001");
        assertEquals("success: true", call(1, "isPortrait", null));
        // changeToLandscape requests landscape, sets the screen button text to "竖屏" and makes the
        // player's parent MATCH_PARENT tall. isPortrait still answers from the actual
        // configuration, so turn applies the real change before it is asked again.
        assertEquals("success: 0", call(1, "changeToLandscape", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("竖屏", text(player, R.id.tv_controller_screen));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.my_polyv_rl_parent).getLayoutParams().height);
        turn("+land");
        assertEquals("success: false", call(1, "isPortrait", null));
        assertEquals("success: 0", call(1, "changeToPortrait", null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertEquals("全屏", text(player, R.id.tv_controller_screen));
        turn("+port");
        assertEquals("success: true", call(1, "isPortrait", null));

        // Calling onPause or onResume twice in a row still replies "success: 0", and the second
        // call leaves the playing state as the first one set it.
        assertEquals("success: 0", call(1, "onPause", null));
        assertFalse(video(player).isPlaying());
        assertEquals("success: 0", call(1, "onPause", null));
        assertEquals("success: 0", call(1, "onResume", null));
        assertTrue(video(player).isPlaying());
        assertEquals("success: 0", call(1, "onResume", null));
    }

    @Test
    public void aFailedInfoLoadShowsTheErrorViewWhoseRetryPlays() throws Exception {
        // The info request to this address fails, so the error view appears. The server address is
        // restored before retry, so the retry's reload succeeds.
        System.setProperty("polyv.server", "http://127.0.0.1:1/");
        View player = create(1, "v1001", false, 0, true, false);
        View error = player.findViewById(R.id.my_polyv_player_play_error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        System.setProperty("polyv.server", server.baseUrl());
        player.findViewById(R.id.tv_retry_play).performClick();
        waitPlaying(player, "v1001");
    }

    @Test
    public void trialTextAndTheTryTimeThatOnlyDartChanges() throws Exception {
        View player = create(1, "v1002", true, 150, true, false);
        waitPlaying(player, "v1002");
        // tryTime is in seconds: 150 reads "2分钟30秒" and 120 reads "2分钟". With tryTime 0 a
        // different text appears that names no length.
        assertEquals("试看2分钟30秒, 观看完整版请", text(player, R.id.tv_try_time));
        call(1, "changeVideo", args("vid", "v1001", "title", "第1讲", "tryTime", 120));
        waitPlaying(player, "v1001");
        assertEquals("试看2分钟, 观看完整版请", text(player, R.id.tv_try_time));
        call(1, "changeVideo", args("vid", "v1002", "title", "第2讲", "tryTime", 0));
        waitPlaying(player, "v1002");
        assertEquals("试看中，购买即可享受完整内容", text(player, R.id.tv_try_time));
    }

    // ---- helpers ----

    /** The system turns the screen: MainActivity, the Flutter host, takes the change itself and the player plays on. */
    private void turn(String qualifiers) {
        // The video view is captured before the change. With Robolectric, configurationChange
        // keeps the activity only when it declares that it handles the change; otherwise it
        // recreates it. The assertSame checks therefore prove that neither the activity nor the
        // player was rebuilt.
        View player = video(main.findViewById(android.R.id.content));
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        assertSame(main, controller.get());
        assertSame(player, video(main.findViewById(android.R.id.content)));
        assertTrue(video(player).isPlaying());
    }

    private View create(int id, String vid, boolean isTry, int tryTime, boolean autoPlay, boolean onlyPlayButton) {
        // hideTopBar is always false here; params are built as a HashMap because the factory reads
        // them by key.
        Map<String, Object> params = args("vid", vid, "vidTitle", "title " + vid, "isTryFree", isTry, "onlyPlayButton", onlyPlayButton,
                "hideTopBar", false, "tryTime", tryTime, "autoPlay", autoPlay);
        // The registry creates the platform view under MyPolyvPlayerFactory.VIEW_TYPE with the
        // given id, which also selects the view's channel suffix.
        return main.getFlutterEngine().getPlatformViewsController().getRegistry()
                .createView(MyPolyvPlayerFactory.VIEW_TYPE, id, params).getView();
    }

    private String call(int id, String method, Object arguments) {
        // invokeFromDart returns the reply as a string such as "success: 0"; idling afterwards
        // lets work the call posted finish before the caller asserts.
        String reply = dart.invokeFromDart("com.zenvavik/native_views_" + id, method, arguments);
        idle();
        return reply;
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value: an odd count throws at keysAndValues[i + 1], a
        // non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private List<String> last(int n) {
        // This returns a view of the last n recorded messages; n larger than the count throws
        // IndexOutOfBoundsException.
        return dart.sentToDart.subList(dart.sentToDart.size() - n, dart.sentToDart.size());
    }

    private static PolyvVideoView video(View player) {
        return player.findViewById(R.id.my_polyv_player);
    }

    private static void waitPlaying(View player, String vid) throws Exception {
        // Requiring the vid as well as isPlaying keeps a video change from passing while the old
        // video still plays.
        waitFor(() -> video(player).isPlaying() && vid.equals(video(player).getCurrentVid()));
    }

}
