/*
 * Robolectric tests that drive the course player the way the Flutter UI would: each test invokes a
 * method on MainActivity's channel with the arguments of a sample call from start/player.json,
 * then builds whichever activity MainActivity asked to start. setUp must run in its order: mount
 * storage, clear the database helpers' static sessions, start a StaticServer over start/server and
 * publish its base URL in the polyv.server property, choose Wi-Fi, and only then build
 * MainActivity. Tests point polyv.server at an unreachable address to make loads fail, and restore
 * it to reach the server again. The helpers at the end wait for preview and playing states, tap
 * list rows, and send touch gestures.
 */
package com.zenvavik.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenvavik.teach.TestSupport.clearStatic;
import static com.zenvavik.teach.TestSupport.idle;
import static com.zenvavik.teach.TestSupport.mountStorage;
import static com.zenvavik.teach.TestSupport.network;
import static com.zenvavik.teach.TestSupport.toast;
import static com.zenvavik.teach.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.zenvavik.teach.activity.DownloadSelectActivity;
import com.zenvavik.teach.activity.FullscreenPlayActivity;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.beans.TimeHistoryBean;
import com.zenvavik.teach.polyv.PolyvPlayerMediaController;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyTimeDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The course player as MainActivity's channel opens it, with the sample pages of start/player.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerActivityTest {
    /**
     * Created fresh for each test and closed in tearDown, so no test sees another test's server.
     */
    private StaticServer server;
    /**
     * start() invokes the channel on this activity's engine and reads the next activity it
     * started, so every opened page goes through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Mounted first, so storage is in place before the server, network and MainActivity are
        // set up.
        mountStorage();
        // The helpers keep the session of the first app; each test has its own app and database.
        clearStatic(MyHistoryDbHelper.class, "mDbController");
        clearStatic(MyTimeDbHelper.class, "mDbController");
        server = new StaticServer(new File("start/server"), 0);
        System.setProperty("polyv.server", server.baseUrl());
        // Wi-Fi is the default here; the mobile-data test switches to TYPE_MOBILE itself before it
        // opens a page.
        network(ConnectivityManager.TYPE_WIFI);
        // Built last, so the activity starts with the storage, server property and network chosen
        // above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        // System properties are JVM-wide, so the SEMINAR type set by the live-room test would
        // otherwise reach later tests.
        System.clearProperty("polyv.live.channelType");
    }

    @Test
    public void eachPageTypePicksItsVideoPlaysItAndPlaysATappedRow() throws Exception {
        // Indexed by page type 0 to 4: the vid expected after the preview starts, then the vid
        // expected after a row tap; null means that page taps no row.
        String[][] pages = {{"v1001", "v1002"}, {"p3001", "p3002"}, {"v1001", "v1002"}, {"v1002", "v1003"}, {"m2001", null}};
        // Each pass opens a new PlayerActivity through the channel; earlier ones are left open.
        for (int type = 0; type < pages.length; type++) {
            PlayerActivity a = open(type).get();
            startPreview(a);
            waitPlaying(a, pages[type][0]);
            if (pages[type][1] != null) {
                // Page type 3 taps its third row; the others tap their second.
                tapRow(a, type == 3 ? 2 : 1);
                waitPlaying(a, pages[type][1]);
            }
        }
    }

    @Test
    public void guideGroupsExpandAndCollapse() throws Exception {
        ExpandableListView list = open(PlayerActivity.PAGE_TYPE_GUIDE).get().findViewById(R.id.ex_list_view);
        // The guide page opens with group 0 expanded and group 1 collapsed.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        // With group 0 expanded, flat 0 is its header, so flat 3 being group 1's header means
        // group 0 shows two children.
        clickFlat(list, 3);
        assertTrue(list.isGroupExpanded(1));
        clickFlat(list, 0);
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void streamSwitchesTermsAndRowsShowTheirStates() throws Exception {
        PlayerActivity a = open(PlayerActivity.PAGE_TYPE_STREAM).get();
        RecyclerView rows = a.findViewById(R.id.rv_videos);
        // Rows 2 and 3 show a status label and row 4 hides it; tapping row 2 or 4 only shows a
        // toast.
        assertEquals("视频上传中", status(rows, 2));
        assertEquals("今日直播", status(rows, 3));
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_status).getVisibility());
        tapRow(a, 2);
        assertEquals("视频上传中", toast());
        tapRow(a, 4);
        assertEquals("直播还未开始哦~", toast());

        // Opening the term switcher and picking its second term retitles the page, leaves two
        // rows, and makes the preview play p3003.
        a.findViewById(R.id.ll_switch_term).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_switch_layout).getVisibility());
        RecyclerView terms = a.findViewById(R.id.rv_terms);
        terms.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("第2期", ((TextView) a.findViewById(R.id.tv_switch_term)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        startPreview(a);
        waitPlaying(a, "p3003");
    }

    @Test
    public void playHistoryIsKeptPerPageAndTimeHistoryOnPause() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<PlayerActivity> c = open(PlayerActivity.PAGE_TYPE_VIDEO);
        tapRow(c.get(), 2);
        waitPlaying(c.get(), "v1003");
        // Moving the main looper's clock by 5 s is what makes the stored time at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        c.pause().stop().destroy();
        List<TimeHistoryBean> times = MyTimeDbHelper.getInstance(app().getDaoSession()).searchAll();
        // Exactly one time row, for the vid that was playing when the activity went away.
        assertEquals(1, times.size());
        assertEquals("v1003", times.get(0).getVid());
        assertTrue(times.get(0).getTime() >= 5000);

        // Reopening the same page type picks v1003 again, from the play history saved above.
        PlayerActivity again = open(PlayerActivity.PAGE_TYPE_VIDEO).get();
        startPreview(again);
        waitPlaying(again, "v1003");
    }

    @Test
    public void aVideoPickedAgainGoesOnWhereItStoppedUnlessPlayedToTheEnd() throws Exception {
        PlayerActivity a = playFirst(PlayerActivity.PAGE_TYPE_VIDEO);
        PolyvVideoView v = a.findViewById(R.id.player);
        for (int round = 0; round < 2; round++) {
            // Round 0 expects v1001 to resume at 4000 ms or later; round 1, after 100 s, expects
            // it under 1000 ms, the case the test name calls played to the end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(round == 0 ? 4 : 100));
            tapRow(a, 1);
            waitPlaying(a, "v1002");
            tapRow(a, 0);
            waitPlaying(a, "v1001");
            assertTrue(round == 0 ? v.getCurrentPosition() >= 4000 : v.getCurrentPosition() < 1000);
        }
    }

    @Test
    public void gesturesChangeBrightnessVolumeAndPosition() throws Exception {
        PlayerActivity a = playFirst(PlayerActivity.PAGE_TYPE_VIDEO);
        PolyvVideoView v = a.findViewById(R.id.player);
        // Upward on the left quarter raises brightness above 0.5; downward on the right quarter
        // lowers volume below 100; across 80% of the width seeks ahead more than 5 s, and back
        // seeks to under 1 s.
        drag(v, 0.25f, 0.8f, 0.25f, 0.2f);
        assertTrue(a.getWindow().getAttributes().screenBrightness > 0.5f);
        drag(v, 0.75f, 0.2f, 0.75f, 0.8f);
        assertTrue(v.getVolume() < 100);
        int before = v.getCurrentPosition();
        drag(v, 0.1f, 0.5f, 0.9f, 0.5f);
        assertTrue(v.getCurrentPosition() > before + 5000);
        drag(v, 0.9f, 0.5f, 0.1f, 0.5f);
        assertTrue(v.getCurrentPosition() < 1000);
    }

    @Test
    public void tapsLockOrientationAndBack() throws Exception {
        ActivityController<PlayerActivity> c = open(PlayerActivity.PAGE_TYPE_VIDEO);
        PlayerActivity a = c.get();
        startPreview(a);
        waitPlaying(a, "v1001");
        PolyvVideoView v = a.findViewById(R.id.player);
        PolyvPlayerMediaController controller = a.findViewById(R.id.polyv_player_media_controller);
        // A single tap toggles the media controller and a double tap toggles pause.
        tap(v, 1);
        assertTrue(controller.isShowing());
        tap(v, 2);
        assertFalse(v.isPlaying());
        tap(v, 2);
        assertTrue(v.isPlaying());
        tap(v, 1);
        assertFalse(controller.isShowing());

        // The screen button asks for landscape and hides body_view.
        a.findViewById(R.id.tv_controller_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.body_view).getVisibility());
        // While locked, a vertical drag leaves the volume unchanged, and Back is consumed but
        // keeps landscape.
        a.findViewById(R.id.tv_controller_lock).performClick();
        int volume = v.getVolume();
        drag(v, 0.75f, 0.2f, 0.75f, 0.8f);
        assertEquals(volume, v.getVolume());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.tv_controller_lock).performClick();
        // Once unlocked, Back returns to portrait and shows body_view again.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.body_view).getVisibility());
        // In portrait the back button finishes the activity.
        a.findViewById(R.id.tv_controller_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void mobileDataAsksFirstAndCancelTurnsBackToPortrait() throws Exception {
        // Set before the page opens, so the player sees mobile data from the start.
        network(ConnectivityManager.TYPE_MOBILE);
        PlayerActivity a = open(PlayerActivity.PAGE_TYPE_VIDEO).get();
        View prompt = a.findViewById(R.id.flow_play_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // In portrait the prompt has no cancel button; it appears in landscape after a row tap.
        assertEquals(View.GONE, a.findViewById(R.id.cancel_flow_play_button).getVisibility());
        a.findViewById(R.id.tv_controller_screen).performClick();
        tapRow(a, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cancel_flow_play_button).getVisibility());
        a.findViewById(R.id.cancel_flow_play_button).performClick();
        // Cancel turns the screen back to portrait; the play button hides the prompt and plays the
        // tapped v1002.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        a.findViewById(R.id.flow_play_button).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        waitPlaying(a, "v1002");
    }

    @Test
    public void errorViewRetriesTheVideo() throws Exception {
        PlayerActivity a = open(PlayerActivity.PAGE_TYPE_VIDEO).get();
        // Changed after the page opened but before the preview starts, so the video load fails and
        // the error view shows; retry then runs against the restored server.
        System.setProperty("polyv.server", "http://127.0.0.1:1/");
        startPreview(a);
        View error = a.findViewById(R.id.polyv_player_play_error_view);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        System.setProperty("polyv.server", server.baseUrl());
        a.findViewById(R.id.tv_retry_play).performClick();
        waitPlaying(a, "v1001");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void downloadButtonOpensTheSelectionWithTheListEntries() throws Exception {
        // Entry count in the selection screen per page type; -1 means that page hides the download
        // button.
        int[] counts = {3, 2, 3, -1, 1};
        for (int type = 0; type < counts.length; type++) {
            PlayerActivity a = open(type).get();
            View download = a.findViewById(R.id.ll_download);
            if (counts[type] < 0) {
                assertEquals(View.GONE, download.getVisibility());
                continue;
            }
            download.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(DownloadSelectActivity.class.getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            List<DownloadInfoBean> list = (List<DownloadInfoBean>) next.getSerializableExtra("listBean");
            assertEquals(counts[type], list.size());
            // The selection screen receives the page's entries as "listBean" and the first entry's
            // vid as "vid".
            assertEquals(list.get(0).getVid(), next.getStringExtra("vid"));
        }
        Map<String, Object> empty = args("openPlayer", PlayerActivity.PAGE_TYPE_VIDEO);
        // A page whose only entry has an empty video_id starts no activity and shows the
        // no-downloads toast.
        empty.put("jsonStr", "{\"data\":[{\"video_id\":\"\",\"title\":\"即将上线\"}]}");
        PlayerActivity a = this.<PlayerActivity>start("openPlayer", empty).get();
        a.findViewById(R.id.ll_download).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("无可下载视频", toast());
    }

    @Test
    public void fullscreenPlaysADownloadedVideoOfflineAndAVideoOnline() throws Exception {
        // Places the video and its .json beside it at the download path for v1003 with 1 as the
        // second argument, then makes the server unreachable so this play must use the local file.
        File file = PolyvDownloaderManager.getDownloadFile("v1003", 1);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("start/server/videos/v1003_1.mp4"), file.toPath());
        Files.copy(Paths.get("start/server/videos/v1003.json"), Paths.get(file.getPath() + ".json"));
        System.setProperty("polyv.server", "http://127.0.0.1:1/");
        // As DownloadTertiaryActivity opens it.
        Intent local = new Intent(main, FullscreenPlayActivity.class).putExtra("vid", "v1003").putExtra("title", "构图").putExtra("isLocal", true);
        FullscreenPlayActivity offline = Robolectric.buildActivity(FullscreenPlayActivity.class, local).setup().get();
        waitPlaying(offline, "v1003");

        System.setProperty("polyv.server", server.baseUrl());
        // Opened through the channel instead, online, asking for landscape.
        FullscreenPlayActivity online = fullscreenOnline("v1002");
        waitPlaying(online, "v1002");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, online.getRequestedOrientation());
    }

    @Test
    public void liveRowLogsInAndOpensTheRoomOrSaysTheTypeIsUnsupported() throws Exception {
        PlayerActivity a = open(PlayerActivity.PAGE_TYPE_STREAM).get();
        // The live row starts the cloud-class room with channel 2100001; with channelType SEMINAR
        // it starts nothing and shows the unsupported-type toast.
        tapRow(a, 3);
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(PLVLCCloudClassActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("2100001", room.getStringExtra("channelId"));
        System.setProperty("polyv.live.channelType", "SEMINAR");
        tapRow(a, 3);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.plv_scene_login_toast_cloudclass_no_support_type), toast());
    }

    @Test
    public void initialPickIsHistoryFirstElseTheFirstAndHistoryKeysFollowThePageType() throws Exception {
        // Expected history key per page type, as courseType/classType/courseId/uniteId; null means
        // page type 3 writes no row.
        String[] keys = {"1/2/11/11", "1/1/21/211", "3/4/31/31", null, "2/3/41/41"};
        for (int type = 0; type < keys.length; type++) {
            open(type);
        }
        MyHistoryDbHelper history = MyHistoryDbHelper.getInstance(app().getDaoSession());
        List<PlayHistoryBean> rows = history.searchAll();
        // Four rows, one per opened page other than type 3; the loop below expects them in the
        // order the pages were opened.
        assertEquals(4, rows.size());
        for (int type = 0, row = 0; type < keys.length; type++) {
            if (keys[type] == null) continue;
            PlayHistoryBean b = rows.get(row++);
            assertEquals(keys[type], b.getCourseType() + "/" + b.getClassType() + "/" + b.getCourseId() + "/" + b.getUniteId());
        }
        // A history row wins over the first entry; one that names no entry leaves nothing picked.
        rows.get(0).setVid("v1003");
        // Row indexes skip type 3, so row 0 belongs to type 0 and row 2 to type 2.
        history.insertOrReplace(rows.get(0));
        rows.get(2).setVid("gone");
        history.insertOrReplace(rows.get(2));
        PlayerActivity guide = open(PlayerActivity.PAGE_TYPE_GUIDE).get();
        startPreview(guide);
        waitPlaying(guide, "v1003");
        PlayerActivity video = open(PlayerActivity.PAGE_TYPE_VIDEO).get();
        idle();
        // A history vid that matches no entry leaves no preview cover and nothing loaded in the
        // player.
        assertEquals(View.GONE, video.findViewById(R.id.first_start_view).getVisibility());
        assertNull(((PolyvVideoView) video.findViewById(R.id.player)).getCurrentVid());
    }

    @Test
    public void anUnknownVideoOrAFailedInfoLoadShowsTheErrorView() throws Exception {
        // An unknown vid, whether started by intent or through the channel, and a page opened with
        // the server unreachable all end on the error view.
        Intent unknownVid = new Intent(main, FullscreenPlayActivity.class).putExtra("vid", "nosuchvid");
        FullscreenPlayActivity unknown = Robolectric.buildActivity(FullscreenPlayActivity.class, unknownVid).setup().get();
        waitFor(() -> unknown.findViewById(R.id.polyv_player_play_error_view).getVisibility() == View.VISIBLE);
        FullscreenPlayActivity online = fullscreenOnline("nosuchvid");
        waitFor(() -> online.findViewById(R.id.polyv_player_play_error_view).getVisibility() == View.VISIBLE);
        System.setProperty("polyv.server", "http://127.0.0.1:1/");
        PlayerActivity page = open(PlayerActivity.PAGE_TYPE_VIDEO).get();
        waitFor(() -> page.findViewById(R.id.polyv_player_play_error_view).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----
    private MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private ActivityController<PlayerActivity> open(int pageType) throws Exception {
        // Uses the sample openPlayer arguments of that page type, as they stand.
        return start("openPlayer", args("openPlayer", pageType));
    }

    private FullscreenPlayActivity fullscreenOnline(String vid) throws Exception {
        // -1 skips the pageType check, taking the first openFullscreenPlay sample; its vid is then
        // replaced.
        Map<String, Object> args = args("openFullscreenPlay", -1);
        args.put("vid", vid);
        return this.<FullscreenPlayActivity>start("openFullscreenPlay", args).get();
    }

    /** Plays the Flutter UI's call and starts the activity it asked for. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> start(String method, Map<String, Object> args) throws Exception {
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, method, args);
        // If the call starts no activity, next is null and the next line throws.
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        // setup() runs create, start and resume; idle() then runs the work they posted.
        idle();
        return c;
    }

    /** The arguments of the sample call in start/player.json (for openPlayer, of that page type). */
    private static Map<String, Object> args(String method, int pageType) throws Exception {
        // The file is read again on every call; the first call whose method and, for a page type
        // of 0 or more, whose pageType match is used.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get("start/player.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONObject a = call.optJSONObject("arguments");
            if (method.equals(call.optString("method")) && (pageType < 0 || a.getInt("pageType") == pageType)) {
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> k = a.keys(); k.hasNext(); ) {
                    String key = k.next();
                    // Values are put as org.json returns them, so nested objects and arrays stay
                    // JSONObject and JSONArray.
                    map.put(key, a.get(key));
                }
                return map;
            }
        }
        // No matching sample fails the test, naming the method and page type asked for.
        throw new AssertionError(method + " " + pageType);
    }

    private PlayerActivity playFirst(int pageType) throws Exception {
        PlayerActivity a = open(pageType).get();
        startPreview(a);
        // Waits for any vid to play, unlike waitPlaying, which needs a given one.
        waitFor(() -> ((PolyvVideoView) a.findViewById(R.id.player)).isPlaying());
        return a;
    }

    private static void startPreview(Activity a) throws Exception {
        // The start button is clicked only once the preview cover is shown.
        waitFor(() -> a.findViewById(R.id.first_start_view).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iv_preview_start).performClick();
    }

    private static void waitPlaying(Activity a, String vid) throws Exception {
        PolyvVideoView v = a.findViewById(R.id.player);
        // Both must hold: playing alone could still be the previous vid.
        waitFor(() -> v.isPlaying() && vid.equals(v.getCurrentVid()));
    }

    /** Taps row i of the page's list (the guide's flat list: group 0 is expanded). */
    private static void tapRow(Activity a, int i) {
        View guide = a.findViewById(R.id.ex_list_view);
        if (guide != null) {
            // Flat 0 is group 0's header, so row i of the expanded group is flat i+1.
            clickFlat((ExpandableListView) guide, i + 1);
            return;
        }
        RecyclerView rows = a.findViewById(R.id.rv_videos);
        // A holder exists only for a laid-out row; the 1000dp-tall screen from @Config lets the
        // rows these tests tap get laid out.
        rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    private static void clickFlat(ExpandableListView list, int flat) {
        // getChildAt counts from the first visible position, so the flat position is shifted by
        // it.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, flat);
        idle();
        // Measure and layout run again, so the children reflect the expand or collapse before the
        // next getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String status(RecyclerView rows, int i) {
        TextView status = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        return status.getText().toString();
    }

    /** Drags a finger over the view, from and to fractions of its size. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // Ten moves 10 ms apart and an up at 120 ms; with x0 = 0.1 and x1 = 0.9, the fifth move (f
        // = 0.5) is at 0.5 of the width.
        long t = SystemClock.uptimeMillis();
        float w = v.getWidth(), h = v.getHeight();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        idle();
    }

    /** One tap or a double tap in the middle of the view. */
    private static void tap(View v, int times) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (int i = 0; i < times; i++) {
            // Down and up are 20 ms apart with 60 ms idled after each tap, so two taps fall within
            // the platform's 300 ms double-tap timeout.
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        // Idling 400 ms runs past that timeout, so work waiting on a single tap has run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
