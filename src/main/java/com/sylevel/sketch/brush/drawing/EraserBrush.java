/*
 * Erases by stroking a touch path with a Paint whose transfer mode clears pixels, once the
 * two-argument constructor turns eraser mode on. drawPath maps each event into canvas coordinates
 * and sends down, move, and up or cancel to helpers that start, extend and finish mPath. The path
 * is drawn on each move and again on release, then reset for the next stroke.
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
 * 橡皮擦笔
 */
public class EraserBrush extends Brush {
    private static final String TAG = "EraserBrush ";
    private float mPreviousX;
    private float mPreviousY;
    public static final int ERASER_BRUSH_DEFAULT_SIZE = 18;//笔的默认大小
    public static final int TOOL_TYPE = 0;//画笔编号
    final EraserBrush self = this;

    public EraserBrush() {
        super();
    }

    public EraserBrush(float size, int color) {
        super(size, color);
        // Only this constructor sets eraser mode; the no-argument one leaves it off.
        setIsEraser(true);
    }

    public static EraserBrush defaultBrush(Context context) {
        return new EraserBrush(AppHelper.dip2px(context, ERASER_BRUSH_DEFAULT_SIZE), Color.WHITE);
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
        // Reset on each event because touchUp may have switched the shared Paint to fill for a
        // single-point dot.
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
                // Other actions, such as extra pointers, leave the path untouched and return null.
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
        // A move of at least 2 units adds a quadratic curve with the last anchor as control and
        // the midpoint as end, e.g. from (0,0) to (4,0) it curves to (2,0) and (4,0) becomes the
        // anchor; a shorter move adds a straight line and keeps the old anchor.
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
        // A stroke with one recorded point gets a filled circle of diameter size, so a tap leaves
        // a round mark.
        if (path.getPoints().size() == 1) {
            getPaint().setStyle(Paint.Style.FILL);
            mPath.addCircle(x, y, getSize() / 2, Path.Direction.CW);
        }
        canvas.drawPath(mPath, getPaint());
        mPath.reset();
    }

    @Override
    public int getToolType() {
        return TOOL_TYPE;
    }

}
