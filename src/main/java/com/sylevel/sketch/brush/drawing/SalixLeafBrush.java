/*
 * Draws strokes with a fill-style Paint, so the area enclosed by the touch curve is painted rather
 * than an outline of the brush width. drawPath maps each event into canvas coordinates and sends
 * down, move, and up or cancel to helpers that start, extend and finish mPath. The default brush
 * is black at 5 dip, and the path is drawn on release, or on each move in eraser mode.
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
 * 柳叶笔
 * Touch Path Draw  Salix Leaf Pen
 */
public class SalixLeafBrush extends Brush {

    private static final String TAG = "SalixLeafBrush ";
    private float mPreviousX;
    private float mPreviousY;
    public static final int TOOL_TYPE = 2;//画笔编号
    final SalixLeafBrush self = this;

    public SalixLeafBrush() {
        super();
    }

    public SalixLeafBrush(float size, int color) {
        super(size, color);
    }

    public static SalixLeafBrush defaultBrush(Context context) {
        return new SalixLeafBrush(AppHelper.dip2px(context, BRUSH_DEFAULT_SIZE), Color.BLACK);
    }

    @Override
    protected void updatePaint() {
        super.updatePaint();
        // With fill style the stroke width does not widen the path, so size only affects the tap
        // dot.
        getPaint().setStyle(Paint.Style.FILL);
        getPaint().setStrokeCap(Paint.Cap.ROUND);
        getPaint().setStrokeJoin(Paint.Join.ROUND);
        getPaint().setStrokeMiter(0);
    }


    @Override
    public Path drawPath(Canvas canvas, DrawingPath path, MotionEvent event) {
        // Fill is set again on each event, so the stroke keeps fill style no matter what the Paint
        // held before.
        getPaint().setStyle(Paint.Style.FILL);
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

    private void touchMove(Canvas canvas, float x, float y) {
        float previousX = mPreviousX;
        float previousY = mPreviousY;
        double dx = Math.pow(x - previousX, 2);
        double dy = Math.pow(y - previousY, 2);
        // A move of at least 2 units curves to the midpoint, e.g. from (0,0) to (0,6) it ends at
        // (0,3) with (0,6) as the new anchor; shorter moves add a straight line without moving the
        // anchor.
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
        if (isEraser()) {
            canvas.drawPath(mPath, getPaint());
        }
    }


    private void touchUp(Canvas canvas, DrawingPath path, float x, float y) {
        // A single recorded point becomes a circle of radius size / 2, e.g. size 10 gives radius
        // 5.
        if (path.getPoints().size() == 1) {
            getPaint().setStyle(Paint.Style.FILL);
            mPath.addCircle(x, y, getSize() / 2, Path.Direction.CW);
        }
        canvas.drawPath(mPath, getPaint());
        // Reset after drawing so the next stroke does not repaint this one.
        mPath.reset();
    }

    @Override
    public int getToolType() {
        return TOOL_TYPE;
    }

}
