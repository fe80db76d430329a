/*
 * Robolectric tests of DrawingData's undo history and upload model. Each add records a step with
 * the shared 4×4 bitmap, whose color stands for the board's state, plus a stroke bean and 320f,
 * which the JSON shows as s. They check the undo cap, dropping redo, the JSON form, reopening a
 * draft and cutting undone strokes.
 */
package com.sylevel.sketch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawingDataTest {

    /**
     * Shared by every add; the second test repaints it before each add and relies on each step
     * keeping that color.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    private void add(DrawingData data, DrawingUpload.BoardPathBean bean) {
        data.addDrawingStep(new DrawingStep(4, 4), bitmap, bean, 320f);
    }

    @Test
    public void undoRedoLimits() {
        DrawingData data = new DrawingData();
        add(data, new DrawingUpload.BoardPathBean()); // the blank board is never undone
        assertFalse(data.canUndo());
        assertFalse(data.canRedo());
        for (int i = 0; i < 25; i++) {
            add(data, new DrawingUpload.BoardPathBean());
        }
        // With 26 adds the count stops at 20, not 25, so undo reaches back only so far.
        int undos = 0;
        for (; data.canUndo(); undos++) data.undo();
        assertEquals(20, undos); // 21 snapshots are kept
        int redos = 0;
        for (; data.canRedo(); redos++) data.redo();
        assertEquals(20, redos);

        data.undo();
        assertTrue(data.canRedo());
        add(data, new DrawingUpload.BoardPathBean()); // a new stroke drops what could be redone
        assertFalse(data.canRedo());
        // 26 adds, less the undone step dropped by the new add, plus that add: the step list
        // outlasts the undo cap.
        assertEquals(26, data.getSteps().size());
    }

    @Test
    public void aStrokeAfterASaveFollowsTheUndoneOnes() {
        DrawingData data = new DrawingData();
        for (int color : new int[]{Color.WHITE, Color.RED, Color.GREEN, Color.BLUE}) {
            bitmap.eraseColor(color);
            add(data, new DrawingUpload.BoardPathBean());
        }
        data.undo();
        data.undo();
        data.retrieveDo(); // a save drops what could be redone
        bitmap.eraseColor(Color.BLACK);
        add(data, new DrawingUpload.BoardPathBean());
        // Undo after black lands on red, the state before the two undone steps, so green and blue
        // are gone.
        assertEquals(Color.RED, data.undo().getPixel(0, 0));
        assertEquals(Color.BLACK, data.redo().getPixel(0, 0));
    }

    @Test
    public void uploadJson() {
        DrawingData data = new DrawingData();
        add(data, new DrawingUpload.BoardPathBean());
        DrawingUpload.BoardPathBean stroke = new DrawingUpload.BoardPathBean();
        stroke.setDate("0.5");
        stroke.setLineColor(Arrays.asList(255, 0, 0, 255));
        stroke.setLineWidth("2.0");
        stroke.setToolType("1");
        stroke.setLinePoints(Collections.singletonList(Arrays.asList(40f, 100f)));
        stroke.setIsPoint("1");
        add(data, stroke);
        String json = new Gson().toJson(data.getDrawingUpload());
        // Gson omits null fields, so the blank first step is {}; the string pins each field's key.
        assertEquals("{\"s\":\"320.0\",\"v\":\"v2.0.0\",\"b\":[{},{\"d\":\"0.5\",\"c\":[255,0,0,255],\"w\":\"2.0\",\"t\":\"1\",\"p\":[[40.0,100.0]],\"o\":\"1\"}]}", json);

        DrawingData reopened = new DrawingData(); // a draft goes on from its stored strokes
        reopened.setDrawingUpload(new Gson().fromJson(json, DrawingUpload.class));
        add(reopened, stroke);
        // 3 = the 2 strokes read back from the JSON plus the one added after them.
        assertEquals(3, reopened.getDrawingUpload().getBoardPath().size());

        data.undo(); // an undone stroke leaves the upload once the history is cut
        data.retrieveDo();
        // Of the 2 entries, only the blank first one remains.
        assertEquals(1, data.getDrawingUpload().getBoardPath().size());
    }
}
