/*
 * Drives the drafts screen end to end under Robolectric. Each test seeds drafts straight into the
 * app's database, with real PNG files behind them. Dart's openDrafts call then makes MainActivity
 * start DraftActivity, which is built from the started intent. Results are handed back by hand
 * with receiveResult, from the board to DraftActivity and from DraftActivity to MainActivity, so
 * each hop runs in the order the real screens use. idleFor and waitFor let background writes and
 * posted callbacks finish before each assertion.
 */
package com.sylevel.sketch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenvavik.teach.TestSupport.idleFor;
import static com.zenvavik.teach.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.sketch.R;
import com.sylevel.sketch.database.DraftDataBean;
import com.sylevel.sketch.database.DraftDataBeanManager;
import com.sylevel.sketch.util.AppHelper;
import com.zenvavik.teach.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftActivityTest {

    /**
     * Uses the same DAO session as the screens, through the application, so rows inserted here are
     * the ones DraftActivity lists.
     */
    private final DraftDataBeanManager drafts = DraftDataBeanManager.newInstance(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private DraftActivity activity;

    @Before
    public void setUp() {
        // Both storage permissions are granted before every test, so the draft and board screens
        // find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listsDraftsAndOpensOneOnTheBoard() throws Exception {
        // With no drafts yet, the empty view shows and the edit button is INVISIBLE, which hides
        // it but keeps its place in the layout.
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_draft_edit).getVisibility());

        draft("one", 1);
        draft("two", 2);
        // A null name makes the label fall back to the update time as text, here
        // systemStampToDate(3), since draft() uses the key as the update time too.
        draft(null, 3);
        // open() builds a new MainActivity and DraftActivity, so the fresh screen reads the three
        // new rows.
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty).getVisibility());
        assertEquals("[one, two, " + AppHelper.systemStampToDate(3) + "]", labels().toString());

        // The unnamed draft opens on the board; it is drawn on and saved, and the board closed.
        card(2).performClick();
        // The board is started for a result, and its intent carries the draft's save time, 3, as a
        // long under RESPONSE_DRAFT_DATA_BUNDLE.
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, board.intent.getLongExtra(DraftActivity.RESPONSE_DRAFT_DATA_BUNDLE, -1));
        SketchActivity sketch = draw(board.intent);
        click(sketch, R.id.check_box_save);
        // Saving writes in the background, so the test waits for the toast instead of sleeping a
        // fixed time.
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        click(sketch, R.id.iBtn_close);
        assertTrue(sketch.isFinishing());
        // The board's result code and intent are handed to DraftActivity by hand, and idleFor then
        // lets it reload the list.
        shadowOf(activity).receiveResult(board.intent, shadowOf(sketch).getResultCode(), shadowOf(sketch).getResultIntent());
        idleFor(300);
        // Its label, the time of its last change, is the new one.
        long updated = drafts.find(3).getUpdateTime();
        // The stored update time is now past the seeded 3 ms, and the label shows it in place of
        // the old one.
        assertTrue(updated > 3);
        assertEquals("[one, two, " + AppHelper.systemStampToDate(updated) + "]", labels().toString());
    }

    @Test
    public void aDraftUploadedFromTheBoardReachesDart() throws Exception {
        draft("one", 1);
        open();
        card(0).performClick();
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        SketchActivity sketch = draw(board.intent);
        // Upload closes the board. Its result makes DraftActivity finish too, and DraftActivity's
        // own result is then fed to MainActivity, which sends a sketchUpload call to Dart.
        click(sketch, R.id.iBtn_upload);
        waitFor(sketch::isFinishing);
        shadowOf(activity).receiveResult(board.intent, shadowOf(sketch).getResultCode(), shadowOf(sketch).getResultIntent());
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        // The calls sent to Dart are matched as text, so the test only checks that the method name
        // and the filename pair appear.
        waitFor(() -> dart.sentToDart.toString().contains("sketchUpload {"));
        assertTrue(dart.sentToDart.toString().contains("filename=one")); // the draft's name
    }

    @Test
    public void editModeDeletesTheSelectedDraftsAndTheirFiles() throws Exception {
        // one and two are kept so their picture paths can be checked after the delete.
        DraftDataBean one = draft("one", 1);
        DraftDataBean two = draft("two", 2);
        draft("three", 3);
        open();
        TextView edit = activity.findViewById(R.id.tv_draft_edit);
        View back = activity.findViewById(R.id.iv_draft_back);
        // Entering edit mode switches the button text to 完成 and disables the back arrow until at
        // least one draft is picked.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertFalse(back.isEnabled());
        // In edit mode a card click toggles its selection mark instead of opening the board, and a
        // selection enables the back arrow.
        card(0).performClick();
        card(1).performClick();
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.iv_draft_selected).getVisibility());
        assertTrue(back.isEnabled());

        // The back arrow now opens a confirm popup, and its button counts the selected drafts, 2
        // here.
        back.performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView confirm = pop.findViewById(R.id.tv_confirm);
        assertEquals("删除草稿(2)", confirm.getText().toString());
        confirm.performClick();
        // Confirm deletes both rows and their files: one's drawing and two's background are
        // checked. three is left as the only row and label, and the button text is back to 编辑.
        idleFor(300);
        assertEquals(1, drafts.getAll().size());
        assertFalse(new File(one.getDrawBitmapPath()).exists());
        assertFalse(new File(two.getBackBitmapPath()).exists());
        assertEquals("[three]", labels().toString());
        assertEquals("编辑", edit.getText().toString());

        // Back leaves edit mode first, then the screen.
        edit.performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("编辑", edit.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** Dart asks MainActivity for the drafts, and the activity it starts is built. */
    private void open() {
        // A new MainActivity is built on each call, so main, started and activity always belong to
        // the latest screen pair.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFlutterEngine().getDartExecutor().invokeFromDart(MainActivity.CHANNEL, "openDrafts", null);
        // The for-result record is kept in started, so DraftActivity's result can later be fed
        // back to MainActivity.
        started = shadowOf(main).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(DraftActivity.class, started.intent).setup().get();
        idleFor(300);
    }

    /** A saved draft with its drawing and background pictures, as the board keeps them. */
    private DraftDataBean draft(String name, long key) throws Exception {
        // Index 0 is the drawing and index 1 the background. Each is a blank 1000 x 1000 PNG in
        // the app's files folder, named key_index, for example 3_0.png and 3_1.png.
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), key + "_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getPath();
        }
        // Arguments follow the order of DraftDataBeanManager.update: background path, alpha 128,
        // drawing path, an inline JSON with s 320 and an empty b, the name, board size 320, then
        // key as both save time and update time.
        DraftDataBean bean = new DraftDataBean(paths[1], 128, paths[0], "{\"s\":\"320.0\",\"v\":\"v2.0.0\",\"b\":[]}",
                name, 320, key, key);
        drafts.insert(bean);
        return bean;
    }

    /**
     * findViewHolderForAdapterPosition returns only holders that are laid out, so this and
     * labels() need each draft on screen; a missing holder throws.
     */
    private View card(int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_draft_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view_show_draft_img);
    }

    private List<String> labels() {
        RecyclerView list = activity.findViewById(R.id.rcv_draft_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_draft_description)).getText().toString());
        }
        return labels;
    }

    /** The board opened for the draft, with one more stroke on it. */
    private static SketchActivity draw(Intent intent) {
        // The board is built from DraftActivity's intent. Three events sharing one down time form
        // one stroke: down at (40,100), a move to (120,100) and up at (200,100).
        SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
        idleFor(300);
        View board = sketch.findViewById(R.id.sketch_board);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 120, 100, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 200, 100, 0));
        idleFor(300);
        return sketch;
    }

    /**
     * Each click is followed by 300 ms of idle time, so work posted by the click runs before the
     * test goes on.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(300);
    }

}
