/*
 * Drives the download screens the way the app opens them. Each test calls MainActivity's platform
 * channel as the Dart side would, then builds whatever activity the resulting intent names, while
 * downloads come from a local HTTP server over the start/server folder. setUp prepares storage,
 * user, network and free space before MainActivity starts, and tearDown stops and forgets every
 * downloader. Results are read back through the download helper's database queries, view texts,
 * toasts, dialogs and the files left in the download folder.
 */
package com.zenvavik.teach.activity;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.MyApplication;
import com.zenvavik.teach.R;
import com.zenvavik.teach.StaticServer;
import com.zenvavik.teach.beans.DownloadInfoBean;
import com.zenvavik.teach.beans.PlayHistoryBean;
import com.zenvavik.teach.db.DownloadInfoBeanDao;
import com.zenvavik.teach.utils.MyDownloadDbHelper;
import com.zenvavik.teach.utils.MyHistoryDbHelper;
import com.zenvavik.teach.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zenvavik.teach.TestSupport.clearStatic;
import static com.zenvavik.teach.TestSupport.field;
import static com.zenvavik.teach.TestSupport.idle;
import static com.zenvavik.teach.TestSupport.idleFor;
import static com.zenvavik.teach.TestSupport.mountStorage;
import static com.zenvavik.teach.TestSupport.network;
import static com.zenvavik.teach.TestSupport.text;
import static com.zenvavik.teach.TestSupport.toast;
import static com.zenvavik.teach.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cache screens as the app reaches them, over the Polyv server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadScreensTest {
    /**
     * Course JSON with four entries, one of them with an empty video_id. The select list is
     * expected to hold three rows, with rows 0 and 1 being v1001 and v1002.
     */
    private static final String COURSE = "{\"data\":[{\"video_id\":\"v1001\",\"title\":\"第1讲\"},"
            + "{\"video_id\":\"v1002\",\"title\":\"第2讲\"},{\"video_id\":\"\",\"title\":\"预告\"},"
            + "{\"video_id\":\"v1003\",\"title\":\"第3讲\"}]}";

    /**
     * Serves start/server on a free port. tearDown closes it, and some tests close it earlier to
     * make later requests fail.
     */
    private StaticServer server;
    /**
     * Host of the platform channel; openSelect and openAll take the intents it starts from its
     * shadow's queue.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Must come before the lazily created application starts, so its download folder is found
        // on mounted storage.
        mountStorage();
        // Drops database controllers that an earlier test's application left in static fields, so
        // helper() is bound to this test's session.
        clearStatic(MyDownloadDbHelper.class, "mDbController");
        clearStatic(MyHistoryDbHelper.class, "mDbController");
        // Port 0 lets the system pick a free port, read back through baseUrl().
        server = new StaticServer(new File("start/server"), 0);
        // Publishes the local server's base URL as the polyv.server system property for the code
        // under test.
        System.setProperty("polyv.server", server.baseUrl());
        // Sets the signed-in user to u1; rows built by info() take their user id from MyUtils.
        MyUtils.getSpUtils().put("flutter.user_id", "u1");
        // Wi-Fi lets a tap queue at once; on mobile data the select screen first asks in a dialog.
        network(ConnectivityManager.TYPE_WIFI);
        // Registers 2^20 blocks with 2^19 free and available, so the space check passes; the
        // permission test lowers this to 10.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Built last so the application starts only after storage, user, network and space are
        // set.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Stops running downloads and empties the manager's static running field and downloaders
        // map, so no task carries over into the next test's queue.
        PolyvDownloaderManager.stopAll();
        clearStatic(PolyvDownloaderManager.class, "running");
        ((Map<?, ?>) field(PolyvDownloaderManager.class, "downloaders").get(null)).clear();
        // Closing here also covers tests that never closed the server themselves.
        server.close();
    }

    @Test
    public void selectQueuesVideosIntoTheDownloadFolder() throws Exception {
        // The three rows are the four course entries minus the one without a video id.
        DownloadSelectActivity select = openSelect();
        RecyclerView list = select.findViewById(R.id.rv_selected_list);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView badge = select.findViewById(R.id.tv_num);
        // Nothing is queued yet, so the badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // Tapping row 0 queues v1001; the badge shows the queue size and the row switches to the
        // downloading icon.
        list.getChildAt(0).performClick();
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(R.drawable.icon_downloading, iconOf(list.getChildAt(0)));
        // A second tap on a queued video only toasts and adds no duplicate.
        list.getChildAt(0).performClick();
        assertEquals("该视频已在队列中", toast());

        // The badge hides again once the queue is empty, meaning the download has finished.
        waitFor(() -> badge.getVisibility() == View.GONE);
        File file = PolyvDownloaderManager.getDownloadFile("v1001", 1);
        // The file sits in polyvdownload under the first external files dir, which exists because
        // setUp mounted storage.
        assertEquals(new File(main.getExternalFilesDirs(null)[0], "polyvdownload"), file.getParentFile());
        assertEquals(160000, file.length());
        assertEquals(R.drawable.icon_downloaded, iconOf(list.getChildAt(0)));
        // The 160000 bytes show as 160000 / 1024 = 156.25, rounded to 156.3K in the added-videos
        // summary.
        assertTrue(((TextView) select.findViewById(R.id.tv_storage_space)).getText().toString().startsWith("已添加1个视频, 共156.3K"));
    }

    @Test
    public void selectNeedsNetworkSpaceAndPermission() throws Exception {
        DownloadSelectActivity select = openSelect();
        RecyclerView list = select.findViewById(R.id.rv_selected_list);
        // With no active network, the tap only toasts.
        network(-1);
        list.getChildAt(0).performClick();
        assertEquals("请检查网络连接", toast());
        // On mobile data the tap opens a confirm dialog; cancelling it must leave the database
        // empty.
        network(ConnectivityManager.TYPE_MOBILE);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(helper().searchAll().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        // With only 10 blocks free, the tap ends in the storage-full dialog, whose confirm opens
        // memory card settings, and still nothing is stored.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 10, 10);
        list.getChildAt(0).performClick();
        waitFor(() -> "手机空间已满，请前往设置".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_msg)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(helper().searchAll().isEmpty());

        // A replay page (pageType 4) for vid x404; the test expects the request for its video data
        // to fail with a toast.
        Map<String, Object> master = new HashMap<>();
        master.put("jsonStr", "{\"vid\":\"x404\",\"title\":\"回放\",\"courseId\":\"m1\"}");
        master.put("pageType", 4);
        master.put("courseId", "m1");
        master.put("vid", "x404");
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, "openDownloadSelect", master);
        ((RecyclerView) next(main, DownloadSelectActivity.class).findViewById(R.id.rv_selected_list)).getChildAt(0).performClick();
        waitFor(() -> "请求视频数据失败".equals(toast()));

        // When AppOps refuses all-files access, the select screen asks for that permission; a
        // cancelled result toasts and finishes the screen.
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        DownloadSelectActivity refused = openSelect();
        ShadowActivity.IntentForResult settings = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        shadowOf(refused).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("获取权限失败, 无法缓存", toast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void allShowsCachedCoursesTheRunningDownloadAndDeletes() throws Exception {
        DownloadSelectActivity select = openSelect();
        RecyclerView list = select.findViewById(R.id.rv_selected_list);
        list.getChildAt(0).performClick();
        File first = PolyvDownloaderManager.getDownloadFile("v1001", 1);
        // Waiting for the task count to reach 1 and then 0 means v1001 has finished before v1002
        // is queued, so the all screen shows one cached course and one running download.
        waitFor(() -> helper().getTaskNum() == 1);
        waitFor(() -> helper().getTaskNum() == 0);
        list.getChildAt(1).performClick();
        waitFor(() -> helper().getTaskNum() == 1);

        DownloadAllActivity all = openAll();
        RecyclerView folders = all.findViewById(R.id.rv_list);
        // One folder: course c1, titled in openSelect, holding its one finished video.
        assertEquals(1, folders.getAdapter().getItemCount());
        assertEquals("素描入门", text(folders.getChildAt(0), R.id.tv_title));
        assertEquals("共1个视频文件", text(folders.getChildAt(0), R.id.tv_video_num));
        assertEquals("已缓存（1）", text(all.getWindow().getDecorView(), R.id.tv_list_num));
        assertTrue(text(all.getWindow().getDecorView(), R.id.tv_storage_space).startsWith("总空间"));
        assertEquals("缓存中（1）", text(all.getWindow().getDecorView(), R.id.tv_download_status));
        assertEquals("第2讲", text(all.getWindow().getDecorView(), R.id.tv_download_title));
        ProgressBar progress = all.findViewById(R.id.pb_download);
        // Progress above zero shows the running download reports to this screen.
        waitFor(() -> progress.getProgress() > 0);
        all.findViewById(R.id.ll_download).performClick();
        assertEquals(DownloadListActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // Edit mode is switched on; idleFor lets the change settle before select all and delete.
        all.findViewById(R.id.tv_edit).performClick();
        idleFor(250);
        all.findViewById(R.id.tv_select_all).performClick();
        all.findViewById(R.id.tv_delete).performClick();
        confirm("确定删除这1个课程下的全部视频吗？");
        // Deleting the course removes both v1001's file and its database row.
        assertFalse(first.exists());
        assertTrue(helper().searchWhere(DownloadInfoBeanDao.Properties.Vid.eq("v1001")).isEmpty());
        assertEquals("已删除", toast());
    }

    @Test
    public void allHidesItsEmptyViewWhenADownloadFinishes() throws Exception {
        // Opened with an empty argument map before anything is queued, so the empty view shows.
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, "openDownloadAll", new HashMap<>());
        ActivityController<DownloadAllActivity> all = Robolectric.buildActivity(DownloadAllActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        View empty = all.get().findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ((RecyclerView) openSelect().findViewById(R.id.rv_selected_list)).getChildAt(0).performClick();
        waitFor(() -> helper().getTaskNum() == 1);
        // A pause and resume while v1001 downloads; after it finishes, the screen must list the
        // course and hide the empty view.
        all.pause().resume();
        waitFor(() -> helper().getTaskNum() == 0);
        assertEquals(1, ((RecyclerView) all.get().findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void listPausesResumesAndDeletes() throws Exception {
        DownloadSelectActivity select = openSelect();
        RecyclerView selectList = select.findViewById(R.id.rv_selected_list);
        selectList.getChildAt(0).performClick();
        // Both videos are queued; the first runs and the second waits.
        waitFor(() -> helper().getTaskNum() == 1);
        selectList.getChildAt(1).performClick();
        waitFor(() -> helper().getTaskNum() == 2);
        DownloadAllActivity all = openAll();
        all.findViewById(R.id.ll_download).performClick();
        DownloadListActivity downloads = next(all, DownloadListActivity.class);
        RecyclerView list = downloads.findViewById(R.id.rv_download_list);
        assertEquals("缓存中", text(list.getChildAt(0), R.id.tv_download_status_item));
        assertEquals("等待缓存", text(list.getChildAt(1), R.id.tv_download_status_item));
        waitFor(() -> ((ProgressBar) list.getChildAt(0).findViewById(R.id.pb_download_item)).getProgress() > 0);

        // Tapping the running row pauses it, stored as status 4, and the waiting row starts.
        list.getChildAt(0).performClick();
        idleFor(250);
        assertEquals("已暂停", text(list.getChildAt(0), R.id.tv_download_status_item));
        assertEquals(4, helper().searchWhere(DownloadInfoBeanDao.Properties.Vid.eq("v1001")).get(0).getStatus());
        assertEquals("缓存中", text(list.getChildAt(1), R.id.tv_download_status_item));
        // Tapping the paused row queues it again; it now waits behind v1002, and its size text
        // already ends in the full 156.3K.
        list.getChildAt(0).performClick();
        idleFor(250);
        assertEquals("等待缓存", text(list.getChildAt(0), R.id.tv_download_status_item));
        assertTrue(text(list.getChildAt(0), R.id.tv_download_percent_item).endsWith("/156.3K"));

        // The app bar subtitle switches edit mode on.
        downloads.findViewById(R.id.tv_app_bar_subtitle).performClick();
        idleFor(250);
        downloads.findViewById(R.id.tv_select_all).performClick();
        downloads.findViewById(R.id.tv_delete).performClick();
        confirm("确定删除这2个视频吗？");
        // Deleting both rows empties the list, shows its empty view, clears the database and
        // removes the files.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_empty).getVisibility());
        assertTrue(helper().searchAll().isEmpty());
        assertFalse(PolyvDownloaderManager.getDownloadFile("v1002", 1).exists());
    }

    @Test
    public void secondaryAndTertiaryGroupUnitsPlayAndDelete() throws Exception {
        // The list a professional course's player page passes (preview unit g1, lecture unit t1).
        List<DownloadInfoBean> course = new ArrayList<>();
        // p3001 has class type 2 in unit g1; p3002 and p3003 have class type 1 in unit t1.
        course.add(info("p3001", 2, "g1", "预习单元"));
        course.add(info("p3002", 1, "t1", "第1期"));
        course.add(info("p3003", 1, "t1", "第1期"));
        // Started with extras directly instead of through the channel, as a professional course's
        // player page does.
        DownloadSelectActivity select = Robolectric.buildActivity(DownloadSelectActivity.class, new Intent(main, DownloadSelectActivity.class)
                .putExtra("listBean", (Serializable) course).putExtra("vid", "p3001")).setup().get();
        idleFor(250);
        RecyclerView selectList = select.findViewById(R.id.rv_selected_list);
        // Queues one row at a time and waits for each to be stored before the next tap.
        for (int i = 0; i < 3; i++) {
            selectList.getChildAt(i).performClick();
            int queued = i + 1;
            waitFor(() -> helper().searchAll().size() == queued);
        }
        // All three reach status 1, the finished state these tests wait for.
        waitFor(() -> helper().searchWhere(DownloadInfoBeanDao.Properties.Status.eq(1)).size() == 3);

        DownloadAllActivity all = openAll();
        View folder = ((RecyclerView) all.findViewById(R.id.rv_list)).getChildAt(0);
        assertEquals("专业课", text(folder, R.id.tv_course_type));
        folder.performClick();
        DownloadSecondaryActivity secondary = next(all, DownloadSecondaryActivity.class);
        assertEquals("编辑", text(secondary.getWindow().getDecorView(), R.id.tv_app_bar_subtitle));
        RecyclerView units = secondary.findViewById(R.id.rv_list);
        // Four rows: a heading, then unit g1 for the preview group, a heading, then unit t1 for
        // the lecture group.
        assertEquals(4, units.getAdapter().getItemCount());
        assertEquals("课前预习", text(units.getChildAt(0), R.id.tv_title));
        assertEquals("预习单元", text(units.getChildAt(1), R.id.tv_title));
        assertEquals("主讲大课", text(units.getChildAt(2), R.id.tv_title));
        assertEquals("共2个视频文件", text(units.getChildAt(3), R.id.tv_class_num));

        // Row 3 is unit t1 with its two videos.
        units.getChildAt(3).performClick();
        DownloadTertiaryActivity tertiary = next(secondary, DownloadTertiaryActivity.class);
        RecyclerView videos = tertiary.findViewById(R.id.rv_list);
        assertEquals("第1期", text(tertiary.getWindow().getDecorView(), R.id.tv_app_bar_title));
        assertEquals("编辑", text(tertiary.getWindow().getDecorView(), R.id.tv_app_bar_subtitle));
        assertEquals(2, videos.getAdapter().getItemCount());
        // A video not yet played carries the new mark. Playing it clears isNew in the database and
        // adds a history row with its vid and unit id.
        assertEquals(View.VISIBLE, videos.getChildAt(0).findViewById(R.id.iv_is_new).getVisibility());
        videos.getChildAt(0).performClick();
        Intent play = shadowOf(tertiary).getNextStartedActivity();
        // Playback is of the local file: the intent carries the vid and isLocal true.
        assertEquals(FullscreenPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("p3002", play.getStringExtra("vid"));
        assertTrue(play.getBooleanExtra("isLocal", false));
        assertFalse(helper().searchWhere(DownloadInfoBeanDao.Properties.Vid.eq("p3002")).get(0).getIsNew());
        List<PlayHistoryBean> history = MyHistoryDbHelper.getInstance(((MyApplication) main.getApplication()).getDaoSession()).searchAll();
        assertEquals("p3002", history.get(0).getVid());
        assertEquals("t1", history.get(0).getUniteId());

        tertiary.findViewById(R.id.tv_app_bar_subtitle).performClick();
        idleFor(250);
        tertiary.findViewById(R.id.tv_select_all).performClick();
        tertiary.findViewById(R.id.tv_delete).performClick();
        confirm("确定删除这2个视频吗？");
        // Deleting both videos empties the tertiary list and removes their files.
        assertEquals(View.VISIBLE, tertiary.findViewById(R.id.ll_empty).getVisibility());
        assertFalse(PolyvDownloaderManager.getDownloadFile("p3003", 1).exists());

        // Back in the secondary screen, checking the preview group's heading deletes every video
        // under it (p3001 here), which leaves the database empty.
        secondary.findViewById(R.id.tv_app_bar_subtitle).performClick();
        idleFor(250);
        ((CheckBox) units.getChildAt(0).findViewById(R.id.cb_edit)).setChecked(true);
        secondary.findViewById(R.id.tv_delete).performClick();
        confirm("确定删除这1个章节下的全部视频吗？");
        assertTrue(helper().searchAll().isEmpty());
        assertFalse(PolyvDownloaderManager.getDownloadFile("p3001", 1).exists());
        // Opened again with nothing left, it shows its empty view.
        DownloadSecondaryActivity none = Robolectric.buildActivity(DownloadSecondaryActivity.class, new Intent(main, DownloadSecondaryActivity.class).putExtra("courseId", "p1")).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aDownloadedVideoLastsOfflineAsLongAsOnline() throws Exception {
        ((RecyclerView) openSelect().findViewById(R.id.rv_selected_list)).getChildAt(2).performClick();
        waitFor(() -> helper().searchWhere(DownloadInfoBeanDao.Properties.Status.eq(1)).size() == 1);
        DownloadAllActivity all = openAll();
        ((RecyclerView) all.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        DownloadTertiaryActivity tertiary = next(all, DownloadTertiaryActivity.class);
        ((RecyclerView) tertiary.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        // The server closes before the player starts, so playback and the 01:20 length must come
        // from the downloaded file alone.
        server.close();
        FullscreenPlayActivity offline = next(tertiary, FullscreenPlayActivity.class);
        waitFor(((PolyvVideoView) offline.findViewById(R.id.player))::isPlaying);
        assertTrue(text(offline.getWindow().getDecorView(), R.id.tv_controller_time).endsWith(" / 01:20"));
    }

    @Test
    public void statusAndUserDecideWhatEachScreenCounts() throws Exception {
        MyDownloadDbHelper helper = helper();
        // Five rows for u1, one per status, with only the status-1 row at 100 percent; a sixth row
        // for u2 also has status 2.
        int[] statuses = {1, 2, 3, 4, -1};
        for (int status : statuses) {
            DownloadInfoBean bean = info("x" + status, 3, "c9", "单元");
            bean.setCourseId("c9");
            bean.setStatus(status);
            bean.setPercent(status == 1 ? 100 : 0);
            helper.insert(bean);
        }
        DownloadInfoBean other = info("y2", 3, "c9", "单元");
        other.setUserId("u2");
        other.setStatus(2);
        helper.insert(other);

        // Three of the six rows are counted as tasks, and the list below shows four rows.
        assertEquals(3, helper.getTaskNum());
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        idleFor(250);
        RecyclerView list = downloads.findViewById(R.id.rv_download_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // While the server is up, row 0 fails as a missing video. Once the server closes, row 1
        // fails as a network error instead.
        list.getChildAt(0).performClick();
        waitFor(() -> "下载失败，视频不存在".equals(toast()));
        server.close();
        list.getChildAt(1).performClick();
        waitFor(() -> "下载失败，请检查网络后重试".equals(toast()));
        DownloadAllActivity all = openAll();
        // The all screen counts the one status-1 row as cached and four rows in its pending label.
        assertEquals("已缓存（1）", text(all.getWindow().getDecorView(), R.id.tv_list_num));
        assertEquals("暂停中（4）", text(all.getWindow().getDecorView(), R.id.tv_download_status));
    }

    /**
     * Builds a row in course p1 with course type 1, using the vid as title and the user id MyUtils
     * returns.
     */
    private DownloadInfoBean info(String vid, int classType, String unitId, String unitTitle) {
        DownloadInfoBean bean = new DownloadInfoBean();
        bean.setUserId(MyUtils.getUserId());
        bean.setVid(vid);
        bean.setTitle(vid);
        bean.setCourseType(1);
        bean.setClassType(classType);
        bean.setCourseTitle("专业课程");
        bean.setCourseId("p1");
        bean.setUniteId(unitId);
        bean.setUniteTitle(unitTitle);
        return bean;
    }

    /**
     * Calls openDownloadSelect as Dart would for course c1 of COURSE, with v1002 as the current
     * video, then builds the screen it starts.
     */
    private DownloadSelectActivity openSelect() {
        Map<String, Object> args = new HashMap<>();
        args.put("jsonStr", COURSE);
        args.put("pageType", 2);
        args.put("title", "素描入门");
        args.put("cover", "");
        args.put("courseId", "c1");
        args.put("vid", "v1002");
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, "openDownloadSelect", args);
        return next(main, DownloadSelectActivity.class);
    }

    /**
     * Calls openDownloadAll with a prePath, then builds the screen it starts.
     */
    private DownloadAllActivity openAll() {
        Map<String, Object> args = new HashMap<>();
        args.put("prePath", "/mine");
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, "openDownloadAll", args);
        return next(main, DownloadAllActivity.class);
    }

    /**
     * Takes the next intent the given activity started (the shadow removes it from the queue),
     * checks that it names the expected class, and builds that activity from it. It then runs due
     * main-looper work so the screen's first load is done.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Checks the latest dialog's message, confirms it, and lets 250 ms pass for the work that
     * follows.
     */
    private void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        idleFor(250);
    }

    /**
     * Looked up from the application's session on each call; setUp's clearStatic makes it bind to
     * this test's session.
     */
    private MyDownloadDbHelper helper() {
        return MyDownloadDbHelper.getInstance(((MyApplication) main.getApplication()).getDaoSession());
    }

    /**
     * The resource id the row's status icon drawable was created from, which lets tests compare it
     * with R.drawable ids.
     */
    private static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_download_status)).getDrawable()).getCreatedFromResId();
    }

}
