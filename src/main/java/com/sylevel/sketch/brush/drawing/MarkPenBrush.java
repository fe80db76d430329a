/*
 * Draws ink strokes in the brush color with round caps and joins, at a default width of 2 dip.
 * drawPath maps each event into canvas coordinates and sends down, move, and up or cancel to
 * helpers that start, extend and finish mPath. Moves only grow the path unless eraser mode is on,
 * so the stroke reaches the canvas when the finger lifts or the gesture is cancelled.
 */
package com.sylevel.sketch.brush.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import com.sylevel.sketch.brush.Brush;
import com.sylevel.sketch.model.DrawingPath;
import com.sylevel.sketch.util.AppHelper;

/**
 * 标记笔（波珠笔）
 * Touch Path Draw Roller Pen
 */
public class MarkPenBrush extends Brush {
    private static final String TAG = "MarkPenBrush ";
    public static final int MARK_PEN_BRUSH_DEFAULT_SIZE = 2;//笔的默认大小
    public static final int TOOL_TYPE = 1;//画笔编号
    final MarkPenBrush self = this;
    private float mPreviousX;
    private float mPreviousY;

    public MarkPenBrush() {
        super();
    }

    public MarkPenBrush(float size, int color) {
        super(size, color);
    }

    public static MarkPenBrush defaultBrush(Context context) {
        return new MarkPenBrush(AppHelper.dip2px(context, MARK_PEN_BRUSH_DEFAULT_SIZE), Color.BLACK);
    }

    @Override
    protected void updatePaint() {
        super.updatePaint();
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setStrokeCap(Paint.Cap.ROUND);
        getPaint().setStrokeJoin(Paint.Join.ROUND);
        getPaint().setStrokeMiter(0);
    }


    @Override
    public Path drawPath(Canvas canvas, DrawingPath path, MotionEvent event) {
        // Set again on each event because touchUp may have left the shared Paint in fill style
        // after drawing a dot.
        getPaint().setStyle(Paint.Style.STROKE);
        float x = (event.getX() - mOffset.x) / mScale;
        float y = (event.getY() - mOffset.y) / mScale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(canvas, x, y);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(canvas, path, x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchUp(canvas, path, x, y);
                break;
            default:
                // Other actions, such as extra pointers, leave the path unchanged and return null.
                return null;
        }
        return mPath;
    }

    private void touchDown(float x, float y) {
        mPreviousX = x;
        mPreviousY = y;
        mPath.moveTo(x, y);
    }

    /**
     * 笔迹绘制
     *
     * @param canvas  需要绘制到的画布
     * @param x 结束坐标 x
     * @param y 结束坐标 y
     */
    private void touchMove(Canvas canvas, float x, float y) {
        final float previousX = mPreviousX;
        final float previousY = mPreviousY;
        final double dx = Math.pow(x - previousX, 2);
        final double dy = Math.pow(y - previousY, 2);
        // A move of at least 2 units curves toward the midpoint with the old anchor as control,
        // e.g. from (10,10) to (10,16) it ends at (10,13) and (10,16) becomes the anchor; shorter
        // moves add a line and keep the anchor, so small jitter does not shift the curve.
        boolean bigMove = Math.sqrt(dx + dy) >= 2;
        if (bigMove) {
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;
            mPath.quadTo(previousX, previousY, cX, cY);
            mPreviousX = x;
            mPreviousY = y;
        } else {
            mPath.lineTo(x, y);
        }
        // Without eraser mode nothing is drawn here; the accumulated path is drawn once in
        // touchUp.
        if (isEraser()) {
            canvas.drawPath(mPath, getPaint());
        }
    }


    private void touchUp(Canvas canvas, DrawingPath path, float x, float y) {
        // One recorded point means a tap, so a filled circle of radius size / 2 marks it, e.g.
        // size 4 gives radius 2.
        if (path.getPoints().size() == 1) {
            getPaint().setStyle(Paint.Style.FILL);
            mPath.addCircle(x, y, getSize() / 2, Path.Direction.CW);
        }
        canvas.drawPath(mPath, getPaint());
        // Cleared after drawing so the next ACTION_DOWN starts on an empty path.
        mPath.reset();
    }

    @Override
    public int getToolType() {
        return TOOL_TYPE;
    }

}
