/*
 * Checks the replay screen for both ways Dart can open it: a URL to a board zip served over local
 * HTTP, and JSON passed in directly. Each test lets MainActivity take the Dart call, then builds
 * ReplayActivity from the intent it starts. It watches the progress bar, the speed button, the
 * play box and the drawn pixels. The JSON tests also read the private listCarrier by reflection,
 * to check how each stroke becomes a paint, a path and a duration. Points and widths are scaled
 * from the board's s value to the screen width.
 */
package com.sylevel.sketch.ui.activity;

import static org.junit.Assert.assertEquals;
import static com.zenvavik.teach.TestSupport.idleFor;
import static com.zenvavik.teach.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylevel.sketch.R;
import com.sylevel.sketch.replay.PathPlayerCarrier;
import com.zenvavik.teach.MainActivity;
import com.zenvavik.teach.StaticServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayActivityTest {

    /** start/server/board.zip: the board zip that ZipFileTask packs for a draft of four strokes. */
    private static final File SERVER = new File("start/server");

    @Test
    public void replaysTheBoardZipFromItsUrl() throws Exception {
        // Frames come only as the clock is moved on, so the replay can be followed.
        ShadowChoreographer.setPaused(true);
        // The server serves the start/server folder, and try-with-resources closes it even when an
        // assertion fails.
        try (StaticServer server = new StaticServer(SERVER, 0)) {
            ActivityController<ReplayActivity> controller = open("replay", "keyUrl", server.baseUrl() + "board.zip");
            ReplayActivity activity = controller.get();
            View overlay = activity.findViewById(R.id.fl_replay_loading_dialog);
            // The overlay is showing right after setup.
            assertEquals(View.VISIBLE, overlay.getVisibility());
            ProgressBar bar = activity.findViewById(R.id.progress_bar_replay);
            TextView rate = activity.findViewById(R.id.tv_replay_rate);
            View play = ((ViewGroup) activity.findViewById(R.id.td_replay_play)).getChildAt(0);
            // The zip is unpacked and its four strokes start to play.
            waitFor(() -> bar.getMax() == 4);

            // The first stroke takes 0.8 s, the second 0.6 s; the bar follows.
            idleFor(1100);
            // The bar's max is the stroke count, 4. After 1.1 s of frames its progress has reached
            // 2.
            assertEquals(2, bar.getProgress());
            // This click pauses the replay, and the test waits for the overlay to go.
            play.performClick();
            waitFor(() -> overlay.getVisibility() == View.GONE);
            try (ZipFile zip = new ZipFile(new File(SERVER, "board.zip"))) {
                String boardTxt = new String(zip.getInputStream(zip.getEntry("board.txt")).readAllBytes(), StandardCharsets.UTF_8);
                File unzipped = new File(ReplayActivity.createTempFolder(), "unZipBoard.txt");
                // The unpacked unZipBoard.txt in the temp folder must hold the same UTF-8 text as
                // the zip's board.txt entry.
                assertEquals(boardTxt, new String(Files.readAllBytes(unzipped.toPath()), StandardCharsets.UTF_8));
            }
            // Paused: the bar stands and the speed can't change.
            idleFor(3000);
            rate.performClick();
            assertEquals(2, bar.getProgress());
            assertEquals("x1", rate.getText().toString());

            // Play resumes. Each speed click doubles the rate up to x16, and the next click wraps
            // back to x1.
            play.performClick();
            StringBuilder rates = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                rate.performClick();
                rates.append(rate.getText()).append(' ');
            }
            assertEquals("x2 x4 x8 x16 x1 ", rates.toString());
            idleFor(3000);
            // Three more seconds at x1 play out the remaining strokes. The bar then reads 0 again
            // and the play box is unchecked.
            assertEquals(0, bar.getProgress());
            assertEquals(false, ((CheckBox) play).isChecked());
            // The activity is destroyed before the server closes.
            controller.destroy();
        }
    }

    @Test
    public void aUrlThatFailsToastsAndCloses() throws Exception {
        try (StaticServer server = new StaticServer(SERVER, 0)) {
            // The server has no file under this URL, so the fetch fails. The activity shows the
            // toast and finishes by itself.
            ActivityController<ReplayActivity> controller = open("replay", "keyUrl", server.baseUrl() + "missing.zip");
            waitFor(() -> controller.get().isFinishing());
            assertEquals("这个指绘播放不了哇", ShadowToast.getTextOfLatestToast());
            controller.destroy();
        }
    }

    @Test
    public void replaysLocalJsonAtOnce() throws Exception {
        ActivityController<ReplayActivity> controller = open("replayLocalData", "json", json(""));
        ReplayActivity activity = controller.get();
        // Local JSON needs no download, so the max of 3, one per stroke, is set as soon as setup
        // ends.
        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.progress_bar_replay)).getMax());
        // Three seconds outlast the strokes' 0.8 + 0.4 + 0.1 = 1.3 s, so the whole drawing is on
        // the view.
        idleFor(3000);
        View pathView = activity.findViewById(R.id.pathView_replay);
        // The view is drawn into an offscreen bitmap so single pixels can be read.
        Bitmap shown = Bitmap.createBitmap(pathView.getWidth(), pathView.getHeight(), Bitmap.Config.ARGB_8888);
        pathView.draw(new Canvas(shown));
        // The dot of the last stroke, at (320, 560) on the 640 board, is drawn in its colour.
        float scale = 640f / activity.getResources().getDisplayMetrics().widthPixels;
        // Board points are divided by scale. On a 1080 px wide screen scale is about 0.593, so
        // (320, 560) lands near (540, 945). The eraser stroke ends at (330,170), far from the dot,
        // so the dot's colour survives.
        assertEquals(Color.rgb(67, 160, 71), shown.getPixel((int) (320 / scale), (int) (560 / scale)));
        controller.destroy();
    }

    @Test
    public void strokesScaleToTheScreenWithTheirToolAndColour() throws Exception {
        // A stroke without a colour is skipped; a duration over an hour becomes one second.
        String extra = ",{\"d\":\"5000\",\"w\":\"8\",\"t\":\"1\",\"p\":[[0,0],[10,10]],\"o\":\"0\"}"
                + ",{\"d\":\"5000\",\"c\":[255,1,2,3],\"w\":\"8\",\"t\":\"1\",\"p\":[[0,0],[10,10]],\"o\":\"0\"}";
        ActivityController<ReplayActivity> controller = open("replayLocalData", "json", json(extra));
        ReplayActivity activity = controller.get();
        float scale = 640f / activity.getResources().getDisplayMetrics().widthPixels;
        Field field = ReplayActivity.class.getDeclaredField("listCarrier");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<PathPlayerCarrier> carriers = (List<PathPlayerCarrier>) field.get(activity);
        // Five strokes go in. The one without c is dropped, which leaves four carriers.
        assertEquals(4, carriers.size());

        Paint pen = carriers.get(0).getPaint();
        assertEquals(Paint.Style.STROKE, pen.getStyle());
        // c is read as alpha, red, green, blue. Width w 16 is divided by scale, about 27 px on a
        // 1080 px screen.
        assertEquals(Color.argb(255, 229, 57, 53), pen.getColor());
        assertEquals(16 / scale, pen.getStrokeWidth(), 0.01);
        RectF bounds = new RectF();
        carriers.get(0).getPath().computeBounds(bounds, true);
        // The path's top-left is its first point, (80,120), scaled, since no later point lies left
        // of or above it.
        assertEquals(80 / scale, bounds.left, 0.01);
        assertEquals(120 / scale, bounds.top, 0.01);

        // t 0 gives a white STROKE paint, even though its c is opaque black.
        Paint eraser = carriers.get(1).getPaint();
        assertEquals(Paint.Style.STROKE, eraser.getStyle());
        assertEquals(Color.WHITE, eraser.getColor());

        Paint dot = carriers.get(2).getPaint();
        // o 1 makes a filled dot of radius w / 2: w 30 gives 15, so the bounds run from 320 - 15
        // on the left to 560 + 15 at the bottom.
        assertEquals(Paint.Style.FILL, dot.getStyle());
        carriers.get(2).getPath().computeBounds(bounds, true);
        assertEquals((320 - 15) / scale, bounds.left, 0.01);
        assertEquals((560 + 15) / scale, bounds.bottom, 0.01);

        // The fifth stroke is kept, but its d of 5000 is over an hour, so its duration becomes 1
        // s.
        assertEquals(1.0f, carriers.get(3).getDuration(), 0);
        controller.destroy();

        // t 2 gives a FILL_AND_STROKE paint of width 0.1 in the stroke's own colour, alpha 200
        // included. Here s is a plain 640 and there is no v.
        String leaf = "{\"s\":\"640\",\"b\":[{\"d\":\"0.5\",\"c\":[200,30,136,229],\"w\":\"24\",\"t\":\"2\",\"p\":[[100,400],[220,360]],\"o\":\"0\"}]}";
        controller = open("replayLocalData", "json", leaf);
        Paint fill = ((List<PathPlayerCarrier>) field.get(controller.get())).get(0).getPaint();
        assertEquals(Paint.Style.FILL_AND_STROKE, fill.getStyle());
        assertEquals(0.1f, fill.getStrokeWidth(), 0);
        assertEquals(Color.argb(200, 30, 136, 229), fill.getColor());
        controller.destroy();
    }

    /** A pen stroke, an eraser stroke across it and a dot on a 640 board, then extra strokes. */
    private static String json(String extra) {
        // The pen stroke has three points, the eraser two, and the dot a single point with o 1.
        return "{\"s\":\"640.0\",\"v\":\"v2.0.0\",\"b\":["
                + "{\"d\":\"0.8\",\"c\":[255,229,57,53],\"w\":\"16.0\",\"t\":\"1\",\"p\":[[80,120],[200,160],[320,140]],\"o\":\"0\"},"
                + "{\"d\":\"0.4\",\"c\":[255,0,0,0],\"w\":\"40.0\",\"t\":\"0\",\"p\":[[300,130],[330,170]],\"o\":\"0\"},"
                + "{\"d\":\"0.1\",\"c\":[255,67,160,71],\"w\":\"30.0\",\"t\":\"1\",\"p\":[[320,560]],\"o\":\"1\"}"
                + extra + "]}";
    }

    /** Dart asks MainActivity for the replay, and the activity it starts is built. */
    private static ActivityController<ReplayActivity> open(String method, String key, String value) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put(key, value);
        args.put("name", "board");
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, method, args);
        // Replay is not started for a result, so the plain started intent is taken. The name
        // "board" is passed along with the chosen key.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ReplayActivity> controller = Robolectric.buildActivity(ReplayActivity.class, intent).setup();
        // A 20 ms idle runs the work posted during setup before the test looks at the screen.
        idleFor(20);
        return controller;
    }

}
