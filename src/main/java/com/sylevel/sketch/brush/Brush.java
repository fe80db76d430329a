/*
 * Holds the shared state of a drawing tool: size, color, eraser flag, view scale and offset, and
 * the Path for the current stroke. Each setter stores its field and then calls updatePaint, which
 * rebuilds the lazily created Paint from the getters, so subclasses that override updatePaint pick
 * up every change. Subclasses turn touch events into path segments through drawPath and report
 * their number through getToolType.
 */
package com.sylevel.sketch.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;

import com.sylevel.sketch.model.DrawingPath;

/**
 * 手绘笔属性的封装
 */
public abstract class Brush {
    public enum BrushTypes {
        MARK_PEN,
        SALIX_LEAF_PEN,
        ERAZER
    }//画笔的类型

    public static final int BRUSH_DEFAULT_SIZE = 5;//默认画笔的尺寸
    public static final int TOOL_TYPE = 1;//画笔编号(默认画笔)

    protected Paint paint;
    protected boolean isEraser;//是否是橡皮檫
    /**
     * Subclasses map view coordinates into canvas coordinates with these, e.g. a touch at x 300
     * with offset 100 and scale 2 lands at 100.
     */
    protected float mScale = 1;
    protected PointF mOffset = new PointF(0, 0);
    /**
     * @属性 size
     * @作用 手绘笔的画笔的大小属性
     */
    protected float size;
    /**
     * @属性 color
     * @作用 手绘笔的画笔的颜色属性
     */
    protected int color;

    public Path mPath = new Path();

    private float drawingRatio = 1;


    public Brush() {
    }

    public Brush(float size, int color) {
        this.size = size;
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    /**
     * The unchecked cast lets calls chain on the subclass type; if the caller's T does not match
     * the runtime class, a ClassCastException follows where the result is used.
     */
    public <T extends Brush> T setSize(float size) {
        this.size = size;
        updatePaint();
        return (T) this;
    }

    public int getColor() {
        // In eraser mode this reports transparent, so updatePaint never paints the stored color
        // while erasing; the stored color is kept for when the flag is cleared.
        if (isEraser())
            return Color.TRANSPARENT;
        return color;
    }

    public <T extends Brush> T setColor(int color) {
        this.color = color;
        updatePaint();
        return (T) this;
    }

    public boolean isEraser() {
        return isEraser;
    }

    public <T extends Brush> T setIsEraser(boolean isEraser) {
        this.isEraser = isEraser;
        updatePaint();
        return (T) this;
    }

    public Paint getPaint() {
        if (paint == null) {
            // The field is assigned before updatePaint runs, so the getPaint calls inside it
            // return this Paint instead of recursing.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            updatePaint();
        }
        return paint;
    }

    public void setScaleAndOffset(float scale, float offsetX, float offsetY) {
        mScale = scale;
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    protected void updatePaint() {
        getPaint().setStrokeWidth(getSize());
        getPaint().setColor(getColor());
        getPaint().setPathEffect(new CornerPathEffect(100));
        if (isEraser()) {
            // CLEAR mode wipes the pixels under the stroke, which is how eraser mode removes ink.
            getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            getPaint().setXfermode(new Xfermode());
        }
    }

    public void ensureDetectorNormal() {
        // Swaps in a fresh path, dropping the segments of any unfinished stroke.
        mPath = new Path();
    }

    public Brush setDrawingRatio(float drawingRatio) {
        this.drawingRatio = drawingRatio;
        return this;
    }

    public abstract Path drawPath(Canvas canvas, DrawingPath path, MotionEvent event);

    public abstract int getToolType();

    public float getDrawingRatio() {
        return drawingRatio;
    }
}
